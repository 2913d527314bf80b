package unnamed;

/**
 * 产品列表获取接口 interface : getProductPackage2 params:{}
 */
public class ProductPackage2Request extends BaseRequest {

    /**
     * Version date kept as a string; no format is checked here.
     */
    private String versionDate;
    private String simImsi;
    private String simMdn;
    private String operators;
    private String province;
    /**
     * Flow totals are longs recorded before the server call; used is not checked against total.
     */
    private long totalAmount;
    private long useAmount;
    /**
     * App version, OS and carrier auth are raw int codes with no validation here.
     */
    private int appVersion;
    private int os;
    private int carrierAuth;

    /**
     * 获取当前版本日期
     *
     * @return 当前版本日期
     */
    public String getVersionDate() {
        return versionDate;
    }

    /**
     * 版本日期
     *
     * @param versionDate 当前版本日期
     */
    public void setVersionDate(String versionDate) {
        this.versionDate = versionDate;
    }

    /**
     * 获取sim卡imsi
     *
     * @return sim卡imsi
     */
    public String getSimImsi() {
        return simImsi;
    }

    /**
     * sim卡imsi
     *
     * @param simImsi sim卡imsi
     */
    public void setSimImsi(String simImsi) {
        this.simImsi = simImsi;
    }

    /**
     * 获取sim卡手机号
     *
     * @return sim卡手机号
     */
    public String getSimMdn() {
        return simMdn;
    }

    /**
     * sim卡手机号
     *
     * @param simMdn sim卡手机号
     */
    public void setSimMdn(String simMdn) {
        this.simMdn = simMdn;
    }

    /**
     * 获取运营商编号
     *
     * @return 运营商编号
     */
    public String getOperators() {
        return operators;
    }

    /**
     * 设置运营商编号
     *
     * @param operators 运营商编号
     */
    public void setOperators(String operators) {
        this.operators = operators;
    }

    /**
     * 获取省份简称
     *
     * @return 省份简称
     */
    public String getProvince() {
        return province;
    }

    /**
     * 设置省份简称
     *
     * @param province 省份简称
     */
    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * 获取App访问服务器前记录的总流量
     *
     * @return App访问服务器前记录的总流量
     */
    public long getTotalAmount() {
        return totalAmount;
    }

    /**
     * 设置App访问服务器前记录的总流量
     *
     * @param totalAmount App访问服务器前记录的总流量
     */
    public void setTotalAmount(long totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * 获取App访问服务器前记录的已使用流量
     *
     * @return App访问服务器前记录的已使用流量
     */
    public long getUseAmount() {
        return useAmount;
    }

    /**
     * 设置App访问服务器前记录的已使用流量
     *
     * @param useAmount App访问服务器前记录的已使用流量
     */
    public void setUseAmount(long useAmount) {
        this.useAmount = useAmount;
    }

    /**
     * 获取app版本号
     *
     * @return app版本号
     */
    public int getAppVersion() {
        return appVersion;
    }

    /**
     * 设置app版本号
     *
     * @param appVersion app版本号
     */
    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * 获取appOS类型
     *
     * @return appOS类型
     */
    public int getOs() {
        return os;
    }

    /**
     * 设置appOS类型
     *
     * @param os appOS类型
     */
    public void setOs(int os) {
        this.os = os;
    }

    /**
     * 获取运营商鉴权结果
     *
     * @return 运营商鉴权结果
     */
    public int getCarrierAuth() {
        return carrierAuth;
    }

    /**
     * 设置运营商鉴权结果
     *
     * @param carrierAuth 运营商鉴权结果
     */
    public void setCarrierAuth(int carrierAuth) {
        this.carrierAuth = carrierAuth;
    }

    /**
     * 获得请求方法
     *
     * @return getProductPackage2
     */
    @Override
    public String getMethod() {
        // Distinct from getProductPackage; must match ProductPackage2Response.
        return "getProductPackage2";
    }

}
