/*
 * Shows one day at a time as a list of log entries, with that day's traffic total in a clickable
 * list header. The field dayMillis marks the shown day. Pulling from the start steps it one day
 * forward, but not past today. Pulling from the end steps it one day back, but not past the first
 * logged date. Each step reloads the logs field, which the inner adapter reads directly, then
 * refreshes the date label, header height and traffic text. The init order matters because later
 * steps read fields set by earlier ones.
 */
package com.valvalio.android.sjb4g;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.format.Formatter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.android.sjb4g.db.DBUtils;
import com.valvalio.android.sjb4g.ui.LoadingLayoutInterface;
import com.valvalio.android.sjb4g.ui.PullToRefreshBase;
import com.valvalio.android.sjb4g.ui.PullToRefreshBase.Mode;
import com.valvalio.android.sjb4g.ui.PullToRefreshBase.OnPullEventListener;
import com.valvalio.android.sjb4g.ui.PullToRefreshBase.OnRefreshListener;
import com.valvalio.android.sjb4g.ui.PullToRefreshBase.State;
import com.valvalio.android.sjb4g.ui.PullToRefreshScrollView;
import com.valvalio.android.sjb4g.ui.UiHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.LogEntry;
import unnamed.LogManager;
import unnamed.Logger2;
import unnamed.MappManager;

public class TimeListMiddleView extends BaseMiddleView implements OnRefreshListener<ScrollView>,
		OnPullEventListener<ScrollView> {

	private ListView listView;
	private List<LogEntry> logs;
	private PullToRefreshScrollView refreshLayout;
	private TextView usedTrafficText;
	private TextView unitText;
	private TextView timeText;
	private Resources resources;
	private TimeListAdapter adapter;
	private String today;
	private long dayMillis;
	private int simIndex;
	private LinearLayout headerLayout;
	private LogManager logManager;
	private View headerView;
	private Animation nextOutAnim;
	private Animation nextInAnim;

	/**
	 * Static, so every instance shares the value set by the most recent loadLogs call.
	 */
	private static String firstDate = null;

	/**
	 * 24 × 60 × 60 × 1000 milliseconds; adding or subtracting it moves dayMillis by one day while
	 * keeping the time of day.
	 */
	private static final long ONE_DAY_MILLIS = 86400000l;
	/**
	 * Indexed by event type in getView: type 1 uses index 0, type 3 uses index 1, type 2 uses
	 * index 2.
	 */
	private static final int[] eventIcons = { R.drawable.envent_type_notify, R.drawable.envent_type_order,
			R.drawable.envent_type_waring };

	public TimeListMiddleView(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		// contentView must be inflated first, since findView looks up the following views inside
		// it.
		contentView = (ViewGroup) View.inflate(context, R.layout.usercenter_timelist_middle, null);
		listView = (ListView) findView(R.id.xListView);
		resources = context.getResources();
		logs = new ArrayList<LogEntry>();
		dayMillis = System.currentTimeMillis();
		// Keeps only the "yyyy-MM-dd" part; today is fixed at init and is not updated if the view
		// outlives midnight.
		today = formatTime(System.currentTimeMillis()).split(" ")[0];
		adapter = new TimeListAdapter();
		refreshLayout = (PullToRefreshScrollView) findView(R.id.pullview_refresh);
		initRefresh();
		initAnimations();
		AppPreferences config = AppPreferences.getInstance(context);
		// Read before initHeader, because updateTrafficText indexes the flow arrays with simIndex.
		simIndex = config.getCurrentSim();
		// The header is added here, before loadLogs sets the adapter; older Android versions
		// require ListView headers to be added before setAdapter.
		initHeader();
		listView.setDivider(null);
		loadLogs();
	}

	private void initAnimations() {
		nextOutAnim = AnimationUtils.loadAnimation(context, R.anim.tran_next_out);
		nextInAnim = AnimationUtils.loadAnimation(context, R.anim.tran_next_in);
	}

	private void initHeader() {
		headerView = View.inflate(context, R.layout.usercenter_list_item_header, null);
		headerLayout = (LinearLayout) headerView.findViewById(R.id.usercenter_header_ll);
		usedTrafficText = (TextView) headerView.findViewById(R.id.tv_usercenter_usedtraffick);
		unitText = (TextView) headerView.findViewById(R.id.tv_usercenter_m);
		TextView mLeftTextView = (TextView) headerView.findViewById(R.id.tv_usercenter_left);
		// Unlike the other labels, the date label is looked up in contentView, not in the header.
		timeText = (TextView) findView(R.id.tv_usercenter_time);
		usedTrafficText.setTypeface(MappManager.getInstance().fontLowvetica);
		mLeftTextView.setTypeface(MappManager.getInstance().fontLowvetica);
		timeText.setTypeface(MappManager.getInstance().fontLowvetica);
		updateTrafficText();
		listView.addHeaderView(headerView);
	}

	/**
	 * Takes the height in dp and converts it to pixels; loadLogs and onPullEvent use 320 when the
	 * day has no logs and 200 otherwise.
	 */
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
		layoutParams.height = UiHelper.dpToPx(resources, height);
		headerLayout.setLayoutParams(layoutParams);
	}

	private void updateTrafficText() {
		// Passes the full "yyyy-MM-dd HH:mm:ss" timestamp of the shown day, not just its date.
		String[] oneDayTraffic = queryTraffic(formatTime(dayMillis));
		if (oneDayTraffic != null) {
			// A zero total formatted as "0.00" is shown as "0 MB"; a null result, meaning no
			// record or a failed lookup, gives the same output.
			if (oneDayTraffic[0].equals("0.00")) {
				usedTrafficText.setText("0");
				unitText.setText("MB");
			} else {
				usedTrafficText.setText(oneDayTraffic[0]);
				unitText.setText(oneDayTraffic[1]);
			}
		} else {
			usedTrafficText.setText("0");
			unitText.setText("MB");
		}
	}

	private void initRefresh() {
		// Enables both pull directions; onPullEvent treats the start as the next day and the end
		// as the previous day.
		refreshLayout.setMode(Mode.BOTH);
		LoadingLayoutInterface startLoadingLayout = refreshLayout.getLoadingLayoutProxy(true, false);
		LoadingLayoutInterface endLoadingLayout = refreshLayout.getLoadingLayoutProxy(false, true);
		startLoadingLayout.setPullLabel(resources.getString(R.string.usercenter_pull_refresh));
		startLoadingLayout.setRefreshingLabel(resources.getString(R.string.usercenter_getdata_now));
		startLoadingLayout.setReleaseLabel(resources.getString(R.string.usercenter_pull_release));
		startLoadingLayout.setLoadingDrawable(null);
		endLoadingLayout.setPullLabel(resources.getString(R.string.usercenter_pull_bottom_refresh));
		endLoadingLayout.setRefreshingLabel(resources.getString(R.string.usercenter_getdata_now));
		endLoadingLayout.setReleaseLabel(resources.getString(R.string.usercenter_pull_bottom_release));
		endLoadingLayout.setLoadingDrawable(null);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnPullEventListener(this);
	}

	private void loadLogs() {
		logManager = new LogManager(context);
		// Starts on today's logs; firstDate then sets the lower bound for pulling back.
		logs = logManager.getLogs(today);
		firstDate = logManager.getFirstDate();
		listView.setAdapter(adapter);
		listView.startAnimation(nextInAnim);
		if (logs.size() == 0) {
			setHeaderHeight(320);
		} else {
			setHeaderHeight(200);
		}
	}

	@Override
	public void setListener() {
		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole header acts as a link to the monthly report screen.
				context.startActivity(new Intent(context, TrafficMouthlyReportActivity.class));
			}
		});
	}

	private String formatTime(long timeMillis) {
		Date date = new Date(timeMillis);
		// A new formatter is built on every call; callers split its output on the space to get the
		// date part.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date);
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, State state, Mode direction) {
		if (Mode.PULL_FROM_START.equals(direction)) {
			switch (state) {
			case REFRESHING:
				// The refresh ends at once; the day change below is synchronous, so the indicator
				// does not need to stay visible.
				refreshLayout.onRefreshComplete();
				// Already showing today, so there is no later day to step to; dayMillis stays
				// unchanged.
				if (formatTime(dayMillis).split(" ")[0].equals(today)) {
					Toast.makeText(context, R.string.usercenter_already_firstday, Toast.LENGTH_SHORT).show();
					timeText.setText(R.string.usercenter_today);
					break;
				}
				// For example, if yesterday is shown, this step makes the shown date equal to
				// today, and the next forward pull stops at the check above.
				dayMillis += ONE_DAY_MILLIS;
				String[] datearr = formatTime(dayMillis).split(" ");
				String datepart1 = datearr[0];
				logs = logManager.getLogs(datepart1);
				// Because the adapter reads the logs field rather than a copy, this notification
				// makes the new list visible.
				adapter.notifyDataSetChanged();
				updateDateLabel(datepart1);
				if (logs.size() == 0) {
					setHeaderHeight(320);
				} else {
					setHeaderHeight(200);
				}
				listView.startAnimation(nextOutAnim);
				updateTrafficText();
				break;
			default:
				break;
			}
		} else if (Mode.PULL_FROM_END.equals(direction)) {
			switch (state) {
			case REFRESHING:
				refreshLayout.onRefreshComplete();
				// Stops at the first logged date. If firstDate is null, this check never matches,
				// and pulling back goes on day after day.
				if (formatTime(dayMillis).split(" ")[0].equals(firstDate)) {
					Toast.makeText(context, R.string.usercenter_no_any_data, Toast.LENGTH_SHORT).show();
					break;
				}
				// Scrolls back to the top so the previous day starts at its header.
				refreshLayout.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
				dayMillis -= ONE_DAY_MILLIS;
				String[] datearr = formatTime(dayMillis).split(" ");
				String datepart1 = datearr[0];
				logs = logManager.getLogs(datepart1);
				adapter.notifyDataSetChanged();
				updateDateLabel(datepart1);
				if (logs.size() == 0) {
					setHeaderHeight(320);
				} else {
					setHeaderHeight(200);
				}
				listView.startAnimation(nextInAnim);
				updateTrafficText();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Compares against dates computed from the current clock, so the label can be "today",
	 * "yesterday" or "before yesterday"; any older day shows its raw date string.
	 */
	private void updateDateLabel(String date) {
		if (date.equals(today)) {
			timeText.setText(R.string.usercenter_today);
		} else if (date.equals(formatTime(System.currentTimeMillis() - ONE_DAY_MILLIS).split(" ")[0])) {
			timeText.setText(R.string.usercenter_yesterday);
		} else if (date.equals(formatTime(System.currentTimeMillis() - ONE_DAY_MILLIS * 2).split(" ")[0])) {
			timeText.setText(R.string.usercenter_beforeyesterday);
		} else {
			timeText.setText(date);
		}
	}

	// Returns the day's traffic split into the number and its two-character unit
	private String[] queryTraffic(String date) {
		SparseArray<com.valvalio.android.sjb4g.nettraffic.NetTrafficRecord.FlowRecord> day = DBUtils.getTrafficSpecificDay(
				context, date);
		// Reads only the entry stored under key 0 of the returned array.
		com.valvalio.android.sjb4g.nettraffic.NetTrafficRecord.FlowRecord record = day.get(0);
		String split[] = new String[2];
		if (null != record) {
			try {
				// Adds the upload and download flow for the selected SIM.
				long traffic = record.up_flow[simIndex] + record.down_flow[simIndex];
				String formatTraffic = Formatter.formatFileSize(context, traffic);
				// Splits off the last two characters as the unit. For example, "12.34 MB" gives
				// "12.34" and "MB". Any exception is logged, and the method then returns null.
				split[0] = formatTraffic.substring(0, formatTraffic.length() - 2).trim();
				split[1] = formatTraffic.substring(formatTraffic.length() - 2, formatTraffic.length()).trim();
				return split;
			} catch (Exception e) {
				Logger2.printThrowable(e);
			}
		}
		return null;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

	}

	private class TimeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return logs.size();
		}

		@Override
		public Object getItem(int position) {
			return logs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.usercenter_list_item, null);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_content2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LogEntry loger = logs.get(position);
			// Expects a "date time" value with colon-separated time. For example, "… 08:15:30"
			// shows as "08:15".
			final String[] timearr = loger.getDateTime().split(" ")[1].split(":");
			String time = timearr[0] + ":" + timearr[1];
			String text = loger.getEvent();
			int type = loger.getType();
			// Type 3 swaps the fields, putting the event text in the time view and the time in the
			// content view. Types other than 1, 2 and 3 set nothing, so a recycled row keeps its
			// earlier values.
			if (1 == type) {
				holder.timeView.setText(time);
				holder.contentView.setText(text);
				holder.iconView.setBackgroundResource(eventIcons[0]);
			} else if (3 == type) {
				holder.timeView.setText(text);
				holder.contentView.setText(time);
				holder.iconView.setBackgroundResource(eventIcons[1]);
			} else if (2 == type) {
				holder.timeView.setText(time);
				holder.contentView.setText(text);
				holder.iconView.setBackgroundResource(eventIcons[2]);
			}
			return convertView;
		}

		private class ViewHolder {
			public TextView timeView;
			public ImageView iconView;
			public TextView contentView;
		}
	}

	@Override
	protected String getViewName() {
		return "UserCenterTimeListMiddleView";
	}

}
