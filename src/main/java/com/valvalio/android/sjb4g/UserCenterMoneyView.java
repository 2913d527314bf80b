/*
 * Shows the user's points summary and a paged, sorted list of log entries as one panel of the user
 * center. init reads the point totals, builds a header holding the summary and puts it on the
 * list, then loads the first page. Each page from LogManager is merged into a set and re-sorted
 * into sortedLogs, which LogAdapter renders; scrolling to the last row when the list stops loads
 * the next page, and onResume refreshes totals and reloads page 0.
 */
package com.valvalio.android.sjb4g;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.LogEntry;
import unnamed.LogManager;
import unnamed.MappManager;
import unnamed.UserAttributeManager;

import com.valvalio.android.sjb4g.ui.UiHelper;

public class UserCenterMoneyView extends BaseMiddleView implements OnClickListener, OnScrollListener {

    /**
     * Index 0 is the icon for type 4 entries, index 1 for type 5 entries.
     */
    private static final int[] eventIcons = {R.drawable.envent_type_order, R.drawable.envent_type_waring};
    private TextView usedTrafficText;//已用流量
    private TextView unitText;//单位
    private TextView leftText;//文字
    private TextView hasExchangeText;//文字
    private TextView hasMadeText;//文字
    private LinearLayout headerLayout;
    private ImageView iconView;
    private Resources resources;
    private ListView listView;
    private LogAdapter adapter;
    private View headerView;
    /**
     * Static, so the page cursor is shared by every instance; init resets it to 0.
     */
    private static int pageIndex = 0;
    private static int pageSize = 6;
    /**
     * Adapter index of the last visible log row, written by onScroll and compared in
     * onScrollStateChanged.
     */
    private int lastVisibleIndex;
    private String points;
    private String exchangedAmount;
    private String remainTraffic;
    private UserAttributeManager userManager;
    private LogManager logManager;

    /**
     * Pages can be loaded more than once, such as page 0 on each resume, and the set keeps a
     * single copy of equal entries; sortedLogs is its ordered copy for the adapter.
     */
    private Set<LogEntry> loadedLogs;
    private List<LogEntry> sortedLogs;

    public UserCenterMoneyView(Context context) {
        super(context);
    }

    @Override
    protected void init() {

        // contentView must be assigned before findView is used below, because findView searches
        // inside it.
        contentView = (ViewGroup) View.inflate(context,
                R.layout.usercenter_money_middle, null);

        resources = context.getResources();
        logManager = new LogManager(context);
        loadedLogs = new HashSet<LogEntry>();
        sortedLogs = new ArrayList<LogEntry>();

        // Remaining points are derived from the total and the exchanged amount, so these three
        // calls must run in this order.
        loadPoints();
        initExchange();
        calcRemain(points, exchangedAmount);

        listView = (ListView) findView(R.id.lv_guanggao);
        listView.setOnScrollListener(this);
        listView.setDivider(null);
        initHeader();

        // The header height is set from the size of the first page: 320 dp when it is empty, 200
        // dp otherwise.
        pageIndex = 0;
        int tempSize;
        tempSize = loadPage(pageIndex, pageSize);

        if (tempSize == 0) {
            setHeaderHeight(320);
        } else {
            setHeaderHeight(200);
        }
        refreshAdapter();
    }

    private void loadPoints() {

        // init runs from the base constructor while userManager is still null, hence the lazy
        // creation here.
        if (userManager == null) {
            userManager = new UserAttributeManager(context);
        }
        points = userManager.getPoints();
    }

    private String initExchange() {

        exchangedAmount = userManager.getExchangedPoints();
        return exchangedAmount;
    }

    private String calcRemain(String all, String exchange) {

        long temp = 0;
        try {
            // A non-numeric total or exchanged amount leaves the remainder at 0; for totals "500"
            // and "120" it is "380".
            temp = Long.parseLong(all) - Long.parseLong(exchange);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        remainTraffic = "" + temp;

        return remainTraffic;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
        layoutParams.height = UiHelper.dpToPx(resources, height);
        headerLayout.setLayoutParams(layoutParams);
    }

    /**
     * 加载广告纪录数据
     */
    private int loadPage(int pageNum, int numToGet) {

        // Uses the size of loadedLogs before this page is added, so the height reflects the
        // previous loads.
        updateHeaderHeight();
        List<LogEntry> tempArray = new ArrayList<LogEntry>();
        tempArray = logManager.getDomobLogs(pageNum, numToGet);
        loadedLogs.addAll(tempArray);
        sortLogs();
        //当加载的是pageIndex页且数量足够时，pageIndex自增，不足一页则认为数据库没有更多数据了
        if (tempArray.size() >= pageSize && pageNum == pageIndex) {
            // With pageSize 6, a full first page moves pageIndex to 1; a page of 4 leaves it at 0,
            // so the next scroll asks for the same page again.
            pageIndex++;
        }
        return tempArray.size();
    }

    /**
     * Collections.sort orders by LogEntry's natural ordering, so LogEntry must be Comparable.
     */
    private void sortLogs() {
        sortedLogs.clear();
        sortedLogs.addAll(loadedLogs);
        Collections.sort(sortedLogs);
    }

    private void updateHeaderHeight() {

        if (loadedLogs.size() == 0) {
            setHeaderHeight(320);
        } else {
            setHeaderHeight(200);
        }
    }

    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new LogAdapter();
            listView.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void initHeader() {

        headerView = View.inflate(context, R.layout.usercenter_list_item_header, null);

        headerLayout = (LinearLayout) headerView.findViewById(R.id.usercenter_header_ll);
        usedTrafficText = (TextView) headerView
                .findViewById(R.id.tv_usercenter_usedtraffick);
        unitText = (TextView) headerView.findViewById(R.id.tv_usercenter_m);
        leftText = (TextView) headerView.findViewById(R.id.tv_usercenter_left);
        // These two summary views are looked up in contentView rather than in the header layout.
        hasExchangeText = (TextView) findView(R.id.tv_has_exchange);
        hasMadeText = (TextView) findView(R.id.tv_has_made);
        iconView = (ImageView) headerView.findViewById(R.id.iv_icon);
        iconView.setOnClickListener(this);

        usedTrafficText.setTypeface(MappManager.getInstance().fontLowvetica);
        leftText.setTypeface(MappManager.getInstance().fontLowvetica);
        updateHeaderTexts();

        // The header takes list position 0, which is why onScroll subtracts an extra 1 when
        // mapping visible rows to adapter indexes.
        listView.addHeaderView(headerView);
    }

    private void updateHeaderTexts() {

        hasExchangeText.setText(exchangedAmount);
        hasMadeText.setText(points);

        usedTrafficText.setTypeface(MappManager.getInstance().fontLowvetica);
        usedTrafficText.setTextSize(34);
        usedTrafficText.setText(remainTraffic);
        unitText.setVisibility(View.GONE);
        leftText.setText("兑换");
    }

    @Override
    public void setListener() {
    }

    @Override
    public void onResume() {
        // Totals are read again on each resume so the header shows amounts changed by the exchange
        // screen.
        loadPoints();
        initExchange();
        calcRemain(points, exchangedAmount);
        updateHeaderTexts();
        // Reloads only page 0 to pick up new entries; the set keeps entries already loaded from
        // appearing twice.
        loadPage(0, pageSize);
        refreshAdapter();
    }

    /**
     * @param position  the item position
     */
    public void setItemDataByPosition(ViewHolder holder, int position) {

        String mTime;
        LogEntry loger = sortedLogs.get(position);
        mTime = loger.getDateTime();
        // Requires a date-time with a space followed by a colon-separated time, otherwise indexing
        // the split results throws.
        String[] timearr = loger.getDateTime().split(" ")[1].split(":");
        String s1 = timearr[0] + ":" + timearr[1];

        String event = loger.getEvent();
        int type = loger.getType();
        // Type 4 shows the event as the content and the date-time in the time field; type 5 swaps
        // these two fields; any other type sets nothing in the row.
        if (4 == type) {
            holder.contentText.setText(event);
            holder.iconView.setBackgroundResource(eventIcons[0]);
            holder.timeText.setText(mTime);
        } else if (5 == type) {
            holder.contentText.setText(mTime);
            holder.iconView.setBackgroundResource(eventIcons[1]);
            holder.timeText.setText(event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_icon:

                    // 立即跳转到兑换页面
                    Intent intent = new Intent(context,TrafficBeeExchangeActivity.class);
                    context.startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (adapter != null) {

            int lastIndex = adapter.getCount() - 1;

            // More rows load only when scrolling has stopped with the last log row visible.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastIndex == lastVisibleIndex) {

                loadPage(pageIndex, pageSize);
                refreshAdapter();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // firstVisibleItem counts the header, so 1 is subtracted for the header and 1 for the last
        // position: header plus 6 rows visible from 0 gives 0 + 7 - 2 = 5, the last index of 6
        // logs.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
    }

    @Override
    protected String getViewName() {
        return "UserCenterMoneyMiddleView";
    }

    class LogAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return sortedLogs.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A recycled row already carries its ViewHolder as its tag, so the child views are
            // looked up only once per row.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.usercenter_list_item, null);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.contentText = (TextView) convertView.findViewById(R.id.tv_content2);
                convertView.setTag(holder);
            }

            setItemDataByPosition(holder, position);
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are not enabled, so list items cannot be selected or clicked.
            return false;
        }
    }

    class ViewHolder {
        public TextView contentText;
        public TextView timeText;
        public ImageView iconView;
    }
}
