/*
 * Request for QueryNotify carrying an id, a message type, a version, an app key, an IMSI and an
 * MDN. It does not extend BaseRequest, so it has neither the CryptoHelper-based toString nor
 * getMethod, and it gives its name through the static getMethodString instead. getM and setM read
 * and write messageType, getV and setV read and write version, and getApp and setApp read and
 * write appKey.
 */
package unnamed;

public class QueryNotifyRequest {

	private int id;
	private String messageType;
	private String version;
	private String appKey;

	private String imsi;
	private String mdn;		

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getMdn() {
		return mdn;
	}

	public void setMdn(String mdn) {
		this.mdn = mdn;
	}
	
	public static String getMethodString(){
		return "QueryNotify";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getM() {
		return messageType;
	}

	public void setM(String m) {
		this.messageType = m;
	}

	public String getV() {
		return version;
	}

	public void setV(String v) {
		this.version = v;
	}

	public String getApp() {
		return appKey;
	}

	public void setApp(String app) {
		this.appKey = app;
	}

}
