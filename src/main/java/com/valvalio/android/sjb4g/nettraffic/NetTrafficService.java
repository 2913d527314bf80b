/*
 * Runs a sticky background service that keeps traffic counting running, shows a foreground
 * notification with this month's usage, and turns traffic events into user prompts. onCreate
 * builds the network monitor and the shared NetTrafficManager and links them. It then registers a
 * broadcast receiver and an SMS content observer, starts the notification refresh loop and sets up
 * the float window. Clients reach the manager and monitor through TrafficBinder, while start
 * intents and broadcasts are routed through handleIntent and the receiver's handleAction.
 * releaseResources stops the manager, the refresh loop and the registrations.
 */
package com.valvalio.android.sjb4g.nettraffic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.valvalio.android.sjb4g.R;
import com.valvalio.android.sjb4g.SplashActivity;
import com.valvalio.android.sjb4g.ui.FloatWindowManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.MappManager;
import unnamed.Logger2;
import unnamed.SimInfoHolder;
import unnamed.ToolsUtils;
import unnamed.AppPreferences;

public class NetTrafficService extends Service {
	private static final String logTag = "NetTrafficService";
	private static final long refreshIntervalMillis = 120000L;/* 通知条更新间隔 2min */
	public static final String actionChangeNotification = "action_sjb_changenotification";/* 通知条是否显示 */
	public static final String actionUserSettingChange = "action_sjb_usersettingchange";/* 用户设置改变 */
	public static final String showNotificationUpdateUi = "com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI";
	public static final String actionSendMessageSettingChange = "action_sendmessage_settingchange";/* 发信息设置改变 */
	public static final String actionSendMessage = "action_sendmessage";
	public static final String actionSendMessageFirst = "action_sendmessage_first";
	public static final String actionSaveNow = "action_savenow";// 立即保存流量数据
	public final static String actionFloatWindowChange = "action_float_window_change";//浮动窗口设置改变
	private static final int notificationId = 0;// 通知id
	/**
	 * Message codes for messageHandler: a refresh message repaints the notification and
	 * reschedules itself, and a cancel message ends that loop and removes the notification.
	 */
	private static final int messageRefresh = 1;
	private static final int messageCancel = 2;
	private SmsObserver smsObserver;
	private Notification notification;
	private NotificationManager notificationManager;
	private TrafficBinder binder;
	private AppPreferences userConfig;
	private FloatWindowManager floatWindowManager;
	private NetTrafficManager trafficManager;
	/**
	 * Package-private and read by TrafficBinder for connection type, roaming and free-time
	 * queries.
	 */
	NetworkStateMonitor networkMonitor;

	/**
	 * Callbacks that NetTrafficManager receives through setTrafficActionListener in onCreate; the
	 * service's implementation below maps each one to a TrafficPrompts call or a usage query.
	 */
	public interface TrafficActionListener {
		void OnExtraDayUsed();

		void OnExtraMonthUsed();

		void OnExtraAppUsed(NetTrafficRecord.AppTraffic app);

		void OnEndOfMonth();

		void OnExtraMonthExcess();

		void OnHighSpeed();
		
		void OnExtraMonthRefillUsed();
	}

	/**
	 * Returned from onBind; every method delegates straight to trafficManager or networkMonitor.
	 * releaseResources sets binder to null, so getBinder returns null after release.
	 */
	public class TrafficBinder extends Binder {
		public List<NetTrafficRecord.AppTraffic> getAppTraffics() {
			return trafficManager.getAppTraffics();
		}

		public List<NetTrafficRecord.AppTraffic> getAppTrafficsForDay() {
			return trafficManager.getAppTrafficsForDay();
		}
		
		/**
		 * Shorthand that passes traffic type 0, the same type updateNotification uses for today's
		 * usage.
		 */
		public long getTrafficUsedToday(int simno) {
			return trafficManager.getTrafficUsedToday(simno, 0);
		}

		public long getTrafficUsedToday(int simno,int trafficType) {
			return trafficManager.getTrafficUsedToday(simno,trafficType);
		}

		public long getTrafficUsedThisMonth(int simno) {
			return trafficManager.getTrafficUsedThisMonth(simno, 0);
		}

		public long getTrafficUsedThisMonth(int simno,int trafficType) {
			return trafficManager.getTrafficUsedThisMonth(simno,trafficType);
		}

		public long getTotalThisMonth(int simno) {
			return trafficManager.getTotalThisMonth(simno);
		}

		public boolean setPromptForApp(int appid, long limit, int simno) {
			return trafficManager.setPromptForApp(appid, limit, simno);
		}

		public void refreshUserConfig() {
			trafficManager.refreshUserConfig();
		}

		public void refreshNotification() {
			updateNotification();
		}

		public int getConnectionType() {
			return networkMonitor.getConnectionType();
		}

		public long getNetworkSpace() {
			return trafficManager.getNetworkSpace();
		}

		public boolean isOnProvinceRoaming() {
			return networkMonitor.isOnProvinceRoaming();
		}

		public boolean isOnRoaming() {
			return networkMonitor.isOperatorRoaming();
		}

		public boolean isOnFreeTime() {
			return networkMonitor.isOnFreeTime();
		}

		public ArrayList<NetTrafficRecord.PackageUsage> getAllPackageUsedData() {
			return trafficManager.getPackageUsedTraffics();
		}

		public void resetData() {
			trafficManager.reset();
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public TrafficBinder getBinder() {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		networkMonitor = new NetworkStateMonitor(this.getApplicationContext());
		trafficManager = NetTrafficManager.getInstance(this);
		// The manager is started before the binder and listener exist, and the monitor is linked
		// to it only once both objects are built.
		trafficManager.start();
		binder = new TrafficBinder();
		networkMonitor.setNetTrafficManager(trafficManager);
		userConfig = AppPreferences.getInstance(this);
		registerActionReceiver();
		smsObserver = new SmsObserver(new Handler(), this);
		// The true flag also reports changes under child URIs of the SMS provider, not just the
		// root.
		getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
		// The refresh message is queued on this thread's looper, so updateNotification runs only
		// after onCreate returns, when binder and the listener are already set.
		startNotificationRefresh();
		trafficManager.setTrafficActionListener(trafficListener);
		initFloatWindow();
		// Only "1" enables the SMS auto-correct alarm; any other stored value leaves it
		// unscheduled.
		if ("1".equals(userConfig.readUserFlowAutoCorrectStatus())) {
			SendSmsReceiver.scheduleAlarm(this);
		}
	}

	/**
	 * Only senders holding SmsCheckManager.INCOMING_SMS_PERMISSION can deliver to this receiver.
	 * The incoming-SMS action is added only if the CARRIER_SMS_NOTIFY switch is on at creation, so
	 * changing that switch later has no effect here.
	 */
	private void registerActionReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Intent.ACTION_SHUTDOWN);
		mFilter.addAction(showNotificationUpdateUi);
		mFilter.addAction(Intent.ACTION_TIME_TICK);
		if (true == userConfig.readFunctionSwitch("CARRIER_SMS_NOTIFY")) {
			mFilter.addAction("action_broadcast_incoming_sms");
		}
		registerReceiver(actionReceiver, mFilter, SmsCheckManager.INCOMING_SMS_PERMISSION, null);
	}

	private void startNotificationRefresh() {
		
		if ("1".equals(userConfig.readOpenNotifiBarStatus())) {
			messageHandler.sendEmptyMessage(messageRefresh); // 通知条显示
		} else
			messageHandler.sendEmptyMessage(messageCancel); // 通知条不显示
	}

	@Override
	public void onDestroy() {
		releaseResources();
		Logger2.debug(logTag, "onDestroy()");
		super.onDestroy();
	}

	/**
	 * Called from onDestroy and also from the shutdown broadcast.
	 */
	private void releaseResources() {
		Logger2.debug(logTag, "on release");
		trafficManager.stop();
		// Drops the pending refresh so the loop stops repainting after the manager has stopped.
		messageHandler.removeMessages(messageRefresh);
		unregisterReceiver(actionReceiver);
		networkMonitor.clear();
		getContentResolver().unregisterContentObserver(smsObserver);
		binder = null;
		AlarmWakeLock.releaseWakeLock();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		handleIntent(intent);
		return START_STICKY;  /* 返回START_STICKY，当Service因内存不足而被系统kill后，一段时间后内存再次空闲时， 
		  * 系统将会尝试重新创建此Service，一旦创建成功后将回调onStartCommand方法， * 
		  * 但其中的Intent将是null，除非有挂起的Intent，如pendingintent */
	}

	/**
	 * Unknown or null actions do nothing. Both SMS-correction branches reschedule the alarm and
	 * then release the AlarmWakeLock wake lock.
	 */
	private void handleIntent(Intent intent) {
		if (null != intent) {
			String action = intent.getAction();
			if (actionChangeNotification.equals(action)) { // 改变通知条状态
				startNotificationRefresh();

			} else if ((showNotificationUpdateUi).equals(action)) { // 刷新状态栏流量状况
				trafficManager.refreshLocalRecord();
			} else if (actionSaveNow.equals(action)) {// 立即保存
				trafficManager.saveNow();
			} else if (actionFloatWindowChange.equals(action)) {//改变悬浮
				refreshFloatWindow();
			} else if (SendSmsReceiver.actionUserConfigChangeCorrect.equals(action)) {// 短信主动校准功能 修改
				Logger2.debug(logTag, "setting change");
				SendSmsReceiver.scheduleAlarm(this);
				AlarmWakeLock.releaseWakeLock();
			} else if (SendSmsReceiver.actionSendMessage.equals(action)) {// 短信主动校准功能 发送短信
				MappManager.getInstance().checkData(this, null);// 查询本月流量
				SendSmsReceiver.scheduleAlarm(this);
				AlarmWakeLock.releaseWakeLock();
			} else if (NetTrafficService.actionUserSettingChange.equals(action)) {
				trafficManager.refreshUserConfig();
			}
		}
	}

	/**
	 * Created without an explicit looper, so it is bound to the thread that builds the service and
	 * handles messages there.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case messageRefresh:
				updateNotification();
				messageHandler.sendEmptyMessageDelayed(messageRefresh,refreshIntervalMillis);
				break;
			case messageCancel:
				messageHandler.removeMessages(messageRefresh);
				// notification stays null until a SIM has been initialized and shown once, and
				// notificationManager is set at the same moment, so this guard also prevents a
				// null manager.
				if (notification != null) {
					stopForeground(true);
					notificationManager.cancel(notificationId);
				}
				break;
			default:
				break;
			}
		}

	};
	private TrafficActionListener trafficListener = new NetTrafficService.TrafficActionListener() {
		@Override
		public void OnExtraDayUsed() {
			Logger2.debug(logTag, "OnExtraDayUsed");
			TrafficPrompts.onExtraDayUsed(NetTrafficService.this);
		}

		@Override
		public void OnExtraMonthUsed() {
			Logger2.debug(logTag, "OnExtraMonthUsed");
			TrafficPrompts.onExtraMonthUsed(NetTrafficService.this);
		}

		@Override
		public void OnExtraAppUsed(NetTrafficRecord.AppTraffic app) {
			Logger2.debug(logTag, "OnExtraAppUsed " + app.packageName);
			TrafficPrompts.onExtraAppUsed(NetTrafficService.this, app);
		}

		@Override
		public void OnEndOfMonth() {
			int simno = AppPreferences.getInstance(NetTrafficService.this).getCurrentSim();
			// Remaining bytes are converted to MB with two decimals; for example, a 524288000
			// total with 419430400 used gives 104857600 / 1048576 = 100.00. It goes negative when
			// usage exceeds the plan.
			float balance = ToolsUtils.getFloatFormate(((float) (binder.getTotalThisMonth(simno) - binder.getTrafficUsedThisMonth(simno))) / 1048576,2);// 流量剩余信息
			TrafficPrompts.onEndOfMonth(NetTrafficService.this,balance);
		}

		@Override
		public void OnExtraMonthExcess() {
			Logger2.debug(logTag, "OnExtraMonthExcess");
			// Passes the plan size, not the overrun, in MB; for example, 1073741824 bytes gives
			// 1024.0.
			float limitMessage = (float)(trafficManager.getTotalThisMonth(userConfig.getCurrentSim()) * 1.0) / 1024/1024;
			TrafficPrompts.onExtraMonthExcess(NetTrafficService.this,limitMessage);
		}

		@Override
		public void OnHighSpeed() {
			Logger2.debug(logTag, "OnHighSpeed");
			// The monthly usage query runs only when the user is bound and data correction is
			// supported; otherwise high speed is ignored.
			if (MappManager.isUserBind(NetTrafficService.this)&&MappManager.supportCorrectData) {
				MappManager.getInstance().checkData(NetTrafficService.this,null);// 查询本月流量
			}
		}

		@Override
		public void OnExtraMonthRefillUsed() {
			Logger2.debug(logTag, "OnExtraMonthRefillUsed");
			TrafficPrompts.onReachAutoOrder(NetTrafficService.this);
		}
	};

	/**
	 * 判断开关值是否为"1"
	 */
	public static boolean getSwitch(String str) {
		// str must be non-null because equals is called on it; only the exact string "1" yields
		// true.
		return str.equals("1") ? true : false;
	}

	/**
	 * 初始化浮动窗口
	 */
	private void initFloatWindow() {
		// The manager instance is fetched once and kept, so later refreshFloatWindow calls from
		// handleIntent reuse it.
		if (floatWindowManager == null) {
			floatWindowManager = FloatWindowManager.getInstance(this);
		}
		refreshFloatWindow();
	}

	/**
	 * 刷新浮动窗口
	 */
	private void refreshFloatWindow() {
		// The outer switch decides whether the traffic panel exists at all; the inner one picks
		// desktop-only or everywhere display.
		if (getSwitch(userConfig.readUserDropzoneStatus())) {
			floatWindowManager.addFloatWindow("FloatWindowTrafficPanel");
			if (getSwitch(userConfig.readUserDropzoneDesktopStatus())) {
				floatWindowManager.showOnlyOnDesktop("FloatWindowTrafficPanel");
			} else {
				floatWindowManager.showEveryWhere("FloatWindowTrafficPanel");
			}
		} else
			floatWindowManager.removeFloatWindow("FloatWindowTrafficPanel");
	}

	/**
	 * Does nothing until the current SIM's IMSI is initialized. The first call builds the
	 * notification and its RemoteViews; later calls reuse notification.contentView and only
	 * rewrite the texts, progress and top-app line.
	 */
	private void updateNotification() {
		String imsi = SimInfoHolder.getInstance(this).imsis[userConfig.getCurrentSim()];
		if (userConfig.isSimInit(imsi)) {
			RemoteViews view = null;
			if (notification == null) {
				notification = new Notification();
				notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				view = new RemoteViews(getPackageName(), R.layout.notice);
				notification.icon = R.drawable.icon_notification;
				// FLAG_NO_CLEAR keeps the user from clearing the notification from the status bar.
				notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_INSISTENT;
				Intent intent = new Intent(this, SplashActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens
				// SplashActivity as a launcher entry.
				PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
				view.setImageViewResource(R.id.image,R.drawable.icon_notification);
				view.setTextViewText(R.id.textUp,getResources().getString(R.string.app_name)+ "正在保护您手机流量安全");
				notification.contentIntent = mPendingIntent;
			} else {
				view = notification.contentView;
			}
			int currentSim = userConfig.getCurrentSim();
			long totalThisMonth = trafficManager.getTotalThisMonth(currentSim);
			// A zero total means no plan is configured; the check also prevents division by zero
			// in the percent below.
			if (0L == totalThisMonth) { // 判断本月套餐是否存在
				view.setTextViewText(R.id.textDown, "设置流量套餐");

			} else {
				long usedThisMonth = binder.getTrafficUsedThisMonth(currentSim);
				long totalLeft = totalThisMonth - usedThisMonth;// shengyu
				// The percentage is computed in long before the cast; for example, 314572800 used
				// of 1048576000 total gives 30. Usage above the plan yields values over 100.
				int percent = (int) ((usedThisMonth * 100) / totalThisMonth);
				view.setInt(R.id.probar_down, "setProgress", percent);// 设置主进度
				view.setInt(R.id.probar_down, "setSecondaryProgress", 0);// 设置次进度
				long usedToday = trafficManager.getTrafficUsedToday(currentSim, 0);// 本日使用流量
				// A negative remainder means the plan is exceeded, so the overrun is negated to
				// display a positive amount.
				if (totalLeft < 0) {

					view.setTextViewText(R.id.textDown,"今日已用" + NetTrafficUtils.getTrafficShowMessage(usedToday)+ ",本月超"+ NetTrafficUtils.getTrafficShowMessage(-totalLeft));

				} else {

					view.setTextViewText(R.id.textDown,"今日已用" + NetTrafficUtils.getTrafficShowMessage(usedToday)
					 								   + ",本月剩余"+ NetTrafficUtils.getTrafficShowMessage(totalLeft));

				}

			}

			List<NetTrafficRecord.AppTraffic> appTraffics = binder.getAppTraffics();
			currentSim = userConfig.getCurrentSim();// 获取当前使用的sim卡
			if (appTraffics == null || appTraffics.size() == 0) {
				view.setViewVisibility(R.id.textThird, View.GONE);
			} else {
				// A linear scan keeps the app with the largest mobile up plus down traffic for the
				// current SIM; on ties the earlier entry wins.
				NetTrafficRecord.AppTraffic sorted = null;
				int total = appTraffics.size();
				for (int i = 0; i < total; i++) {
					NetTrafficRecord.AppTraffic app = appTraffics.get(i);
					if (sorted == null) {
						sorted = app;
					} else {
						if ((sorted.mobileRecord.up_flow[currentSim] + sorted.mobileRecord.down_flow[currentSim]) 
							< (app.mobileRecord.up_flow[currentSim] + app.mobileRecord.down_flow[currentSim])) {
						    sorted = app;
						}
					}
				}
				long appused = sorted.mobileRecord.up_flow[currentSim]+ sorted.mobileRecord.down_flow[currentSim];// 应用使用流量
				if (appused != 0) {
					view.setViewVisibility(R.id.textThird, View.VISIBLE);
					String displayStr = null;
					// Unit selection example: 500 shows as "500 Byte", 2048 as "2.00 KB", and
					// 3145728 as "3.00 MB".
					if (1024 > appused) {
						displayStr = String.format("%s %d Byte",getResources().getString(R.string.app_flow_title),appused);// 单位：byte
					} else if (1024 * 1024 > appused) {
						displayStr = String.format("%s %.2f KB",getResources().getString(R.string.app_flow_title),appused * 1.0 / 1024);// 单位：KB
					} else {
						displayStr = String.format("%s %.2f MB",getResources().getString(R.string.app_flow_title),appused * 1.0 / (1024 * 1024));// 单位：MB
					}
					PackageManager packageManager = getPackageManager();
					// The label comes from PackageManager; if the package is no longer installed,
					// the exception path hides the line instead.
					try {
						view.setTextViewText(R.id.textThird,"本月消耗最高："								
								+ packageManager.getApplicationInfo(sorted.packageName, PackageManager.GET_ACTIVITIES)
								  .loadLabel(packageManager)
								  + "  " + displayStr);
					} catch (PackageManager.NameNotFoundException e) {
						Logger2.printThrowable(e);
						view.setViewVisibility(R.id.textThird, View.GONE);
					}
				} else {
					view.setViewVisibility(R.id.textThird, View.GONE);
				}
			}
			notification.contentView = view;
			notificationManager.notify(notificationId, notification);
			// Each repaint also re-posts the service as foreground with the same notification
			// object.
			startForeground(notificationId, notification);
		}

	}

	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without an action are dropped before dispatch.
			if (null == intent || null == intent.getAction()) {
				return;
			}
			handleAction(context, intent);

		}

		private void handleAction(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SHUTDOWN.equals(action)) {
				releaseResources();
				Logger2.debug(logTag, "device is shutdown");
			} else if (showNotificationUpdateUi.equals(action)) {
				// Clearing this flag lets the month-excess prompt fire again. The user config and
				// local records are then reloaded, and the notification is repainted only while
				// the bar is enabled.
				userConfig.setISPROMPTMONTHEXCESS(false);
				trafficManager.refreshUserConfig();
				trafficManager.refreshLocalRecord();
				if("1".equals(userConfig.readOpenNotifiBarStatus())){
                                    updateNotification();
                                 }
			} else if (Intent.ACTION_TIME_TICK.equals(action)) {
				// The system sends this tick every minute, so this is the periodic point where the
				// manager checks for a date change and saves data.
				trafficManager.checkDateAndSaveData();
			} else if ("action_broadcast_incoming_sms".equalsIgnoreCase(action)) {
				String sms = intent.getStringExtra("intent_data_sms");
				// A missing time extra defaults to 0; the SMS text and address may be null if
				// absent.
				long time = intent.getLongExtra("intent_data_time",0);
				String address = intent.getStringExtra("intent_data_address");
				TrafficPrompts.onSmsNotifyIncoming(NetTrafficService.this,sms,time,address);
			}
		}
	};

}
