/*
 * Request for getProductPackage with a version date, SIM IMSI and number, operator, province and
 * two long amounts; unlike ProductPackage2Request it carries no app version, OS or carrier auth
 * fields.
 */
package unnamed;

/**
 * 产品列表获取接口 interface : getProductPackage params:{}
 */
public class ProductPackageRequest extends BaseRequest {

    private String versionDate;
    private String simImsi;
    private String simMdn;
    private String operators;
    private String province;
    /**
     * Both amounts are longs that default to 0 when unset, so an unset amount cannot be told apart
     * from a real zero reading.
     */
    private long totalAmount;
    private long useAmount;

    public String getVersionDate() {
        return versionDate;
    }

    public void setVersionDate(String versionDate) {
        this.versionDate = versionDate;
    }

    public String getSimImsi() {
        return simImsi;
    }

    public void setSimImsi(String simImsi) {
        this.simImsi = simImsi;
    }

    public String getSimMdn() {
        return simMdn;
    }

    public void setSimMdn(String simMdn) {
        this.simMdn = simMdn;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(long totalAmount) {
        this.totalAmount = totalAmount;
    }

    public long getUseAmount() {
        return useAmount;
    }

    public void setUseAmount(long useAmount) {
        this.useAmount = useAmount;
    }

    /**
     * The method name is "getProductPackage", the same name ProductPackageResponse sets in its
     * constructor.
     */
    @Override
    public String getMethod() {
        return "getProductPackage";
    }

}
