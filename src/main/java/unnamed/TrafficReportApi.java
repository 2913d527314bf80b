/*
 * Traffic report response holding usage and fee details for one queried month; it is Serializable
 * with serialVersionUID 1, so its non-null fields must also be serializable for Java serialization
 * to succeed.
 */
package unnamed;

import java.io.Serializable;

/** 流量报告 */
public class TrafficReportApi extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private UsageInfo trafficInfo;
	private FeeDetail feeInfo;
	/**
	 * Holds the queried month as a string, under the field name mouth.
	 */
	private String mouth;  //查询月份
	
	public UsageInfo getTrafficInfo() {
		return trafficInfo;
	}

	public String getMouth() {
		return mouth;
	}

	public void setMouth(String mouth) {
		this.mouth = mouth;
	}

	public void setTrafficInfo(UsageInfo trafficInfo) {
		this.trafficInfo = trafficInfo;
	}

	public FeeDetail getFeeInfo() {
		return feeInfo;
	}

	public void setFeeInfo(FeeDetail feeInfo) {
		this.feeInfo = feeInfo;
	}

	public TrafficReportApi(){
		setInterfaceName("trafficReports");
	}
}
