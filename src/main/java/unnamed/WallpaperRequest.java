package unnamed;

/**
 * 壁纸接口请求 interface: wallpaper params:{}
 */
public class WallpaperRequest extends BaseRequest {
    /**
     * Identifiers are strings, while version, sizes, os and type are ints.
     */
    private String id;                 //  一级单元标识
    private String channelId;          //  二级单元标识
    private int version;               //  当前版本
    /**
     * Screen size in pixels; zero or negative values are not rejected here.
     */
    private int widthpx;               //  手机宽度
    private int heightpx;              //  手机高度
    private String imsi;               //  sim卡的IMSI
    private int os;                    //  运行环境
    /**
     * Material type is a raw int code with no range check.
     */
    private int type;                  //  素材类型

    /**
     * 获取一级单元标识.
     *
     * @return 一级单元标识.
     */
    public String getId() {
        return id;
    }

    /**
     * 设置一级单元标识.
     *
     * @param id 一级单元标识.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 获取二级单元标识.
     *
     * @return 二级单元标识.
     */
    public String getChannelId() {
        return channelId;
    }

    /**
     * 设置二级单元标识.
     *
     * @param channelId 二级单元标识.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * 获取当前版本.
     *
     * @return 当前版本.
     */
    public int getVersion() {
        return version;
    }

    /**
     * 设置当前版本.
     *
     * @param version 当前版本.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * 获取当前手机的宽度.
     *
     * @return 当前手机的宽度.
     */
    public int getWidthpx() {
        return widthpx;
    }

    /**
     * 设置当前手机的宽度.
     *
     * @param widthpx 当前手机的宽度.
     */
    public void setWidthpx(int widthpx) {
        this.widthpx = widthpx;
    }

    /**
     * 获取手机的高度.
     *
     * @return 手机的高度.
     */
    public int getHeightpx() {
        return heightpx;
    }

    /**
     * 设置手机的高度.
     *
     * @param heightpx 手机的高度.
     */
    public void setHeightpx(int heightpx) {
        this.heightpx = heightpx;
    }

    /**
     * 获取sim卡的IMSI.
     *
     * @return sim卡的IMSI.
     */
    public String getImsi() {
        return imsi;
    }

    /**
     * 设置sim卡的IMSI.
     *
     * @param imsi sim卡的IMSI.
     */
    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    /**
     * 获取运行环境.
     *
     * @return 运行环境.
     */
    public int getOs() {
        return os;
    }

    /**
     * 设置运行环境.
     *
     * @param os 运行环境.
     */
    public void setOs(int os) {
        this.os = os;
    }

    /**
     * 获取素材类型.
     *
     * @return 素材类型.
     */
    public int getType() {
        return type;
    }

    /**
     * 设置素材类型.
     *
     * @param type 素材类型.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getMethod() {
        // Must match the interface name set in WallpaperResponse.
        return "wallpaper";
    }
}
