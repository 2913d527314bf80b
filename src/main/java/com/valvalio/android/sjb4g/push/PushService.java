/*
 * Android service that owns a PushClient. onStartCommand starts the client with the best identity
 * known for the current SIM, and a connectivity receiver stops it when the network drops and
 * restarts it when the network returns, if the notification-bar setting is enabled. As the
 * PushCallback, it saves the uid returned by a bind so that later starts connect with it, and
 * turns pushed messages into database rows and status-bar notifications. onNewMessage returns the
 * code that the client sends back as acknowledgement.
 */
package com.valvalio.android.sjb4g.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.valvalio.android.sjb4g.MainActivity;
import com.valvalio.android.sjb4g.R;
import com.valvalio.android.sjb4g.db.DBUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;

import unnamed.ActionLink;
import unnamed.AnnouncementMessage;
import unnamed.AppPreferences;
import unnamed.Logger2;
import unnamed.MappManager;
import unnamed.MessageBase;
import unnamed.NoticeItem;
import unnamed.PushSettings;
import unnamed.SimInfoHolder;
import unnamed.ToolsUtils;

public class PushService extends Service implements PushCallback {
	private final String tag = this.getClass().getName();

	private PushClient pushClient;
	private AppPreferences prefs;

	/**
	 * True between a start and the next stop, so repeated start commands or connectivity events do
	 * not start the client again.
	 */
	private boolean pushStarted = false;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		// Connectivity changes drive stopPushClient and startPushClient through
		// connectivityReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		registerReceiver(connectivityReceiver, filter);

		prefs = AppPreferences.getInstance(this);
		pushClient = new PushClient();
		// The address is read from MappManager once here; PushClient follows later changes itself.
		pushClient.setAddress(MappManager.pushAddress, MappManager.pushPort);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		Logger2.debug(tag, "call onDestroy()");

		unregisterReceiver(connectivityReceiver);
		stopPushClient();

		Logger2.debug(tag, "onDestroy() called");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger2.debug(tag, "call onStartCommand(...)");
		startPushClient();
		Logger2.debug(tag, "onStartCommand() called");
		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand and starts the client again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// The service is started, not bound.
		return null;
	}

	/**
	 * synchronized so that two callers cannot both pass the pushStarted check. The identity is
	 * chosen in order: a push id saved for the current SIM's IMSI (sent with no device info), else
	 * the stored MDN, else the IMSI itself, the last two both sent with device info.
	 */
	private synchronized void startPushClient() {
		Logger2.debug(tag, "call startPushClient()");

		try {
			if (!pushStarted) {
				int simId = prefs.getCurrentSim();
				// The selected SIM's IMSI keys the stored push id and MDN; an out-of-range SIM
				// index lands in the catch and leaves pushStarted false.
				String imsi = SimInfoHolder.getInstance(this).imsis[simId];

				String pushId = prefs.readPushId(imsi);
				String appId = getPackageName();

				if (null != pushId && pushId.length() > 0) {
					// connect with the saved push id
					pushClient.start(pushId, PushClient.TYPE_PUSH_ID, appId,
							null, PushService.this);
				} else {
					String mdn = prefs.getUserMDN(imsi);
					HashMap<String, String> infos = new HashMap<String, String>();
					collectDeviceInfo(imsi, infos);
					if (null != mdn && mdn.length() > 0) {
						// first bind by MDN
						pushClient.start(mdn, PushClient.TYPE_MDN, appId,
								infos, PushService.this);
					} else {
						// first bind by IMSI
						pushClient.start(imsi, PushClient.TYPE_IMSI, appId,
								infos, PushService.this);
					}
				}
				// start() only spawns the connect thread, so this means started, not connected.
				pushStarted = true;
				Logger2.debug(tag, "push client running...");
			}
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}

		Logger2.debug(tag, "startPushClient() called");
	}

	@SuppressWarnings("rawtypes")
	private void collectDeviceInfo(String imsi, HashMap<String, String> infos) {
		try {
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				try {
					field.setAccessible(true);
					infos.put(field.getName(), field.get(null).toString());
					Logger2.debug(tag,
							field.getName() + " : " + field.get(null));
				} catch (Exception e) {
					Logger2.printThrowable(e);
				}
			}

			int[] screenSize = prefs.getScreenWidthAndHeight(null);
			String screenInfo = String.format("%dx%d", screenSize[0],
					screenSize[1]);
			infos.put("Screen", screenInfo);

			String operatorCode = prefs.readSimOperatorCode(imsi);
			infos.put("Operator", operatorCode);

			String provinceCode = prefs.readSimProvinceCode(imsi);
			infos.put("Province", provinceCode);

		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
	}

	private void stopPushClient() {
		Logger2.debug(tag, "call stopPushClient()");

		// Clearing pushStarted lets the next connectivity event or start command restart the
		// client.
		pushClient.stop();

		pushStarted = false;

		Logger2.debug(tag, "push client stoped");
		Logger2.debug(tag, "stopPushClient() called");
	}

	@Override
	public void onPushBind(String uid) {
		Logger2.debug(tag, String.format("onPushBind(\"%s\")", uid));

		if (!TextUtils.isEmpty(uid)) {
			int simId = prefs.getCurrentSim();
			String imsi = SimInfoHolder.getInstance(this).imsis[simId];
			prefs.savePushId(imsi, uid);
			Logger2.debug(tag, String.format("uid:\"%s\" saved", uid));
		}

		Logger2.debug(tag, "onPushBind() called");
	}

	@Override
	public int onNewMessage(MessageBase message) {
		Logger2.debug(tag, String.format("onNewMessage(message=\"%s\")",
				message));

		int status = 0;

		try {

			int type = message.getType();
			Logger2.debug(tag, String.format("messageType=%d", type));

			if (PushConstants.STATUS_ONE == type) {

				NoticeItem commonMessage = (NoticeItem) message;

				PushSettings pushMsg = new PushSettings();

				// Type 1: title goes into linkUrl, content into iconUrl and href into channel; the
				// notification shows linkUrl as ticker and title and iconUrl as its text.
				pushMsg.displayType = Integer
						.valueOf(commonMessage.getMessageid());
				pushMsg.retryCount = commonMessage.getType();
				pushMsg.linkUrl = commonMessage.getTitle();
				pushMsg.iconUrl = commonMessage.getContent();
				pushMsg.channel = commonMessage.getHref();

				DBUtils.insertPushMessage(this, pushMsg);
				Logger2.debug(tag,
						String.format("common message %s saved",
								pushMsg.displayType));

				showNotifications(this, R.drawable.ic_launcher, pushMsg.linkUrl, pushMsg.linkUrl, pushMsg.iconUrl);

			} else if (2 == type) {

				AnnouncementMessage richMessage = (AnnouncementMessage) message;

				PushSettings pushMsg = new PushSettings();

				pushMsg.displayType = Integer
						.valueOf(richMessage.getMessageid());
				pushMsg.retryCount = richMessage.getType();
				pushMsg.linkUrl = richMessage.getTitle();
				pushMsg.iconUrl = richMessage.getContent();

				String url = richMessage.getDownloadUrl();
				pushMsg.actionName = url;

				// 本地存储路径设置
				if (-1 != url.indexOf("http://") && -1 != url.indexOf("zip")) {
					// When no SD path is returned, the root falls back to the external cache dir
					// and then to the internal cache dir.
					String root = ToolsUtils.getSDPath();
					if (root == null) {
						File dir = this.getExternalCacheDir();
						root = (dir != null ? dir : this.getCacheDir()).toString();
					}
					String path = String.format("%s" + PushConstants.PUSH_DIR
							+ "%s", root,
							url.substring(
									url.indexOf("http://")
											+ "http://".length(),
									url.lastIndexOf("/")));
					Logger2.debug(tag, String.format("path=\"%s\"", path));
					File file = new File(path);
					// The folder is recorded and created only if its canonical path stays under
					// root + PUSH_DIR; a url whose segments resolve elsewhere, such as with ..,
					// leaves message unset.
					if (isInsideFolder(new File(root + PushConstants.PUSH_DIR), file)) {
						pushMsg.message = path;
						if (!file.exists()) {
							file.mkdirs();
						}
					}
				}

				DBUtils.insertPushMessage(this, pushMsg);
				Logger2.debug(tag,
						String.format("rich message %s saved",
								pushMsg.displayType));

				showNotifications(this, R.drawable.ic_launcher, pushMsg.linkUrl, pushMsg.linkUrl, pushMsg.iconUrl);

			} else if (3 == type) {

				ActionLink actionMessage = (ActionLink) message;

				PushSettings pushMsg = new PushSettings();

				pushMsg.displayType = Integer
						.valueOf(actionMessage.getMessageid());
				pushMsg.retryCount = actionMessage.getType();
				// Type 3: the action code is kept in maxCount and the param map in extras.
				pushMsg.maxCount = actionMessage.getAction();
				pushMsg.channel = actionMessage.getHref();
				pushMsg.extras = actionMessage.getParam();

				// The row is stored only if the visiable parameter parses as true; a null param
				// map throws here, and the method returns -1.
				if (true == Boolean.parseBoolean(pushMsg.extras.get("visiable"))) {

					DBUtils.insertPushMessage(this, pushMsg);
					Logger2.debug(tag,String.format("action message %s saved", pushMsg.displayType));
				}

				// A notification is shown only for action 1 with a non-empty notify parameter,
				// which becomes its text.
				if (PushConstants.STATUS_ONE == pushMsg.maxCount) {
					String msg = pushMsg.extras.get("notify");
					if (!TextUtils.isEmpty(msg)) {
						showNotifications(this, R.drawable.ic_launcher, pushMsg.linkUrl, pushMsg.linkUrl, msg);
					}
				}
			} else {
				// Unknown types are not stored and are acknowledged with -1.
				status = -1;
			}

		} catch (Exception e) {
			Logger2.printThrowable(e);
			status = -1;
		}

		Logger2.debug(tag, String.format("onNewMessage(...)=%d", status));
		return status;
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The
	 * separator is appended before the prefix test, so that a base of /x/push does not accept
	 * /x/pushed.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath)
				|| targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	/**
	 * Posts a status-bar notification that opens MainActivity on its message page with title and
	 * message extras, then broadcasts an action so the UI can update. Every call uses the same
	 * notification id, so each new message replaces the previous one, and FLAG_CANCEL_CURRENT
	 * likewise replaces the earlier PendingIntent so that its extras are the newest.
	 */
	public void showNotifications(Context con, int icon, String tickertext, String title, String content) {
		NotificationManager nm = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notification = new Notification(icon, tickertext, System.currentTimeMillis());
		// DEFAULT_ALL turns on the default sound, vibration and lights.
		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL; // 在通知栏上点击此通知后自动清除此通知
		
		Intent intent = new Intent(con, MainActivity.class);
		intent.putExtra("intent_name_startpage", "MessageFragment");
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(2);
		intent.putExtra("title", title);
		intent.putExtra("message", content);
		
		PendingIntent pt = PendingIntent.getActivity(con, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(con, title, content, pt);

		nm.notify(R.layout.fragment_message, notification);
		
		//更新广播
		   Intent intentt = new Intent();
		   intentt.setAction("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI");
		   con.sendBroadcast(intentt);
	}

	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores any intent other than a connectivity change.
			if (null == intent
					|| false == ConnectivityManager.CONNECTIVITY_ACTION
							.equals(intent.getAction())) {
				return;
			}

			// A missing EXTRA_NO_CONNECTIVITY counts as connected.
			boolean isConnected = !intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

			Logger2.debug(
					tag,
					"CONNECTIVITY_ACTION: "
							+ String.format(
									"state changed to %s",
									(true == isConnected ? "connected"
											: "not-connected")));

			// Reconnecting requires the notification-bar setting to equal ENABLED_FLAG, while
			// losing the network stops the client whatever the setting.
			if (isConnected) {
				if (PushConstants.ENABLED_FLAG.equals(prefs
						.readOpenNotifiBarStatus())) {
					startPushClient();
				}
			} else {
				stopPushClient();
			}
		}

	};
}
