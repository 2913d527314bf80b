/*
 * Declares the column-name strings of a table that holds one row per app, next to the _ID and
 * _COUNT names that BaseColumns supplies.
 */
package unnamed;

import android.provider.BaseColumns;

public final class AppColumns implements BaseColumns {
	
	/**
	 * These are private and not final, so no other class can read them through this one. Each
	 * value keeps the _app_ prefix, which keeps it apart from the inherited underscore names.
	 */
	private static String appIdColumn = "_app_id";
	private static String appNameColumn = "_app_name";
	private static String appPackageNameColumn = "_app_packagename";
	private static String appDownloadStatusColumn = "_app_download_status";
	private static String appSizeColumn = "_app_size";
	private static String appDownloadUrlColumn = "_app_download_url";
	private static String appLogoUrlColumn = "_app_logo_url";
	private static String appVersionCodeColumn = "_app_versioncode";
	private static String appIsUpdateColumn = "_app_isupdate";
	private static String appTrColumn = "_app_tr";
	private static String appReferColumn = "_app_refer";
	private static String appVenderColumn = "_app_vender";
	private static String appVersionNameColumn = "_app_versionname";
	private static String appPositionColumn = "_app_position";
	private static String appSidColumn = "_app_sid";
	
}
