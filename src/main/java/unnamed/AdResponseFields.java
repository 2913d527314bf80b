/*
 * Names the keys of a response payload as string constants, in groups for item fields,
 * configuration fields, block names and per-item identifiers. Several groups reuse the same
 * string, so what a key means depends on where it is read, not on the string alone.
 */
package unnamed;

public class AdResponseFields {

	public static final String logoKey = "logo";
	public static final String imageKey = "image";
	public static final String thumbnailKey = "thumbnail";
	public static final String nameKey = "name";
	public static final String titleKey = "title";
	public static final String textsKey = "texts";

	
	public static final String providerKey = "provider";
	public static final String identifierKey = "identifier";
	/**
	 * The wire names are short codes that differ from the Java names, and lookups must use these
	 * exact, case-sensitive strings.
	 */
	public static final String versionCodeKey = "vc";
	public static final String versionNameKey = "vn";
	public static final String actionUrlKey = "action_url";
	public static final String sizeKey = "size";
	public static final String releaseTimeKey = "release_time";
	public static final String actionTypeKey = "action_type";
	/**
	 * Same string as trackingIdKey below, so either constant reads the same entry.
	 */
	public static final String trackingKey = "tr";
	public static final String showDetailKey = "showd";
	public static final String clickTrackerKey = "click_tracker";
	public static final String codeKey = "code";
	
	public static final String textKey = "text";
	
	//config part
	public static final String cacheDurationKey = "cache_duration";
	public static final String entPicKey = "ent_pic";

	public static final String picUrlKey = "pic_url";

	public static final String newRemKey = "new_rem";

	public static final String topTimeKey = "top_tim";

	public static final String debutShowKey = "dbut_show";

	public static final String showNumKey="show_num";

	public static final String turnOffKey="turnoff";

	public static final String adOrderKey="ad_order";

	public static final String appClassifyKey="app_classify";

	public static final String maximumKey = "maximum";
	public static final String intervalKey = "interval";

	/**
	 * Naming styles are mixed: this key is lowercase with no separator, the next ones are
	 * camelCase and earlier ones use underscores, so each has to be matched exactly as written.
	 */
	public static final String hasBannerKey = "ishavebanner";
	public static final String showUpdateKey="showUpdate";
	public static final String showOpenKey="showOpen";
	public static final String showNewKey="showNew";

	public static final String showSearchEntryKey = "showSearchEntry";

	public static final String timeoutKey = "timeout";
	
	public static final String showEWallEntryKey = "showEWallEntry";

    /**
     * "sid" here is the same string as EventParams.sessionIdParam, which uses it under a different
     * Java name.
     */
    public static final String slotIdKey = "sid";
    public static final String campaignIdKey = "cid";
    public static final String deviceIdKey = "dmid";

    /**
     * None of these block names repeats another constant in this class.
     */
    public static final String adBlockKey = "ad";
    public static final String hotwordBlockKey = "hotword";
    public static final String controlBlockKey="control";
    public static final String errorBlockKey="error";
    public static final String domobBlockKey="domob";
    public static final String ownBlockKey="own";
    public static final String wheelBlockKey="wheel";
    public static final String searchAdBlockKey = "searchad";
    public static final String recommendBlockKey = "recommend";
    public static final String extendBlockKey="extend";
    
    /**
     * itemIdKey and appIdKey are both "id", and trackingIdKey matches trackingKey, so either name
     * of each pair reads the same value.
     */
    public static final String itemIdKey = "id";
    public static final String trackingIdKey = "tr";
    public static final String labelKey = "label";
    public static final String urlKey = "url";
    public static final String preloadKey = "preload";
    
    public static final String appIdKey = "id";
    public static final String descKey = "desc";
    public static final String screenshotKey = "screenshot";
    public static final String typeKey = "type";
    public static final String gameTypeKey = "gametype";
    public static final String appCategoryKey = "app_category";

    /**
     * The short key "pos" differs from the "position" parameter name in EventParams.
     */
    public static final String positionKey = "pos";
}
