package unnamed;

/**
 * Shared compile-time constants: intent extra names, broadcast actions, setting keys with their on
 * and off values, server interface and config key names, carrier names and service numbers, and
 * byte unit factors. Interface fields are implicitly public static final, and the String and int
 * ones here are inlined into the classes that use them, so changing a value needs those classes
 * recompiled. Several constants share a value: UNIT_SUFFIX_MB and UNIT_SUFFIX_MEGA,
 * UPDATE_MODE_NONE and UPDATE_MODE_ZERO, and each UNIT_* size with its FLOW_*_BYTES twin, so a
 * check against one also matches the other.
 */
public interface Constants {
	// 数值单位换算
	public static final long UNIT_BYTE = 1;
	/**
	 * Binary steps of 1024, so 3 KB is 3 * UNIT_KB = 3072 bytes.
	 */
	public static final long UNIT_KB = 1024L;
	/**
	 * The L on the last factor makes the product a long; the value is 1048576.
	 */
	public static final long UNIT_MB = 1024 * 1024L;
	/**
	 * Only the last factor is long: 1024 * 1024 is computed as int (1048576), then multiplied by
	 * 1024L as long, giving 1073741824.
	 */
	public static final long UNIT_GB = 1024 * 1024 * 1024L;
	// 数值单位后缀
	public static final String UNIT_SUFFIX_MB = "MB";
	/**
	 * Suffix texts for the UNIT_* factors; UNIT_SUFFIX_MEGA has the same text "MB" as
	 * UNIT_SUFFIX_MB, so either one labels megabytes.
	 */
	public static final String UNIT_SUFFIX_B = "B";
	public static final String UNIT_SUFFIX_KB = "KB";
	public static final String UNIT_SUFFIX_MEGA = "MB";
	public static final String UNIT_SUFFIX_GB = "GB";

	/**
	 * An intent action matches only an identical string, so the sender and the receiver must both
	 * use this constant; the error constant below is a separate string.
	 */
	public static final String ACTION_BOLTON_INTEGRAL_BROADCAST = "com.sjb.action.Bolton_Integral_Broadcast";
	public static final String BOLTON_INTEGRAL_UPDATE_ERROR = "Bolton_Integral_Update_Error";
	
	/**
	 * Names for intent extras; a value put under one of these names is found only by reading it
	 * back with the same name.
	 */
	public static final String EXTRA_NAME_STARTPAGE = "intent_name_startpage";
	
	public static final String EXTRA_NAME_FROM = "intent_name_from";
	public static final String EXTRA_VALUE_FROM_NOTIF = "intent_value_from_notif";
	
	/**
	 * These extra names all share the prefix intent_name_notification_action, so each full string
	 * must stay distinct, or one extra would overwrite another in the same intent.
	 */
	public static final String EXTRA_NAME_NOTIFICATION_ACTION = "intent_name_notification_action";
	public static final String EXTRA_NAME_NOTIFICATION_ACTION_PROMPT_APP = "intent_name_notification_action_prompt_app";
	public static final String EXTRA_NAME_NOTIFICATION_ACTION_PROMPT_APP_USED = "intent_name_notification_action_prompt_app_used";
	public static final String EXTRA_NAME_NOTIFICATION_ACTION_PROMPT_APP_PACKAGE = "intent_name_notification_action_prompt_app_package";
	public static final String EXTRA_NAME_NOTIFICATION_ACTION_PROMPT_USED_VALUE = "intent_name_notification_action_prompt_used_value";
	public static final String EXTRA_NAME_NOTIFICATION_ACTION_PROMPT_RESIDUE_VALUE = "intent_name_notification_action_prompt_residue_value";
	public static final String EXTRA_NAME_NOTIFICATION_ACTION_PROMPT_AUTOORDER_PRODUCT = "intent_name_notification_action_prompt_autoorder_product";
	
	/**
	 * ACTION_TYPE_ONE to FOUR are 1 to 4, and FIVE to NINE further down are 5 to 9, so all nine
	 * are distinct ints.
	 */
	public static final int ACTION_TYPE_ONE = 1;
	public static final int ACTION_TYPE_TWO = 2;
	public static final int ACTION_TYPE_THREE = 3;
	public static final int ACTION_TYPE_FOUR = 4;
	public static final String CONFIG_APP_VERSION = "0.0.1";
	/**
	 * Dotted keys for user attributes, all starting with "user.".
	 */
	public static final String KEY_USER_OPERATORS = "user.operators";
	public static final String KEY_USER_PROVINCE = "user.province";
	public static final String KEY_USER_NICKNAME = "user.nickname";
	public static final String KEY_USER_ICON = "user.icon";
	public static final String KEY_USER_PERSONALITY = "user.personality";
	public static final String KEY_USER_MDN = "user.mdn";

	/**
	 * Chinese text meaning anonymous, used as a display name.
	 */
	public static final String ANONYMOUS_NAME = "匿名";
	/**
	 * action：接收短信
	 */
	public static final String ACTION_INCOMING_SMS = "action_broadcast_incoming_sms";
	/**
	 * extra：名称：短信body
	 */
	public static final String EXTRA_DATA_SMS = "intent_data_sms";
	/**
	 * extra：名称：短信时间
	 */
	public static final String EXTRA_DATA_TIME = "intent_data_time";
	
	/**
	 * extra：名称：短信来源
	 */
	public static final String EXTRA_DATA_ADDRESS = "intent_data_address";
	
	// 流量防护 - 自动断流
	public static final String PROTECT_AUTO_DISCONNECT_KEY = "PROTECT_AUTO_DISCONNECT";
	/**
	 * Each switch is a key with an ON and an OFF string; these are Strings, so compare stored
	 * values with equals rather than ==.
	 */
	public static final String AUTO_DISCONNECT_ON_VALUE = "AUTO_DISCONNECT_ON";
	public static final String AUTO_DISCONNECT_OFF_VALUE = "AUTO_DISCONNECT_OFF";
	// 流量防护 - 定时断流
	public static final String PROTECT_TIMED_DISCONNECT_KEY = "PROTECT_TIMED_DISCONNECT";
	public static final String TIMED_DISCONNECT_ON_VALUE = "TIMED_DISCONNECT_ON";
	public static final String TIMED_DISCONNECT_OFF_VALUE = "TIMED_DISCONNECT_OFF";
	// 流量防护 - 到点提醒
	public static final String PROTECT_ALERT_KEY = "PROTECT_ALERT";
	public static final String ALERT_ON_VALUE = "ALERT_ON";
	public static final String ALERT_OFF_VALUE = "ALERT_OFF";
	// 流量防护 - 流量橡皮擦
	public static final String FLOW_ERASER_KEY = "FLOW_ERASER";
	public static final String ERASER_ON_VALUE = "ERASER_ON";
	public static final String ERASER_OFF_VALUE = "ERASER_OFF";
	// 流量防护 - 高级流量详单
	public static final String ADVANCED_FLOW_DETAIL_KEY = "ADVANCED_FLOW_DETAIL";
	public static final String ADVANCED_FLOW_DETAIL_ON_VALUE = "ADVANCED_FLOW_DETAIL_ON";
	public static final String ADVANCED_FLOW_DETAIL_OFF_VALUE = "ADVANCED_FLOW_DETAIL_OFF";
	// 通知类型
	/**
	 * 闹钟提醒通知
	 */
	public static final int ACTION_TYPE_FIVE = 5;
	/**
	 * 自动断流提醒
	 */
	public static final int ACTION_TYPE_SIX = 6;
	/**
	 * 定时断流
	 */
	public static final int ACTION_TYPE_SEVEN = 7;
	/**
	 * 超流量自动断开
	 */
	public static final int ACTION_TYPE_EIGHT = 8;
	/**
	 * 短信超值提醒
	 */
	public static final int ACTION_TYPE_NINE = 9;

	/**
	 * Three info modes, 0 to 2.
	 */
	public static final int INFO_MODE_ZERO = 0;
	public static final int INFO_MODE_ONE = 1;
	public static final int INFO_MODE_TWO = 2;

	// 用于资讯传递的Intent参数
	public static final String EXTRA_INFO_TYPE = "infoType";
	/**
	 * Short extra names for passing info type, id and detail in an intent.
	 */
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_DETAIL = "detail";
	
	/**
	 * "12" is held as a String, so it compares as text, not as the int 12.
	 */
	public static final String INTERFACE_CODE_12 = "12";

	/**
	 * Key name for a config version value, distinct from the literal CONFIG_APP_VERSION above.
	 */
	public static final String CONFIG_VERSION_KEY = "CONFIG_VERSION";

	/**
	 * Server interface names, each a dotted string under "user.boss.".
	 */
	public static final String INTERFACE_BOSS_ORDER = "user.boss.order";
	public static final String INTERFACE_BOSS_CORRECTDATA = "user.boss.correctdata";
	public static final String INTERFACE_BOSS_BINDCARRIER = "user.boss.bindcarrier";
	public static final String INTERFACE_BOSS_QUERYCARRIERPOINTS = "user.boss.querycarrierpoints";
	public static final String INTERFACE_BOSS_SENDCHECKCODE = "user.boss.sendcheckcode";
	public static final String INTERFACE_BOSS_QUERYACCSTAT = "user.boss.queryaccstat";
	public static final String INTERFACE_BOSS_QUERYTRAFFIC = "user.boss.querytraffic";
	public static final String INTERFACE_BOSS_QUERYCDR = "user.boss.querycdr";
	public static final String INTERFACE_BOSS_USERSVCPWD = "user.boss.usersvcpwd";
	/******************** 服务器地址信息 **************************/
	public static final String GENERAL_SERVER_ADDR_KEY = "mapp.general.server.addr";
	/**
	 * These are key names for looking up server addresses and push settings, not the addresses
	 * themselves.
	 */
	public static final String BOSS_SERVER_ADDR_KEY = "mapp.boss.server.addr";
	public static final String PUSH_SERVER_IP_KEY = "push.server.ip";
	public static final String PUSH_SERVER_PORT_KEY = "push.server.port";

	/**
	 * CODE_ONE is an int while CODE_ZERO_STRING is a String; the String "1" would not equal
	 * CODE_ONE.
	 */
	public static final int CODE_ONE = 1;
	public static final String CODE_ZERO_STRING = "0";
	/************************** 参数设置开关 ***************************/
	// 运营商卡检测 开关
	public static final String CARRIER_DETECT_KEY = "CARRIER_DETECT";
	/**
	 * Same key plus ON and OFF pattern as the protection switches above.
	 */
	public static final String CARRIER_DETECT_ON_VALUE = "CARRIER_DETECT_ON";
	public static final String CARRIER_DETECT_OFF_VALUE = "CARRIER_DETECT_OFF";
	// 免费短信接收验证 开关
	public static final String FREE_SMS_CHECK_KEY = "FREE_SMS_CHECK";
	public static final String FREE_SMS_CHECK_ON_VALUE = "FREE_SMS_CHECK_ON";
	public static final String FREE_SMS_CHECK_OFF_VALUE = "FREE_SMS_CHECK_OFF";
	// 智能加油包 开关
	public static final String AUTO_ORDER_BOLTON_KEY = "AUTO_ORDER_BOLTON";
	public static final String AUTO_ORDER_BOLTON_ON_VALUE = "AUTO_ORDER_BOLTON_ON";
	public static final String AUTO_ORDER_BOLTON_OFF_VALUE = "AUTO_ORDER_BOLTON_OFF";
	// 流量超包 开关
	public static final String DISCONNECT_WHEN_EXCEED_KEY = "DISCONNECT_WHEN_EXCEED";
	public static final String DISCONNECT_WHEN_EXCEED_ON_VALUE = "DISCONNECT_WHEN_EXCEED_ON";
	public static final String DISCONNECT_WHEN_EXCEED_OFF_VALUE = "DISCONNECT_WHEN_EXCEED_OFF";
	// 自动接收业务密码 开关
	public static final String SERVICE_CODE_KEY = "SERVICE_CODE";
	public static final String SERVICE_CODE_ON_VALUE = "SERVICE_CODE_ON";
	public static final String SERVICE_CODE_OFF_VALUE = "SERVICE_CODE_OFF";
	// 短信校准 开关
	public static final String SMS_CALIBRATE_KEY = "SMS_CALIBRATE";
	public static final String SMS_CALIBRATE_ON_VALUE = "SMS_CALIBRATE_ON";
	public static final String SMS_CALIBRATE_OFF_VALUE = "SMS_CALIBRATE_OFF";
	
	
	// 适配省份名称
	public static final String VALID_CARRIER_PROVINCE_KEY = "VALID_CARRIER_PROVINCE";
	/************ 运营商信息 *******************/
	public static final String CARRIER_SMS_NOTIFY_KEY = "CARRIER_SMS_NOTIFY";
	public static final String CARRIER_SMS_NOTIFY_ON_VALUE = "CARRIER_SMS_NOTIFY_ON";
	public static final String CARRIER_SMS_NOTIFY_OFF_VALUE = "CARRIER_SMS_NOTIFY_OFF";
	/************ 异地信息 *******************/
	public static final String PROVINCE_ROAMING_KEY = "PROVINCE_ROAMING";
	public static final String PROVINCE_ROAMING_ON_VALUE = "PROVINCE_ROAMING_ON";
	public static final String PROVINCE_ROAMING_OFF_VALUE = "PROVINCE_ROAMING_OFF";
	// 积分 action
	public static final String ACTION_POINTS = "action.points";

	public static final String POLICE_NUMBER = "110";
	/**
	 * 中国移动
	 */
	public static final String CARRIER_NAME_MOBILE = "中国移动";
	/**
	 * 中国联通
	 */
	public static final String CARRIER_NAME_UNICOM = "中国联通";
	/**
	 * 中国电信
	 */
	public static final String CARRIER_NAME_TELECOM = "中国电信";
	/**
	 * 中国移动服务号码
	 */
	public static final String CARRIER_SERVICE_MOBILE = "10086";
	/**
	 * 中国联通服务号码
	 */
	public static final String CARRIER_SERVICE_UNICOM = "10010";
	/**
	 * 中国电信服务号码
	 */
	public static final String CARRIER_SERVICE_TELECOM = "10001";

	// 短信精准模式提取key
	public static final String SMS_UPDATEUI_MODE_KEY = "SMS_UPDATEUI_MODE";
	// 短信精准模式提取额度key
	public static final String SMS_UPDATEUI_VALUE_KEY = "SMS_UPDATEUI_VALUE";

	/**
	 * UPDATE_MODE_NONE and UPDATE_MODE_ZERO are both 0, so code cannot tell them apart by value.
	 */
	public static final int UPDATE_MODE_NONE = 0;

	public static final int UPDATE_MODE_ZERO = 0;

	// 状态未知
	public static final int STATUS_UNKNOWN = -1;
	// 状态-1
	public static final int STATUS_ONE = 1;
	// 状态-2
	public static final int STATUS_TWO = 2;
	// 状态-3
	public static final int STATUS_THREE = 3;

	// 显示通知 action
	public static final String ACTION_SHOW_UPDATE_NOTIFICATION = "com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI";
	// 显示通知失败
	public static final String ACTION_SHOW_UPDATE_NOTIFICATION_FAIL = "com.smack.sjb.show_notification_updateui.fail";
	// 短信接收通知
	public static final String ACTION_SMS_RECEIVE_NOTIFICATION = "com.smack.sjb.ACTION_SMS_RECEIVE_NOTIFICATION";

	/**
	 * 流量提醒设置 广播
	 */
	public static final String ACTION_SETTINGS_FLOW_PROMPT = "SETTINGS_FLOW_PROMPT_BROADCAST";

	/**
	 * 日流量
	 */
	public static final String PERIOD_DAY = "DAY";
	/**
	 * 月流量
	 */
	public static final String PERIOD_MONTH = "MONTH";

	/**
	 * 流量单位换算
	 */
	public static final long FLOW_GB_BYTES = 1024 * 1024 * 1024L;// 1073741824
	/**
	 * Equal to UNIT_MB and UNIT_KB above; for example 5 * FLOW_MB_BYTES is 5242880 bytes.
	 */
	public static final long FLOW_MB_BYTES = 1024 * 1024L;// 1048576L
	public static final long FLOW_KB_BYTES = 1024L;

	/**
	 * Holds null; unlike the String and int constants above, null is not a constant expression, so
	 * it is not inlined, and calling a method on it throws NullPointerException.
	 */
	public static final String PLACEHOLDER_NULL = null;

}
