/*
 * Response for getSmsTemplate with a version date, an integer area id, a band and a list of
 * SmsTemplateRule entries; the constructor sets the interface name.
 */
package unnamed;

import java.util.List;

/**
 * 短信模板获取接口
 */
public class SmsTemplateResponse extends BaseResponse {

    private String versionDate; // 版本日期
    private int areaId; // 地区Id
    private int band;
    /**
     * Null until setTemplateSeqList runs; the setter keeps the caller's list without copying.
     */
    private List<SmsTemplateRule> templateSeqList;

    public SmsTemplateResponse() {
        setInterfaceName("getSmsTemplate");
    }

    public String getVersionDate() {
        return versionDate;
    }

    public void setVersionDate(String versionDate) {
        this.versionDate = versionDate;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public int getBand() {
        return band;
    }

    public void setBand(int band) {
        this.band = band;
    }

    public List<SmsTemplateRule> getTemplateSeqList() {
        return templateSeqList;
    }

    public void setTemplateSeqList(List<SmsTemplateRule> templateSeqList) {
        this.templateSeqList = templateSeqList;
    }
}
