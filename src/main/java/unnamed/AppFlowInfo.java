/*
 * Carries one app's traffic record: its package and display name, traffic counts split by network
 * kind, a generation time and an int type code. Instances are filled through setters, and the
 * counts and time are stored as long values.
 */
package unnamed;

public class AppFlowInfo {

	private String appPackageName;
	private String appName;
	private long appFlowBy3G;
	private long appFlowByWifi;
	private long appFlowByHidden;
	private long appFlowByTotal;
	private long generationTime;
	/**
	 * Every new instance starts with type code 3 and keeps it unless setInfoType overwrites it;
	 * ProductPackageInfo uses the same field but starts at 4.
	 */
	private int infoType = 3;
	
	public String getAppPackageName() {
		return appPackageName;
	}
	
	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}
	
	public String getAppName() {
		return appName;
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public long getAppFlowBy3G() {
		return appFlowBy3G;
	}
	
	public void setAppFlowBy3G(long appFlowBy3G) {
		this.appFlowBy3G = appFlowBy3G;
	}
	
	public long getAppFlowByHidden() {
		return appFlowByHidden;
	}
	
	public void setAppFlowByHidden(long appFlowByHidden) {
		this.appFlowByHidden = appFlowByHidden;
	}
	
	public long getGenerationTime() {
		return generationTime;
	}
	
	public void setGenerationTime(long generationTime) {
		this.generationTime = generationTime;
	}
	
	public int getInfoType() {
		return infoType;
	}
	
	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}

}
