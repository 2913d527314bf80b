package unnamed;

/**
 * 表示该用户安装下载的APP信息.
 */
public class AppInfo {
    private int appId;
    private String appPackageName;
    /**
     * Status and installed flags are raw int codes; no range is checked.
     */
    private int appDownloadStatus;
    private int appInstalled;
    /**
     * Long timestamp; its unit and clock are set by the caller.
     */
    private long generationTime;
    /**
     * Defaults to 5 but has a setter, so callers can change it, unlike FeedbackInfo.
     */
    private int infoType = 5;

    /**
     * 获取应用id.
     *
     * @return 应用id.
     */
    public int getAppId() {
        return appId;
    }

    /**
     * 设置应用id.
     *
     * @param appId 应用id.
     */
    public void setAppId(int appId) {
        this.appId = appId;
    }

    /**
     * 应用包名.
     *
     * @return 应用包名.
     */
    public String getAppPackageName() {
        return appPackageName;
    }

    /**
     * 设置应用包名.
     *
     * @param appPackageName 应用包名.
     */
    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    /**
     * 该应用的下载状态.
     *
     * @return 该应用的下载状态.
     */
    public int getAppDownloadStatus() {
        return appDownloadStatus;
    }

    /**
     * 设置该应用的状态.
     *
     * @param appDownloadStatus 该应用的状态
     */
    public void setAppDownloadStatus(int appDownloadStatus) {
        this.appDownloadStatus = appDownloadStatus;
    }

    /**
     * 该应用的安装状态.
     *
     * @return 该应用的安装状态.
     */
    public int getAppInstalled() {
        return appInstalled;
    }

    /**
     * 设置该应用的安装状态.
     *
     * @param appInstalled 该应用的安装状态.
     */
    public void setAppInstalled(int appInstalled) {
        this.appInstalled = appInstalled;
    }

    /**
     * 生成时间戳.
     *
     * @return 时间戳.
     */
    public long getGenerationTime() {
        return generationTime;
    }

    /**
     * 设置生成时间戳.
     *
     * @param generationTime 时间戳.
     */
    public void setGenerationTime(long generationTime) {
        this.generationTime = generationTime;
    }

    /**
     * 该对象的种类.
     *
     * @return 该对象的种类.
     */
    public int getInfoType() {
        return infoType;
    }

    /**
     * 设置该对象的种类.
     *
     * @param infoType 该对象的种类.
     */
    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }
}
