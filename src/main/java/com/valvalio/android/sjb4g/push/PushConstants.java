/*
 * Push constants: STATUS_ONE is the message type value that both PushClient and PushService test,
 * PUSH_DIR is the download subfolder, and ENABLED_FLAG is matched against a stored setting.
 */
package com.valvalio.android.sjb4g.push;

public interface PushConstants {
	public final static int STATUS_ONE = 1;
	public final static int STATUS_TWO = 1;
	public final static String LOCAL_SCHEME = "local://";
	
	public final static String APP_CODE = "sjb";
	public final static String PUSH_DIR = "/ailk/sjb/push/";
	public final static int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
	public final static String ENABLED_FLAG = "1";
	
	public final static String DEVICE_MODEL = android.os.Build.MODEL;
}
