/*
 * Lists downloadable ad-wall apps with download tracking. onCreate sets up the download manager,
 * whose callbacks forward download and install events to the DomobService. It then takes the ad
 * list and service from AdManager and posts LOAD_ITEMS_MESSAGE. The handler wraps each DOWNLOAD or
 * UPDATE ad in a DownloadItemBinder and attaches the adapter. Binders report status changes
 * through statusListener, which posts NOTIFY_DATA_CHANGED so rows redraw on the main thread.
 */
package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.domob.wall.core.bean.AdInfo;

import com.valvalio.android.sjb4g.ui.UiHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdManager;
import unnamed.DomobService;
import unnamed.DownloadAppInfo;
import unnamed.DownloadReportListener;

public class DomobListActivity extends Activity implements View.OnClickListener{
	
	private ListView listView;
	private View headerView;//列表的标题
	protected static final int NOTIFY_DATA_CHANGED = 1;//消息标记,表示下载状态发生了改变
	/**
	 * Static and reassigned in each onCreate; reportDownloadEvent sends every report through it.
	 */
	public static DomobService downloadService; //互动广告下载Service服务类
	private List<DownloadItemBinder> appItemList;
	private List<AdInfo> adInfoList; //推荐的应用程序列表信息
	private AppListAdapter adapter;
	private AdManager itemProvider;
	/**
	 * Handler codes: 0 builds the rows and adapter, 1 redraws the existing rows.
	 */
	private static final int LOAD_ITEMS_MESSAGE = 0;
	private DownloadItemBinder.StatusListener statusListener;
	private cn.dm.download.a downloadManager;
	private String itemTypeTag = "APPItem";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domob_list);
		
		initListHeader();//初始化列表标题布局
		initTitleBar();//标题
		// Download reports arriving before downloadService is assigned below are dropped, since
		// reportDownloadEvent swallows any exception.
		initDownloadManager();//初化下载管理类
		itemProvider = AdManager.getInstance(this);//获取广告管理实例
		adInfoList = itemProvider.getItems();//获取广告
		downloadService = itemProvider.getDService();//获取下载服务
		
		//下载任务状态更新监听
		statusListener = new DownloadItemBinder.StatusListener() {
			@Override
			public void onAppItemDownloadStatusChanged(DownloadItemBinder.DownloadEvent event) {
				// 发送下载状态变更消息
				messageHandler.sendEmptyMessage(NOTIFY_DATA_CHANGED);
			}
		};
		// The rows are built in a later main-thread message, after statusListener exists; the
		// binders need it.
		messageHandler.sendEmptyMessage(LOAD_ITEMS_MESSAGE);
	}

	//初始化列表标题布局
	private void initListHeader() {
		listView = (ListView) findViewById(R.id.lv_domob_list);
		headerView = View.inflate(this,
				R.layout.item_traffic_mouthreport_feetitle, null);
		TextView tv_title = (TextView) headerView
				.findViewById(R.id.detial_tv_first);
		TextView tv_second = (TextView) headerView
				.findViewById(R.id.detial_tv_second);
		
		tv_title.setText(getResources().getString(R.string.domob_earn_money_list));
		tv_second.setText(getResources().getString(R.string.domob_earn_money_unit));
		// The header is added before setAdapter runs in the handler, which ListView requires on
		// older Android versions.
		listView.addHeaderView(headerView);
	}
	
	
	private class AppListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// appItemList is built in the same handler step that creates this adapter, so it is
			// never null when the count is asked.
			return appItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; bindListViews overwrites its contents for this
			// position, which ListView already offsets past the header.
			if (convertView == null) {
				convertView = View.inflate(DomobListActivity.this, R.layout.l_home_list_element, null);
			}
			appItemList.get(position).bindListViews(convertView, position);
			return convertView;
		}
	}
	
	//初化下载管理类
		private void initDownloadManager(){
			downloadManager = cn.dm.download.a.getInstance(this);
			downloadManager.setDownloadReportListener(new DownloadReportListener() {
				
				@Override
				public void onInstallSuccessReport(DownloadAppInfo downloadAppInfo) {
					// Each callback maps to one ReportType; the waiting callback sends nothing.
					reportDownloadEvent(downloadAppInfo, DomobService.ReportType.INSTALL_SUCCESS);
				}
				
				@Override
				public void onDownloadWaitingReport(DownloadAppInfo downloadAppInfo) {
				}
				
				@Override
				public void onDownloadSuccessReport(DownloadAppInfo downloadAppInfo) {
					reportDownloadEvent(downloadAppInfo, DomobService.ReportType.DL_FINISH);
				}
				
				@Override
				public void onDownloadStartReport(DownloadAppInfo downloadAppInfo) {
					reportDownloadEvent(downloadAppInfo, DomobService.ReportType.DL_START);
				}
				
				@Override
				public void onDownloadFailedReport(DownloadAppInfo downloadAppInfo) {
					reportDownloadEvent(downloadAppInfo, DomobService.ReportType.DL_FAILED);
				}
				
				@Override
				public void onAutoRunReport(DownloadAppInfo downloadAppInfo) {
					reportDownloadEvent(downloadAppInfo, DomobService.ReportType.AUTO_RUN);
				}
			});
			// Runs after the report listener is set, so events raised while loading the saved
			// downloads are reported.
			downloadManager.initAllDownloadAppInfoList();
		}
		
		public static AdInfo buildAdInfo(DownloadAppInfo appInfo) {
			// The numeric app id is sent as a string; the other AdInfo fields are copied straight
			// from the download record.
			String appId = String.valueOf(appInfo.getAppId());
			AdInfo adInfo = new AdInfo(appId, appInfo.getPkgName(), appInfo.getVersionCode(),
					appInfo.getVersionName(), appInfo.getTr(), appInfo.getSid());
			return adInfo;
		}
		
		private void reportDownloadEvent(DownloadAppInfo downloadAppInfo, DomobService.ReportType eventType){
			// Any failure while building or sending a report is ignored, so a report error never
			// reaches the download manager.
			try {
				AdInfo adInfo = buildAdInfo(downloadAppInfo);
				if(adInfo != null) {
					downloadService.doDownLoadReport(adInfo, eventType);
				}
			} catch (Exception e) {
				// Do nothing
			}
		}
	
	//初始化标题布局
		private void initTitleBar(){
			UiHelper.commondTitleBarConfiguration(this, getResources().getString(R.string.domob_earn_money),
					R.drawable.button_back_selector, 0, this, this);
		}

		private Handler messageHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_ITEMS_MESSAGE: 
					// The list is rebuilt from scratch, and only DOWNLOAD and UPDATE ads get a
					// row; for example, five ads of which three are downloads give three rows.
					appItemList = new ArrayList<DownloadItemBinder>();
					for (AdInfo adinfo : adInfoList) {
						switch (adinfo.getAdActionType()) {
						case DOWNLOAD:
						case UPDATE:
							DownloadItemBinder appListItem = new DownloadItemBinder(DomobListActivity.this,
									statusListener,
									adinfo,downloadService,downloadManager,null,
									 itemTypeTag);
							appItemList.add(appListItem);
						break;
						
					}
					}
					adapter = new AppListAdapter();
					listView.setAdapter(adapter);
					break;
				case NOTIFY_DATA_CHANGED:
					// Redraws the current rows so each binder can show its new download state.
					adapter.notifyDataSetChanged();
					break;
			}
				super.handleMessage(msg);
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 标题栏返回按钮事件
		case R.id.commond_imagebutton_title_leftbutton:
			finish();
			break;

		default:
			break;
		}
	}
}
