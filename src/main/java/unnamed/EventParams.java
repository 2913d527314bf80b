/*
 * Defines the names of event and request parameters as string constants in one place, so callers
 * spell each name the same way.
 */
package unnamed;

public class EventParams {
	//Request Common Params
	public static final String versionParam = "v";
	public static final String sdkVersionParam = "sv"; //SDK version
	
	public static final String returnTypeParam = "rt";
	public static final String userAgentParam = "ua";
	public static final String ipBlockParam = "ipb";
	public static final String publisherIdParam = "ppid";
	public static final String deviceIdParam = "idv";
	public static final String timestampParam = "ts";
	public static final String randomParam = "rnd";
    public static final String dmaParam = "dma";
    /**
     * There are two version-code names: "vcode" here and "vc" for versionCodeAppParam below. They
     * are separate parameters and cannot be swapped for each other.
     */
    public static final String versionCodeParam = "vcode";
    /**
     * Shares the string "sid" with AdResponseFields.slotIdKey.
     */
    public static final String sessionIdParam = "sid";
    
    public static final String sdkParam = "sdk";
	public static final String dmidParam = "dmid";
	public static final String serialNumberParam = "sn";
	public static final String positionParam = "position";
	public static final String idParam = "id";
	/**
	 * Same string "tr" as the tracking keys in AdResponseFields.
	 */
	public static final String trackingParam = "tr";
	public static final String typeParam = "type";
	public static final String packageParam = "pkg";
	public static final String versionCodeAppParam = "vc";
	public static final String versionNameParam = "vn";
	
	public static final String dataParam = "data";
	public static final String orderParam = "order";
	public static final String positParam = "posit";
	public static final String failsafeParam = "failsafe";

    /**
     * This is the only name here with a prefix and underscores, and it must be sent exactly as
     * written.
     */
    public static final String pageUrlParam = "e_page_url";
}
