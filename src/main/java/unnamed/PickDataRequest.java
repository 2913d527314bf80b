package unnamed;

import java.util.List;

/**
 * Request for "pickData" (not "dataPick", which DataPickRequest sends); it carries the collected
 * records as JSON strings.
 */
public class PickDataRequest extends BaseRequest {

	/**
	 * Collected records, each the CryptoHelper.requestMessage JSON of an infoType-tagged bean
	 * (e.g. FeedbackInfo, infoType 8).
	 */
	private List<String> infoList;

	public List<String> getInfoList() {
		return infoList;
	}

	public void setInfoList(List<String> infoList) {
		this.infoList = infoList;
	}

	@Override
	public String getMethod() {
		// "pickData", not "dataPick"; PickDataResponse sets the same name.
		return "pickData";
	}
}
