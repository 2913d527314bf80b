/*
 * Shows the selected SIM's current monthly fee and account balance, plus a chart of the bill
 * items. onCreateView binds the views and either renders a stored bill or requests one. The
 * fragment is its own TaskListener: after stores a successful response in bill and posts
 * MSG_REFRESH, so showCosts runs through the handler. before clears loading and after sets it
 * again, so refreshView does not start a second request while one is pending. Amounts arrive in
 * hundredths of a yuan and are divided by 100 for display.
 */
package com.valvalio.android.sjb4g;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.android.sjb4g.ui.ChatView;

import java.util.List;

import unnamed.MappManager;
import unnamed.TaskListener;
import unnamed.BaseResponse;
import unnamed.BillDetailItem;
import unnamed.AccountStatRequest;
import unnamed.AccountStatResponse;
import unnamed.Logger2;
import unnamed.SimInfoHolder;
import unnamed.AppPreferences;

public class TrafficCostFragment extends Fragment implements TaskListener {
    private static final String TAG = "TrafficCostFragment";
    private static final int MSG_REFRESH = 0x01;
    private View rootView;
    private ChatView chatView;
    private TextView itemView;
    private TextView balanceView;
    private TextView feeView;
    private RelativeLayout detailLayout;
    /**
     * Kept as a field, so a recreated view renders the last bill without requesting it again.
     */
    private AccountStatResponse bill;
    private View loadingView;
    /**
     * True while no request is pending; only then does refreshView start one.
     */
    private boolean loading = true;
    /**
     * showCosts is always run as a MSG_REFRESH message through this handler rather than called
     * directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    showCosts();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trafficcost, null);

        bindViews(rootView);
        refreshView();

        return rootView;
    }

    private void bindViews(View v) {
        chatView = (ChatView) v.findViewById(R.id.chatview);
        itemView = (TextView) v.findViewById(R.id.textview_item);
        feeView = (TextView) v.findViewById(R.id.textview_num);
        balanceView = (TextView) v.findViewById(R.id.textview_item_deposit_balance);
        detailLayout = (RelativeLayout) v.findViewById(R.id.relativelayout_click);
        loadingView = v.findViewById(R.id.loading);
    }

    private void refreshView() {
        if (bill != null) {
            loadingView.setVisibility(View.GONE);
            handler.sendEmptyMessage(MSG_REFRESH);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            // Without a bill and with a request already pending, only the loading view is shown.
            if (loading) {
                requestCost();
            }
        }
    }

    private void showCosts() {
        rootView.findViewById(R.id.textview_title).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.textview_yuan).setVisibility(View.VISIBLE);
        feeView.setTypeface(MappManager.getInstance().numberTypeface);
        final long total = bill.getFee();
        // Example: a fee of 12345 is shown as "123.45".
        feeView.setText(String.format("%.2f", total*1.0/100));
        balanceView.setText(String.format("当月费用：%.2f元，账户余额：%.2f元",
                total*1.0/100, bill.getOverage()*1.0/100));
        chatView.setOnChatChangeListener(new ChatView.OnChatChangeListener() {
            @Override
            public void onChatChange(Object object) {
                // A null selection is ignored, so the previous item text and click target stay in
                // place.
                if (object != null) {
                    //点击返回当前点对象的数据
                    final BillDetailItem item = (BillDetailItem) object;
                    itemView.setText(item.getItemName() 
                            + "    " + String.format("%.2f", item.getFee()*1.0/100) + "元");
                    // Tapping the detail area opens the month detail screen for the last selected
                    // item, passed as the "action_item" extra.
                    detailLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), MonthEetailedActivty.class);
                            intent.putExtra("action_item", item);
                            startActivity(intent);
                        }
                    });

                }
            }
        });

        if (bill != null && bill.getBillFeeList() != null && bill.getBillFeeList().size() > 0) {
            List<BillDetailItem> items = bill.getBillFeeList();
            int size = items.size();
            long[] feeTemp = new long[size]; // 临时费用占比
            final long PERCENT = 3;
            // Chart weights: items below 3% of the total are raised to that floor, and the extra
            // is taken from the larger items in proportion to their fees. Example: total 1000 with
            // items 950, 20 and 30 gives rise 30. The 20 becomes 30 (needRise 10), the 30 stays,
            // and 950 becomes 950 - 950/950*10 = 940.
            long rise = PERCENT * total / 100; // 最小显示值：总费用的3%
            long heightTotal = 0; // 大于最小显示值的总费用
            long needRise = 0; // 小项补足到最小显示值所需的总量
            for (int i = 0; i < size; i++) {
                BillDetailItem item = items.get(i);
                if (item.getFee() < rise) {
                    needRise += rise - item.getFee();
                    feeTemp[i] = rise;
                } else if (item.getFee() > rise) {
                    heightTotal += item.getFee();
                    feeTemp[i] = item.getFee();
                } else {
                   feeTemp[i] = item.getFee();
                }

            }

            // 补足的部分按比例从大项中扣除
            for (int i = 0; i < size; i++) {
                BillDetailItem item = items.get(i);
                if (item.getFee() > rise) {
                    // heightTotal is non-zero here, because any item that passes this test was
                    // added to it in the first loop. The cast truncates, so the weights can sum
                    // slightly below the total.
                    feeTemp[i] = (long) (feeTemp[i] - item.getFee() * 1.0/ heightTotal * needRise);
                }
            }

            chatView.setData(feeTemp, items);
        } else {
            // An empty or missing item list shows a toast and leaves the chart unset.
            Toast.makeText(rootView.getContext(), rootView.getContext().getString(R.string.cost_request_null), Toast.LENGTH_LONG).show();
        }
    }

    private void requestCost() {
        final AppPreferences config = AppPreferences.getInstance(getActivity());
        SimInfoHolder holder = SimInfoHolder.getInstance(getActivity());
        // The current SIM's IMSI selects the MDN, province and operator sent in the request; the
        // response comes back to after.
        int index = config.getCurrentSim();
        String imsi = holder.imsis[index];
        String mobile = config.getUserMDN(imsi);
        AccountStatRequest request = new AccountStatRequest();
        request.setUserId(mobile);
        request.setProvince(config.readSimProvinceCode(imsi));
        request.setOperators(config.readSimOperatorCode(imsi));

        MappManager.getInstance().callMapp(request, this);
    }

    @Override
    public void before() {
        // Clearing the flag stops refreshView from issuing another request until after runs.
        loading = false;

    }

    @Override
    public void after(BaseResponse response) {
        Logger2.error(TAG, String.valueOf(response));
        loadingView.setVisibility(View.GONE);
        // Reset on both success and failure, so a failed request can be retried by the next
        // refreshView.
        loading = true;
        // Only error code 0 is stored; any other response, or a null one, keeps the previous bill
        // and shows a failure toast.
        if (response != null && response.getErrorCode() == 0) {
            bill = (AccountStatResponse) response;
            handler.sendEmptyMessage(MSG_REFRESH);
        } else {
            Toast.makeText(getActivity(), getString(R.string.cost_request_fail), Toast.LENGTH_LONG).show();
        }

    }
}
