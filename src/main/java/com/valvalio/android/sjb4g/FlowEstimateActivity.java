package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficRecord;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;
import com.valvalio.android.sjb4g.ui.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.FlowRecordComparator;
import unnamed.Logger2;
import unnamed.ToolsUtils;
import unnamed.UmengStats;

/**
 * 应用流量排行: 按 FLOW_SORT_TYPE 列出本月(0)、后台(1)或今日(2)用了移动流量的应用. 每行可展开,
 * 可设置该应用的流量限额, 打开应用管理或卸载.
 */
public class FlowEstimateActivity extends Activity implements ServiceConnection,
		View.OnClickListener {

	/**
	 * These are the values of the FLOW_SORT_TYPE extra. Any other value gets the month title and
	 * the month figures.
	 */
	private static final int SORT_MONTH = 0;
	private static final int SORT_HIDE = 1;
	private static final int SORT_DAY = 2;

	private int sortType;
	private int simIndex;
	private PackageManager packageManager;
	private NetTrafficService.TrafficBinder trafficService;
	private FlowRecordComparator trafficComparator = new FlowRecordComparator();
	private FlowAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_estimate);
		sortType = getIntent().getIntExtra("FLOW_SORT_TYPE", SORT_MONTH);
		// Read once, so a SIM change while the page is open shows up only after the page is
		// reopened.
		simIndex = AppPreferences.getInstance(this).getCurrentSim();
		packageManager = getPackageManager();

		int title = R.string.estimate_detail;
		if (sortType == SORT_HIDE) {
			title = R.string.estimate_hide_detail;
		} else if (sortType == SORT_DAY) {
			title = R.string.estimate_detail_day;
		}
		UiHelper.commondTitleBarConfiguration(this, getString(title),
				R.drawable.button_back_selector, 0, this, null);

		ListView listView = (ListView) findViewById(R.id.app_flow_list);
		listView.setEmptyView(findViewById(R.id.textview_empty));
		adapter = new FlowAdapter(this);
		// bindService is paired with unbindService in onDestroy. The first load runs in
		// onServiceConnected.
		listView.setAdapter(adapter);
		// 列表在服务连接后才有数据
		bindService(new Intent(this, NetTrafficService.class), this,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * 取出对应类型的应用流量, 去掉没用流量和已卸载的应用, 按流量从大到小排列.
	 */
	private void loadApps() {
		// Day mode uses the service's day list. Month and hide modes both use the month list, and
		// hide reads hide_mobileRecord.
		List<NetTrafficRecord.AppTraffic> src = sortType == SORT_DAY ? trafficService
				.getAppTrafficsForDay() : trafficService.getAppTraffics();
		List<NetTrafficRecord.AppTraffic> apps = new ArrayList<NetTrafficRecord.AppTraffic>();
		// A null list from the service gives an empty list, which shows the empty view.
		if (src != null) {
			// 复制一份再排序, 服务里的列表保持原样
			apps.addAll(src);
		}
		// The sort parameter is 1 in hide mode and 0 otherwise, with the same SIM used for the
		// figures below.
		trafficComparator.setSortParam(sortType == SORT_HIDE ? 1 : 0, simIndex);
		Collections.sort(apps, trafficComparator);

		List<AppFlowItem> items = new ArrayList<AppFlowItem>();
		for (NetTrafficRecord.AppTraffic app : apps) {
			NetTrafficRecord.FlowRecord record = sortType == SORT_HIDE ? app.hide_mobileRecord
					: app.mobileRecord;
			// Up plus down for the shown SIM. Apps with nothing on this SIM are left out.
			long flow = record.up_flow[simIndex] + record.down_flow[simIndex];
			if (flow <= 0) {
				continue;
			}
			// Label and icon are loaded here once per load, not in getView on every scroll.
			try {
				ApplicationInfo info = packageManager.getApplicationInfo(app.packageName, 0);
				AppFlowItem item = new AppFlowItem();
				item.app = app;
				item.flow = flow;
				item.name = info.loadLabel(packageManager).toString();
				item.icon = info.loadIcon(packageManager);
				items.add(item);
			} catch (NameNotFoundException e) {
				// 已卸载的应用不显示
			}
		}
		adapter.setItems(items);
	}

	private void showLimitDialog(final AppFlowItem item) {
		long limit = item.app.limit[simIndex];
		// The limit is stored in bytes and edited in MB. For example, 5242880 bytes shows as 5 MB
		// before formatting.
		String current = ToolsUtils.getFloatFormate(limit / 1048576f);
		UiHelper.showSettingFlowDialog(this, getString(R.string.title_flow_limit_setting),
				current, new UiHelper.OnValueChangedListener() {
					@Override
					public void OnClick(String value) {
						// The entered MB are converted to bytes, so 1.5 becomes 1572864. Text that
						// does not parse is only logged, and the limit stays as it was.
						try {
							// 0 表示不限额
							long bytes = (long) (Float.parseFloat(value) * 1048576);
							// The row changes only when the service accepted the limit. With no
							// service connected, the input is dropped.
							if (trafficService != null
									&& trafficService.setPromptForApp(item.app.uid, bytes, simIndex)) {
								item.app.limit[simIndex] = bytes;
								adapter.notifyDataSetChanged();
							}
						} catch (NumberFormatException e) {
							Logger2.printThrowable(e);
						}
					}
				});
	}

	/**
	 * 字节数拆成数值和单位, 如 1536 -> {"1.5", "KB"}.
	 */
	private static String[] formatFlow(long bytes) {
		// Units step at 1024, so 1048576 bytes is "1" MB. Values below 1024 are shown as whole
		// bytes.
		if (bytes >= 1073741824L) {
			return new String[] { ToolsUtils.getFloatFormate(bytes / 1073741824f), "GB" };
		} else if (bytes >= 1048576L) {
			return new String[] { ToolsUtils.getFloatFormate(bytes / 1048576f), "MB" };
		} else if (bytes >= 1024L) {
			return new String[] { ToolsUtils.getFloatFormate(bytes / 1024f), "KB" };
		}
		return new String[] { String.valueOf(bytes), "B" };
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commond_imagebutton_title_leftbutton:
			finish();
			break;
		case R.id.expandable_toggle_button:
			// The tag holds the row position set in getView. It is valid only until loadApps
			// replaces the list.
			adapter.toggle((Integer) v.getTag());
			break;
		case R.id.flow_limit_setting:
			showLimitDialog(adapter.getItem((Integer) v.getTag()));
			break;
		case R.id.app_manager_ll:
			ToolsUtils.showInstalledAppDetails(this,
					adapter.getItem((Integer) v.getTag()).app.packageName);
			break;
		case R.id.uninstall_ll:
			// A failure to open the uninstall screen is only logged.
			try {
				ToolsUtils.showDeleteAppUI(this, adapter.getItem((Integer) v.getTag()).app.packageName);
			} catch (Exception e) {
				Logger2.printThrowable(e);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		// 从应用管理或卸载返回时重新读取, 卸载掉的应用随之消失
		if (trafficService != null) {
			// Before the service connects there is nothing to read; onServiceConnected does the
			// first load.
			loadApps();
		}
		UmengStats.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UmengStats.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unbindService(this);
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// This works only if NetTrafficService returns a TrafficBinder from onBind.
		trafficService = (NetTrafficService.TrafficBinder) service;
		loadApps();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Afterwards limit edits are dropped and onResume no longer reloads, until the service
		// connects again.
		trafficService = null;
	}

	private static class AppFlowItem {
		NetTrafficRecord.AppTraffic app;
		long flow;
		String name;
		Drawable icon;
	}

	private class FlowAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<AppFlowItem> items = new ArrayList<AppFlowItem>();
		/**
		 * 展开的行, -1 表示都收起
		 */
		private int expandedPosition = -1;

		FlowAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		void setItems(List<AppFlowItem> items) {
			this.items = items;
			// Old positions may now point to other apps, so the expanded row is reset.
			expandedPosition = -1;
			notifyDataSetChanged();
		}

		void toggle(int position) {
			// Tapping the open row closes it, and tapping another row moves the expansion there.
			// At most one row is ever open.
			expandedPosition = expandedPosition == position ? -1 : position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public AppFlowItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_app_flow_entry, parent, false);
				holder = new ViewHolder();
				holder.toggleView = convertView.findViewById(R.id.expandable_toggle_button);
				holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
				holder.sizeView = (TextView) convertView.findViewById(R.id.flow_used_size);
				holder.unitView = (TextView) convertView.findViewById(R.id.flow_used_unit);
				holder.limitView = (TextView) convertView.findViewById(R.id.flow_limit_setting);
				holder.expandView = convertView.findViewById(R.id.expandable);
				holder.appManagerView = convertView.findViewById(R.id.app_manager_ll);
				holder.uninstallView = convertView.findViewById(R.id.uninstall_ll);
				// Listeners are set once per inflated view. onClick dispatches by view id and
				// finds the row through the tag.
				holder.toggleView.setOnClickListener(FlowEstimateActivity.this);
				holder.limitView.setOnClickListener(FlowEstimateActivity.this);
				holder.appManagerView.setOnClickListener(FlowEstimateActivity.this);
				holder.uninstallView.setOnClickListener(FlowEstimateActivity.this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AppFlowItem item = items.get(position);
			holder.iconView.setImageDrawable(item.icon);
			holder.nameView.setText(item.name);
			String[] flow = formatFlow(item.flow);
			holder.sizeView.setText(flow[0]);
			holder.unitView.setText(flow[1]);
			long limit = item.app.limit[simIndex];
			// A limit of 0 or less means no limit and shows the placeholder.
			if (limit > 0) {
				holder.limitView.setText(ToolsUtils.getFloatFormate(limit / 1048576f) + "MB");
			} else {
				holder.limitView.setText(R.string.flow_limit_place_holder);
			}
			// Set on every bind because a recycled view may still carry another row's expanded
			// state.
			holder.expandView.setVisibility(position == expandedPosition ? View.VISIBLE : View.GONE);
			// 各个按钮用tag记住所在的行
			holder.toggleView.setTag(position);
			holder.limitView.setTag(position);
			holder.appManagerView.setTag(position);
			holder.uninstallView.setTag(position);
			return convertView;
		}
	}

	private static class ViewHolder {
		View toggleView;
		ImageView iconView;
		TextView nameView;
		TextView sizeView;
		TextView unitView;
		TextView limitView;
		View expandView;
		View appManagerView;
		View uninstallView;
	}
}
