/*
 * Request for getSmsTemplate carrying a version and version date, SIM IMSI and number, operator,
 * province and an int band; getMethod returns "getSmsTemplate", matching SmsTemplateResponse.
 */
package unnamed;

/**
 * 短信模板获取接口 interface : getSmsTemplate params:{}
 */
public class SmsTemplateRequest extends BaseRequest {

    /**
     * version and versionDate are separate strings set independently; nothing here keeps them in
     * step.
     */
    private String version;
    private String versionDate;
    private String simImsi;
    private String simMdn;
    private String operators;
    private String province;
    /**
     * Defaults to 0 when unset; SmsTemplateResponse has its own band field.
     */
    private int band;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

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

    public int getBand() {
        return band;
    }

    public void setBand(int band) {
        this.band = band;
    }

    @Override
    public String getMethod() {
        return "getSmsTemplate";
    }

}
