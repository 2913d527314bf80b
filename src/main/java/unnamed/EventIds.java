/*
 * Defines string identifiers for user-interface events. They are grouped by screen (main menu,
 * protection, find, home page and about page), and ungrouped extras follow at the end. The values
 * mix a lowercase underscore form and a camel-case form. Each constant is only a string literal,
 * so what a value means depends entirely on the code that receives it.
 */
package unnamed;

public interface EventIds {
	
       /**
	* main menu events
	*/   
	public static final String MENU_MESSAGE_EVENT ="event_menu_message";
	/**
	 * Interface fields are implicitly public, static and final, so any class can read these
	 * values, and a class implementing EventIds can use them without qualification.
	 */
	public static final String MENU_SET_EVENT ="event_menu_set";
	public static final String MENU_FIND_EVENT ="event_menu_find";
	/**
	 * protect events
	 */
	public static final String PROTECT_OPTIMIZE_EVENT = "event_protect_optimize";
	public static final String PROTECT_TEST_EVENT = "event_protect_test";
	
	/**
	 * This one sits in the protect group but takes the camel-case event_on form of the later click
	 * events rather than the lowercase underscore form of its neighbours.
	 */
	public static final String CLICK_FLOW_DETAIL_EVENT = "event_onClickFlowDetail";
	/**
	 * find about events
	 */
	public static final String FIND_BROWSER_EVENT = "event_find_browser";
	public static final String FIND_DOWNLOAD_EVENT = "event_find_download";
	public static final String FIND_LISTEN_EVENT = "event_find_listen";
	public static final String FIND_WATCH_EVENT = "event_find_watch";
	
	public static final String QUICK_FILE_EVENT = "event_onQuickFile";
	public static final String CLICK_BLUE_EVENT = "event_onClickBlue";
	public static final String CLICK_HISTORY_EVENT = "event_onClickHistory";
	public static final String CLICK_PUSH_MESSAGE_EVENT = "event_onClickPushMessage";
	public static final String CLICK_USER_FEEDBACK_EVENT = "event_onClickUserFeedBack";
	/**
	 * The value onHome has no event_ prefix, so it differs from HOME_EVENT, whose value is
	 * event_onHome. Swapping one constant for the other changes the string passed on.
	 */
	public static final String HOME_PAGE = "onHome";
	
	/**
	 * This block uses event_click followed by a camel-case name, unlike the event_onClick form
	 * just above.
	 */
	public static final String CLICK_FLOW_PACKAGE_EVENT = "event_clickflowPackage";
	public static final String CLICK_FLOATING_WINDOW_EVENT = "event_clickFloatingWindow";
	public static final String CLICK_FLOAT_WINDOW_ANIMATION_EVENT = "event_clickFloatWindowAnimation";
	public static final String CLICK_CORRECTION_SMS_EVENT = "event_clickCorrectionSms";
	public static final String CLICK_NETWORK_SWITCH_EVENT = "event_clickNetworkSwitch";
	public static final String CLICK_APP_THRESHOLD_SET_EVENT = "event_clickAppThresholdSet";
	/**
	 * home page events
	 */
	public static final String HOME_EVENT = "event_onHome";
	public static final String CLICK_ORDER_FLOW_EVENT = "event_clickOrderFlow";
	public static final String CLICK_SNS_EVENT = "event_clickSns";
	public static final String CLICK_ORDINARY_APP_EVENT = "event_clickOrdinaryApp";
	public static final String CLICK_SEARCH_APP_EVENT = "event_clickSearchApp";
	public static final String CLICK_APP_YOU_LOVE_EVENT = "event_clickAppYouLove";
	public static final String CLICK_3G_FLOW_EVENT = "event_click3GFlow";
	public static final String CLICK_3G_HIDE_FLOW_EVENT = "event_click3GHideFlow";
	public static final String CLICK_DOWNLOAD_ICON_EVENT = "event_clickDownloadIcon";
	public static final String CLICK_PROTECT_TRAFFIC_EVENT = "event_clickProtectTraffic";
	
	/**
	 * about page events
	 */
	public static final String ABOUT_CHECK_VERSION_EVENT = "event_about_check_version";
	public static final String ABOUT_FEEDBACK_EVENT = "event_about_feedback";
	public static final String ABOUT_MARK_EVENT = "event_about_mark";
	public static final String ABOUT_SNS_EVENT = "event_about_sns";
	
	/**
	 * Constants from here to the end sit outside the commented groups and use the lowercase
	 * underscore form.
	 */
	public static final String HOME_BOLTON_FLOW_EVENT = "event_home_bolton_flow";
	
	public static final String HOME_FLOW_SORT_EVENT = "event_home_flow_sort";
	
	/**
	 * The event_menu_ prefix matches the main menu group at the top, although these three are
	 * declared apart from it.
	 */
	public static final String MENU_ABOUT_EVENT = "event_menu_about";
	
	public static final String MENU_BOLTON_EVENT = "event_menu_bolton";
	public static final String MENU_HOME_EVENT = "event_menu_home";
}
