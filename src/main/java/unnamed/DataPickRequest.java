/*
 * Request bundle for the dataPick call, gathering user identity fields, handset maker and model,
 * SIM details and a list of UplinkDownlinkPair business-volume entries. Every field is a String
 * except the list, and none has an initializer, so each getter returns null until its setter runs.
 * Setters store values as given, with no validation or trimming. getMethod returns the fixed name
 * "dataPick", which DataPickResponse also sets as its interface name.
 */
package unnamed;

import java.util.List;

/**
 * 数据搜集请求 interface : dataPick params:{}
 */
public class DataPickRequest extends BaseRequest {

    private String userName;//获取用户名称
    /**
     * Kept as a String, so formatting such as a leading plus sign or prefix passes through
     * unchanged.
     */
    private String userMdn;//获取手机号
    private String userEmail;//获取用户邮箱号
    private String userJobNumber;//用户工号
    private String mobileManufacturer;//终端名称
    private String mobileModel;//终端型号
    /**
     * Kept as a String, so leading zeros are preserved; no length or digit check is applied here.
     */
    private String simImsi;//SIM卡IMSI
    private String simOperatorName;//运营商
    private String simProvince;//省份
    private String simBrand;//品牌
    private String simPackageName;//产品名称
    /**
     * Free text here; this class enforces no set of allowed values.
     */
    private String simFeeType;//用户付费类型
    /**
     * Null unless setBusinessInfoList is called; an empty list and null are both accepted.
     */
    private List<UplinkDownlinkPair> businessInfoList;//业务量信息

    /**
     * 获取用户名称
     *
     * @return
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 设置用户名称
     *
     * @param userName
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 获取手机号
     *
     * @return
     */
    public String getUserMdn() {
        return userMdn;
    }

    /**
     * 设置手机号
     *
     * @param userMdn
     */
    public void setUserMdn(String userMdn) {
        this.userMdn = userMdn;
    }

    /**
     * 获取用户邮箱号
     *
     * @return
     */
    public String getUserEmail() {
        return userEmail;
    }

    /**
     * 设置用户邮箱号
     *
     * @param userEmail
     */
    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * 用户工号
     *
     * @return
     */
    public String getUserJobNumber() {
        return userJobNumber;
    }

    /**
     * 设置用户工号
     *
     * @param userJobNumber
     */
    public void setUserJobNumber(String userJobNumber) {
        this.userJobNumber = userJobNumber;
    }

    /**
     * 获取终端名称
     *
     * @return
     */
    public String getMobileManufacturer() {
        return mobileManufacturer;
    }

    /**
     * 设置终端名称
     *
     * @param mobileManufacturer
     */
    public void setMobileManufacturer(String mobileManufacturer) {
        this.mobileManufacturer = mobileManufacturer;
    }

    /**
     * 获取终端型号
     *
     * @return
     */
    public String getMobileModel() {
        return mobileModel;
    }

    /**
     * 设置终端型号
     *
     * @param mobileModel
     */
    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    /**
     * 获取SIM卡IMSI
     *
     * @return
     */
    public String getSimImsi() {
        return simImsi;
    }

    /**
     * 设置SIM卡IMSI
     *
     * @param simImsi
     */
    public void setSimImsi(String simImsi) {
        this.simImsi = simImsi;
    }

    /**
     * 获取运营商
     *
     * @return
     */
    public String getSimOperatorName() {
        return simOperatorName;
    }

    /**
     * 设置运营商
     *
     * @param simOperatorName
     */
    public void setSimOperatorName(String simOperatorName) {
        this.simOperatorName = simOperatorName;
    }

    /**
     * 获取省份
     *
     * @return
     */
    public String getSimProvince() {
        return simProvince;
    }

    /**
     * 设置省份
     *
     * @param simProvince
     */
    public void setSimProvince(String simProvince) {
        this.simProvince = simProvince;
    }

    /**
     * 获取品牌
     *
     * @return
     */
    public String getSimBrand() {
        return simBrand;
    }

    /**
     * 设置品牌
     *
     * @param simBrand
     */
    public void setSimBrand(String simBrand) {
        this.simBrand = simBrand;
    }

    /**
     * 获取产品名称
     *
     * @return
     */
    public String getSimPackageName() {
        return simPackageName;
    }

    /**
     * 设置产品名称
     *
     * @param simPackageName
     */
    public void setSimPackageName(String simPackageName) {
        this.simPackageName = simPackageName;
    }

    /**
     * 获取用户付费类型
     *
     * @return
     */
    public String getSimFeeType() {
        return simFeeType;
    }

    /**
     * 设置用户付费类型
     *
     * @param simFeeType
     */
    public void setSimFeeType(String simFeeType) {
        this.simFeeType = simFeeType;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that modifies it changes this
     * request's contents.
     */
    public List<UplinkDownlinkPair> getBusinessInfoList() {
        return businessInfoList;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list stay visible through this
     * request.
     */
    public void setBusinessInfoList(List<UplinkDownlinkPair> businessInfoList) {
        this.businessInfoList = businessInfoList;
    }

    /**
     * The returned name is a constant, independent of which fields have been set.
     */
    @Override
    public String getMethod() {
        return "dataPick";
    }
}
