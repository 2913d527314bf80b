/*
 * Shows a SIM's data usage over the past months as a chart and can also list recommended plans.
 * When its view is created it either redraws a response it already holds, or shows a loading view
 * and asks SimDataCache for a six-month window of history for the current SIM. The cache callback
 * stores the response in history and posts REFRESH_MSG, whose handler converts each month to
 * megabytes and passes the entries to HistoryDrawView. The history field belongs to the fragment
 * instance, not the view, so a recreated view redraws without a new request. setInfoText and
 * setRecommendPlan fill the other views and need onCreateView to have run first.
 */
package com.valvalio.android.sjb4g;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.Logger2;
import unnamed.MonthlyDataUsage;
import unnamed.QueryTrafficRequest;
import unnamed.QueryTrafficResponse;
import unnamed.SimDataCache;
import unnamed.SimInfoHolder;
import unnamed.ToolsUtils;

public class TrafficHistoryFragment extends Fragment
{
    private static final String TAG = "TrafficHistoryFragment";
    /**
     * The only message code the handler acts on; each one calls showHistory, which reads history,
     * so it is only sent once history is non-null.
     */
    private static final int REFRESH_MSG = 1;

    private NetTrafficService.TrafficBinder trafficService;
    private AppPreferences simManager;
    private SimInfoHolder simInfo;
    // views
    private TextView infoText;
    private ListView planList;
    private HistoryDrawView drawView;
    private View loadingView;
    /**
     * When false, a missing history leaves the loading view shown and no request is sent.
     */
    private boolean autoLoad = true;
    /**
     * Last response from the cache, null until a request succeeds; refreshView reuses it instead
     * of requesting again.
     */
    private QueryTrafficResponse history;
    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * fragment, and showHistory runs on that thread whichever thread the cache callback uses.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case REFRESH_MSG:
                    showHistory();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_model_history_flow, null);
        // simManager and simInfo must be set before refreshView, because requestHistory reads the
        // current SIM and its IMSI from them; initViews must run first as well, since refreshView
        // changes loadingView.
        simManager = AppPreferences.getInstance(getActivity());
        simInfo = SimInfoHolder.getInstance(getActivity());
        initViews(view);
        refreshView();
        return view;
    }

    private void initViews(View main)
    {
        infoText = (TextView) main.findViewById(R.id.lv_info_text);
        planList = (ListView) main.findViewById(R.id.recommend_plan_package);
        drawView = (HistoryDrawView) main.findViewById(R.id.history_trafficdrawview);
        loadingView = main.findViewById(R.id.loading);
    }

    private void showHistory()
    {
        // Each MonthlyDataUsage becomes one chart entry labelled with its month number; total and
        // used are divided by 1024*1024 and rounded to one decimal, so a total of 524288000
        // becomes 500.0. A null or empty list leaves the chart as it was.
        List<MonthlyDataUsage> list = history.getTrafficList();
        if (list != null && list.size() > 0)
        {
            List<HistoryDrawView.HistoryEntry> drawData = new ArrayList<HistoryDrawView.HistoryEntry>();
            int size = list.size();
            for (int i = 0; i < size; ++i)
            {
                MonthlyDataUsage item = list.get(i);
                drawData.add(new HistoryDrawView.HistoryEntry(String.valueOf(item.getMonth()), ToolsUtils
                        .getFloatFormate(item.getTotal() / (1024.0f * 1024.0f), 1), ToolsUtils.getFloatFormate(
                                item.getUsed() / (1024.0f * 1024.0f), 1)));
            }

            drawView.setTrafficData(drawData);
        }
        else
        {
            // The no-data toast appears only while the activity's current tab index is 2 and the
            // fragment is still attached, since getString and the Toast both need the activity.
            if (TrafficDetailsActivity.currentTabIndex == 2 && getActivity() != null)
            {
                Toast.makeText(getActivity(), getString(R.string.history_request_null), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void refreshView()
    {
        // With a response already held, the loading view is hidden and drawing is posted through
        // the handler; otherwise the loading view stays up until the cache callback hides it.
        if (history != null)
        {
            loadingView.setVisibility(View.GONE);
            handler.sendEmptyMessage(REFRESH_MSG);
        }
        else
        {
            loadingView.setVisibility(View.VISIBLE);
            if (autoLoad)
            {
                requestHistory();
            }
        }
    }

    /**
     * Callable only after onCreateView, since infoText is null until initViews has run.
     */
    public void setInfoText(String infoText)
    {
        this.infoText.setText(infoText);
    }

    /**
     * The new adapter keeps a reference to the given list rather than a copy, and it replaces any
     * adapter set before.
     */
    public void setRecommendPlan(List<PlanPackage> planPackage)
    {
        PlanAdapter pa = new PlanAdapter(planPackage);
        planList.setAdapter(pa);
    }

    private void requestHistory()
    {
        try
        {
            QueryTrafficRequest request = new QueryTrafficRequest();
            // The request is keyed by the current SIM slot: its index selects an IMSI from
            // SimInfoHolder, and the province, operator code and user MDN are all read from
            // preferences under that IMSI. An index outside imsis throws here and ends in the
            // catch below, with the loading view still shown.
            int simId = this.simManager.getCurrentSim();
            String imsi = simInfo.imsis[simId];
            String province = this.simManager.readSimProvinceCode(imsi);
            String operatorCode = this.simManager.readSimOperatorCode(imsi);

            request.setUserId(this.simManager.getUserMDN(imsi));
            request.setOperators(operatorCode);
            request.setProvince(province);

            Calendar c = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so this holds the previous month as 1 to 12, except in
            // January, when it is 0 and is turned into December of the previous year.
            int last_month = c.get(Calendar.MONTH);
            int last_year = c.get(Calendar.YEAR);
            if (last_month == 0)
            {
                last_month = 12;
                last_year -= 1;
            }
            // Counts back six months from last_month. For example, last_month 8 gives start_month
            // 2 in the same year, and last_month 3 gives -3, then 9 in the previous year.
            int start_year = last_year, start_month = last_month - 6;
            if (start_month <= 0)
            {
                start_month += 12;
                if (start_month > 12)
                {
                    start_month -= 12;
                }
                start_year -= 1;
            }

            // %02d pads the month to two digits, so start month 2 is written as 02 and both bounds
            // read as year, hyphen, two-digit month.
            String start_time = String.format("%d-%02d", start_year, start_month);
            request.setStartTime(start_time);
            String end_time = String.format("%d-%02d", last_year, last_month);
            request.setEndTime(end_time);

            // A non-null result is stored and REFRESH_MSG is posted; a null result only shows a
            // failure toast, and only while the fragment is attached. The loading view is hidden
            // in both cases.
            SimDataCache.getInstance(getActivity()).getTrafficHistory(request, new SimDataCache.CacheCallback()
            {
                @Override
                public void OnCacheObject(Object object)
                {
                    if (object != null)
                    {
                        history = (QueryTrafficResponse) object;
                        handler.sendEmptyMessage(REFRESH_MSG);
                    }
                    else
                    {
                        if (getActivity() != null)
                        {
                            Toast.makeText(getActivity(), getString(R.string.history_request_fail),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
        catch (Exception e)
        { 
            // Any failure while building the request is logged and dropped; no toast is shown and
            // the loading view stays visible.
            Logger2.printThrowable(e);
        }
    }

    /**
     * Row adapter over PlanPackage items; it works on the caller's list, and each item id is
     * simply its position.
     */
    public class PlanAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private List<PlanPackage> plans;

        public PlanAdapter(List<PlanPackage> list)
        {
            this.plans = list;
            // Uses getActivity(), so the adapter has to be built while the fragment is attached.
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount()
        {
            return this.plans.size();
        }

        @Override
        public Object getItem(int arg0)
        {
            return this.plans.get(arg0);
        }

        @Override
        public long getItemId(int arg0)
        {
            return arg0;
        }

        @Override
        public View getView(final int p, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;

            // A row is inflated, and its ViewHolder stored in its tag, only when convertView is
            // null; a recycled row keeps its holder and click listener and only gets new text and
            // a new position tag.
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fragment_item_recommend_plan, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_plan_icon);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.txt_plan_name);
                viewHolder.feeView = (TextView) convertView.findViewById(R.id.txt_plan_fee);
                viewHolder.openButton = (Button) convertView.findViewById(R.id.btn_kaitong);
                // The listener is attached only when a row is first inflated and reads the
                // position from the button's tag, which is set on every call.
                viewHolder.openButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Looks up the plan by the tag's position at click time and shows its
                        // openId in a dialog whose single button only dismisses it.
                        PlanPackage item = plans.get((Integer) v.getTag());

                        AlertDialog.Builder builder = new AlertDialog.Builder(TrafficHistoryFragment.this.getActivity());
                        builder.setMessage("开通ID:" + item.openId);
                        builder.setTitle("提示");
                        builder.setNegativeButton("确认", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                });
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PlanPackage item = this.plans.get(p);
            viewHolder.nameView.setText(item.name);
            viewHolder.feeView.setText(item.desc);
            // Updating the tag on recycled rows keeps the shared listener from opening the plan at
            // the row's earlier position.
            viewHolder.openButton.setTag(p);
            return convertView;
        }

        class ViewHolder
        {
            ImageView icon;
            TextView nameView;
            TextView feeView;
            Button openButton;
        }
    }

    /**
     * Plain data for one recommended plan: name fills the name text, desc the fee text, and openId
     * is shown in the dialog. As a non-static inner class it can only be created through a
     * TrafficHistoryFragment instance.
     */
    public class PlanPackage
    {
        public String name;
        public String desc;
        public int openId;
    }

}
