/*
 * Binds one offer-wall ad to a recycled list row and keeps the row's action button in step with
 * the ad's download state. The constructor gets a DownloadAppInfo for the ad from downloadManager.
 * bindListViews then fills the row and picks the button text from the ad's action type and that
 * info's status code. Clicks go either to downloadService reports or to handleDownloadClick, which
 * starts, resumes, installs or opens the app. The AppDownloadListener callbacks only store the
 * newer info and forward an event to the StatusListener. The row's views change only when
 * bindListViews runs again, and that rebinding is also the only place the one-time points award
 * can fire.
 */
package com.valvalio.android.sjb4g;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.domob.wall.core.bean.AdInfo;

import com.valvalio.android.sjb4g.ui.UiHelper;

import java.text.DecimalFormat;

import unnamed.AppDownloadListener;
import unnamed.AppPreferences;
import unnamed.DomobService;
import unnamed.DownloadAppInfo;
import unnamed.LogManager;
import unnamed.MappManager;
import unnamed.NetworkUtil;
import unnamed.UserAttributeManager;

/**
 * Each instance holds the state of one ad: its current DownloadAppInfo, the row's ViewHolder once
 * bound, and whether the points award is still owed.
 */
public class DownloadItemBinder  implements AppDownloadListener {

	/**默认状态*/
	private final static int DEFAULT_STATUS = 0;

	/**
	 * One event per AppDownloadListener callback, forwarded to the StatusListener; UNKNOWN is
	 * never sent by this class.
	 */
	public enum DownloadEvent{UNKNOWN, 
							  DOWNLOADSTART, 
							  DOWNLOADSUCCESS, 
							  DOWNLOADPAUSE, 
							  DOWNLOADCANCEL, 
							  DOWNLOADRESUME, 
							  DOWNLOADWAITING, 
							  DOWNLOADFAILED, 
							  INSTALLSUCCESS, 
							  UNINSTALLSUCCESS, 
							  PROGRESSCHANGE
							 };
	
	/**点击来源*/
	public enum ClickSource{LISTITEM, DETAILS};
	
	// 去赚币
	private final String labelEarn = "去赚币  >";
	
	// 等待中
	private final String labelWaiting = "等待中";
	
	// 下载中
	private final String labelDownloading = "下载中";
	
	// 继续
	private final String labelContinue = "继续";
	
	// 查看详情
	private final String labelDetails = "查看详情  >";
	
	// 安装
	private final String labelInstall = "安装  >";
	
	// 打开
	private final String labelOpen = "打开  >";
	
	// 升级
	private final String labelUpgrade = "升级  >";
	
	private AdInfo adInfo;

	/**上下文环境*/
	private Context context;
	
	/**图片加载及点击上报服务*/
	private DomobService downloadService;

	/**下载管理器*/
	private cn.dm.download.a downloadManager;
	
	// 按钮视图容器
	private ViewHolder holder;

	/**当前适配的广告列表条目对应的应用下载信息*/
	private DownloadAppInfo appInfo;
	
	/**当前广告条目的位置信息*/
	private int position;
	
	private cn.domob.wall.core.bean.b controlInfo;
	
	
	/**
	 * Receives every download event for this ad; it may be null, and then events are dropped.
	 */
	private StatusListener listener;
	
	/**
	 * Key passed to downloadManager.addTask together with this binder.
	 */
	private String listenerName;
	
	/**
	 * Static, so one value is shared by all binders; each constructor overwrites it with the value
	 * read from AppPreferences, and it is both shown in the row and added when the award fires.
	 */
	private static long actionPoints;
	
	/**
	 * True until this instance has requested the points award once; a new binder for the same ad
	 * starts at true again.
	 */
	private boolean rewardPending;
	
	public DownloadItemBinder(Context context, StatusListener listener, AdInfo adInfo, DomobService downloadService, cn.dm.download.a downloadManager, cn.domob.wall.core.bean.b controlInfo, String listenerName){
		this.adInfo = adInfo;
		this.context = context;
		this.downloadService = downloadService;
		this.downloadManager = downloadManager;
		this.listener = listener;
		// The result of checkAndGetDownloadAppInfo, not the freshly built object, becomes appInfo
		// and supplies the status codes read below.
		this.appInfo = downloadManager.checkAndGetDownloadAppInfo(buildDownLoadAppInfo(adInfo));
		// Only an app whose status is not 0 (not downloaded) gets this binder registered here,
		// using the listenerName parameter because the field is assigned later; a status-0 app is
		// registered when the user confirms the download dialog.
		if(appInfo.getDownloadStatus()!=DEFAULT_STATUS){
			this.downloadManager.addTask(appInfo, listenerName, this);
		}
		this.controlInfo = controlInfo;
		this.listenerName = listenerName;
		actionPoints = AppPreferences.getInstance(this.context).readActionPoints();
		rewardPending = true;
	}

	/**
	 * Does nothing until bindListViews has set holder.
	 */
	private void setButtonText(int drawableId, String textStr){
		if(holder!=null){
			holder.des.setText(textStr);
		}
	}
	
	/**绑定ICON和名称*/
	private void bindImageAndTitle(){
		// The placeholder stays if the image load fails, since onDownloadFail does nothing.
		holder.logo.setImageResource(R.drawable.u_list_logo);
		// The URL tag records which logo the row currently wants; the callback compares it so a
		// late image for a row that has since been rebound to another ad is dropped.
		holder.logo.setTag(adInfo.getAdLogoURL());
		this.downloadService.requestImage(adInfo.getAdLogoURL(), holder.logo, new DomobService.ImageCallback() {
			
			@Override
			public void onDownloadSuc(Bitmap b, String url, ImageView iv) {
				if(iv.getTag().equals(url)){
					if(b!=null){
						iv.setImageBitmap(b);
					}
				}
			}
			
			@Override
			public void onDownloadFail(String url, ImageView iv) {
				
			}
		});
		holder.name.setText(adInfo.getAdTitle());
	}
	
	private void showApkSize(){
		DecimalFormat df = new DecimalFormat("0.00");
		// Megabytes with two decimals, e.g. adSize 5,242,880 gives 5,242,880/1024/1024 = 5.0,
		// shown as "5.00".
		String apkSize = df.format( 1.0f*adInfo.getAdSize()/1024/1024 );
		if(holder!=null){
			holder.describe.setTypeface(MappManager.getInstance().fontLowvetica);
			holder.describe.setText(apkSize);
			holder.describe.setVisibility(View.VISIBLE);
			holder.describeMore.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Must run before the row shows anything: it sets holder, which the other view methods need,
	 * then records the list position on adInfo and fills the logo, title, size and button.
	 */
	public void bindListViews(View view, int position) {
		holder = bindViewHolder(view);
		this.position = position;
		this.adInfo.setAdActualPosition(position);
		
		bindImageAndTitle();
		bindAction(); 
		
	}

	/** 绑定动作 ，包括按钮文字处理，按钮点击事件等*/
	private void bindAction(){
		// The listener reads adInfo's action type at click time, so it is attached once for every
		// type before the label is chosen.
		bindButtonClick();//按钮点击事件处理
		
		AdInfo.c actionType = adInfo.getAdActionType();
			
		// LAUNCH and both browser types hide the size views and show a fixed label. DOWNLOAD and
		// UPDATE take the label and size from the download status. Any other type leaves the
		// reused row's previous label in place.
		switch (actionType) {
		case LAUNCH:
			showLaunchButton();
			break;
			
		case INTERNAL_BROWSER:
			showDetailsButton();
			break;
			
		case EXTERNAL_BROWSER:
			showDetailsButton();
			break;			

		case DOWNLOAD:
			updateByDownloadStatus();
			break;
			
		case UPDATE:
			updateByDownloadStatus();
			break;
	
		default:
			break;
		}
	}
	
	private void showLaunchButton(){
		hideSizeViews();
		setButtonText(0, labelOpen);
	}
	
	private void showDetailsButton(){
		hideSizeViews();
		setButtonText(0, labelDetails);
	}
	
	private void hideSizeViews(){
		if(holder!=null){
			holder.describe.setVisibility(View.GONE);
			holder.describeMore.setVisibility(View.GONE);
		}
	}
	
	/**根据下载状态处理按钮*/
	private void updateByDownloadStatus(){
		
		showApkSize();
		
		// Status codes follow the code's own comments; 7 and unlisted codes fall to default and
		// blank the label.
		switch (appInfo.getDownloadStatus()) {
		case 0: // 未下载
			if(adInfo.getAdActionType().equals(AdInfo.c.DOWNLOAD)){
				setButtonText(0, labelEarn);
			}else if(adInfo.getAdActionType().equals(AdInfo.c.UPDATE)){
				setButtonText(0, labelUpgrade);
			}
			break;
			
		case 1: // 等待中
			setButtonText(0, labelWaiting);
			break;
			
		case 2: // 下载中
			int progress = 0;
			// Percent from bytes: 3,000,000 of 5,000,000 gives 0.6*100 = 60, shown as "60%". An
			// appSize of 0 or less leaves progress at 0 instead of dividing by it.
			if(appInfo.getAppSize() > 0){
				progress = (int)(appInfo.getCurrentDownloadSize() *1.0f/appInfo.getAppSize() * 100);	
			}
			System.out.println(progress+"====================");
			// Strictly above 50, so 51 triggers and 50 does not; rewardPending limits the award to
			// once per binder. It fires only when the row is rebound while the status is 2, not
			// from onProgressChange itself.
			if(progress>50&&rewardPending){
				System.out.println("====================加积分啦啦啦啦啦啦");	
				String eventStr = String.format(context.getResources().getString(R.string.event_log_domob), appInfo.getAppName(), actionPoints);
				UserAttributeManager userManager = new UserAttributeManager(context);
				logPointsEvent(eventStr);
				// The event is logged before the request, whatever its result; the outcome arrives
				// later as a message to handler.
				userManager.addPoints( handler , actionPoints );
				rewardPending = false;
			}
			String text = String.valueOf(progress)+"%";
			setButtonText(0, text);//设置按钮文字为进度%
			break;
			
		case 3: // 暂停
			setButtonText(0, labelContinue);
			break;
			
		case 4: // 下载完成
			System.out.println("====================DownloadStatus_Finished啦啦啦啦啦啦");			
			setButtonText(0, labelInstall);
			break;
			
		case 5: // 已安装
			// For status 5, DOWNLOAD ads offer to open the app and UPDATE ads keep the upgrade
			// label, matching what handleDownloadClick does for the same case.
			if(adInfo.getAdActionType().equals(AdInfo.c.DOWNLOAD)){
				setButtonText(0, labelOpen);
			}else if(adInfo.getAdActionType().equals(AdInfo.c.UPDATE)){
				setButtonText(0, labelUpgrade);
			}
			break;
			
		case 6: // 需要升级
			setButtonText(0, labelUpgrade);
			break;
			
		case 8: // 可继续下载
			setButtonText(0, labelContinue);
			break;
			
		default: 
			setButtonText(0, "");
			break;
		}
	}
	
	// 按钮点击监听
	private void bindButtonClick(){
		if(holder!=null){
			holder.button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// LAUNCH and browser ads send both doClickWallItemButtonReport and
					// onClickWallItemButton. DOWNLOAD and UPDATE go to the status-based handler,
					// which sends the first report only when a new download is confirmed.
					switch (adInfo.getAdActionType()) { 
					//根据广告信息中的实际动作类型进行拦截操作
					case LAUNCH:
						downloadService.doClickWallItemButtonReport(adInfo);
						reportLaunch();
						break;
						
					case INTERNAL_BROWSER:
						downloadService.doClickWallItemButtonReport(adInfo);
						reportBrowse();
						break;
						
					case EXTERNAL_BROWSER:
						downloadService.doClickWallItemButtonReport(adInfo);
						reportBrowse();
						break;			

					case DOWNLOAD:
						handleDownloadClick(ClickSource.LISTITEM);
						break;
						
					case UPDATE:
						handleDownloadClick(ClickSource.LISTITEM);
						break;
				
					default:
						break;
					}
				}
			});
		}
	}
	
	
	private void reportLaunch(){
		downloadService.onClickWallItemButton(adInfo);
	}
	
	private void reportBrowse(){
		downloadService.onClickWallItemButton(adInfo);
	}
	
	// 根据下载状态处理按钮点击
	private void handleDownloadClick(final ClickSource source){
		// Status is read at click time from appInfo, the latest info from the constructor or a
		// callback; codes 1 (waiting), 2 (downloading), 7 and unlisted codes do nothing.
		int downloadStatus = appInfo.getDownloadStatus();
		
		switch (downloadStatus) {
			case 0: // 未下载
				String message = "";
				// With no network it toasts and returns without a dialog; a network type outside
				// the three cases leaves message empty and the dialog is still shown.
				int typeNet = NetworkUtil.getTypeNet(context);
				switch (typeNet) {
				case NetworkUtil.TYPE_NONE: // 无网络
					Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
					return;
				case NetworkUtil.TYPE_MOBILE: // 移动网络
					message = "当前为移动网络，确定要下载么？";
					break;
				case NetworkUtil.TYPE_WIFI: // WIFI
					message = "当前为WIFI网络，确定要下载么？";
					break;
				}
				
				// 确认后开始下载
				UiHelper.showYesNoAlertDialog(context, 
											  context.getResources().getString(R.string.domob_earn_money), 
											  message, 
											  context.getResources().getString(R.string.find_immediately_download), 
											  context.getResources().getString(R.string.notification_button_canel), 
											  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel passes a null listener, so dismissing the dialog starts nothing.
						if(source.equals(ClickSource.LISTITEM)){
							downloadService.doClickWallItemButtonReport(adInfo);
						}
						// This binder is registered under listenerName before excuteDownload is
						// called, so it is already listed as the listener when the download
						// begins.
						downloadManager.addTask(appInfo, listenerName, DownloadItemBinder.this);
						downloadManager.excuteDownload(appInfo);
					}
				}, 
				null);
				
				break;
				
			case 3: // 暂停
				downloadManager.excuteResume(appInfo);
				break;
				
			case 4: // 下载完成
				downloadManager.excuteInstall(context, appInfo);	
				break;
				
			case 5: // 已安装
				if(adInfo.getAdActionType().equals(AdInfo.c.DOWNLOAD)){
					downloadManager.excuteOpen(context, appInfo);
				}else if(adInfo.getAdActionType().equals(AdInfo.c.UPDATE)){
					// An installed UPDATE ad is downloaded again rather than opened.
					downloadManager.excuteDownload(appInfo);
				}
				break;
				
			case 6: // 需要升级
				downloadManager.excuteDownload(appInfo);	
				break;
				
			case 8: // 可继续下载
				downloadManager.excuteResume(appInfo);
				break;
				
			default: 

				break;
		}
	}

	private void logPointsEvent(String content){
		new LogManager(context).logEvent(4, content, null);
	}
	
	private ViewHolder bindViewHolder(View view) {
		
		Object object = view.getTag();
		// A tag already on the view means it was bound before, so its holder is reused without
		// repeating the lookups. The money text, typeface and padding are set only on first
		// creation, so a reused view keeps the points value shown then.
		if(object!=null) holder = (ViewHolder) object;
		else{
			holder = new ViewHolder();
			holder.logo = (ImageView) view.findViewById(R.id.lsit_logo);
			holder.name = (TextView) view.findViewById(R.id.list_name);
			holder.describe = (TextView) view.findViewById(R.id.list_describe);
			holder.describeMore = (TextView) view.findViewById(R.id.list_describe_m);
			holder.money = (TextView) view.findViewById(R.id.u_list_money);
			holder.money.setTypeface(MappManager.getInstance().fontLowvetica);
			// Negative top padding of 6 dp, converted to pixels for the current screen.
			holder.money.setPadding(0, -UiHelper.dpToPx(context.getResources(), 6), 0, 0);
			holder.money.setText(String.valueOf(actionPoints));
			holder.button = (RelativeLayout) view.findViewById(R.id.dm_rl_dowmload);
			holder.des = (TextView)  view.findViewById(R.id.dm_des);
			view.setTag(holder);
		}
		return holder;
	}

	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	private class ViewHolder{
		ImageView logo;
		TextView name;
		TextView describe;
		TextView describeMore;
		TextView money;
		RelativeLayout button;
		TextView des;
	}

	/*下载状态变动回调方法，通知下载进展等*/
	
	@Override
	public void onDownloadCancel(DownloadAppInfo downloadAppInfo) {
		// Every callback follows this pattern: replace appInfo with the delivered info and forward
		// the matching event; no view is touched here.
		appInfo = downloadAppInfo;
		notifyStatus(DownloadEvent.DOWNLOADCANCEL);
	}

	@Override
	public void onDownloadFailed(DownloadAppInfo downloadAppInfo) {
		appInfo = downloadAppInfo;
		notifyStatus(DownloadEvent.DOWNLOADFAILED);
	}

	@Override
	public void onDownloadPause(DownloadAppInfo downloadAppInfo) {
		appInfo = downloadAppInfo;
		notifyStatus(DownloadEvent.DOWNLOADPAUSE);
	}

	@Override
	public void onDownloadResume(DownloadAppInfo downloadAppInfo) {
		appInfo = downloadAppInfo;
		notifyStatus(DownloadEvent.DOWNLOADRESUME);
	}

	@Override
	public void onDownloadStart(DownloadAppInfo downloadAppInfo) {
		appInfo = downloadAppInfo;
		notifyStatus(DownloadEvent.DOWNLOADSTART);
	}

	@Override
	public void onDownloadSuccess(DownloadAppInfo downloadAppInfo) {
		appInfo = downloadAppInfo;
		notifyStatus(DownloadEvent.DOWNLOADSUCCESS);
	}

	@Override
	public void onDownloadWaiting(DownloadAppInfo downloadAppInfo) {
		appInfo = downloadAppInfo;
		notifyStatus(DownloadEvent.DOWNLOADWAITING);
	}

	@Override
	public void onInstallSuccess(DownloadAppInfo downloadAppInfo) {
		appInfo = downloadAppInfo;
		notifyStatus(DownloadEvent.INSTALLSUCCESS);
	}

	@Override
	public void onProgressChange(DownloadAppInfo downloadAppInfo) {
		appInfo = downloadAppInfo;
		notifyStatus(DownloadEvent.PROGRESSCHANGE);
	}

	@Override
	public void onUninstallSuccess(DownloadAppInfo downloadAppInfo) {
		appInfo = downloadAppInfo;
		notifyStatus(DownloadEvent.UNINSTALLSUCCESS);
	}
	
	/**
	 * Static, so it needs no binder. Long.parseLong throws NumberFormatException if the ad id is
	 * not a decimal long.
	 */
	public static DownloadAppInfo buildDownLoadAppInfo(AdInfo mAdInfo) {
		DownloadAppInfo appInfo = new DownloadAppInfo();
		appInfo.setSid(mAdInfo.getSearchId());
		appInfo.setAppId(Long.parseLong(mAdInfo.getAdId()));
		appInfo.setAppName(mAdInfo.getAdName());
		appInfo.setAppSize(mAdInfo.getAdSize());
		appInfo.setDownloadUrl(mAdInfo.getAdDownloadURL());
		appInfo.setPkgName(mAdInfo.getAdPackageName());
		appInfo.setLogoUrl(mAdInfo.getAdLogoURL());
		appInfo.setVersionCode(mAdInfo.getAdVersionCode());
		appInfo.setVersionName(mAdInfo.getAdVersionName());
		appInfo.setTr(mAdInfo.getAdTracker());
		return appInfo;
	}
	
	/**
	 * Called on whatever thread delivers the AppDownloadListener callback, since notifyStatus runs
	 * directly inside each callback.
	 */
	public interface StatusListener{
		void onAppItemDownloadStatusChanged(DownloadEvent status);
	}
	
	private void notifyStatus(DownloadEvent status){
		if(listener!=null){
			listener.onAppItemDownloadStatusChanged(status);
		}
	}
	
	/**
	 * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
	 * the binder, and addPoints results are handled there. msg.obj is read as a Long total only on
	 * RESULT_OK; other listed results show an error toast, and unlisted ones show nothing.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UserAttributeManager.MSG_POINTS: // 加积分结果
				switch(msg.arg1){
					case UserAttributeManager.RESULT_OK: // 成功
						long currentActionPoints = (Long)msg.obj;
						Toast.makeText(context, "加积分成功!可用积分"+currentActionPoints, Toast.LENGTH_SHORT).show();
					break;
					case UserAttributeManager.RESULT_EXCEPTION: // 属性错误
						Toast.makeText(context, R.string.usercenter_error_attribute, Toast.LENGTH_SHORT).show();
						break;
					case UserAttributeManager.RESULT_SPECIAL_ERROR: // 数据错误
						Toast.makeText(context, R.string.usercenter_error_data, Toast.LENGTH_SHORT).show();
						break;
					case UserAttributeManager.RESULT_FAILED: // 网络错误
						Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
						break;
				}
				break;
		}
			super.handleMessage(msg);
		}
		
		
	};
	
}
