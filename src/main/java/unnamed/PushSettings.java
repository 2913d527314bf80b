/*
 * Public-field settings record; TYPE_DEFAULT and the two key strings are constants, extras maps
 * string keys to string values, and all other fields keep Java defaults until set.
 */
package unnamed;

import java.util.Map;

public class PushSettings {
	public static final int TYPE_DEFAULT = 1;

	public static final String KEY_VISIBLE = "visiable";
	public static final String KEY_NOTIFY = "notify";
	


	public String actionName;
	public int priority;
	public int displayType;
	public String iconUrl;
	public String linkUrl;
	public String channel;
	public int retryCount;
	public int maxCount;
	public Map<String, String> extras;
	public int status;
	public boolean enabled;
	public String summary;
	public String message;
	public long startTime;
	public long endTime;
	
}
