/*
 * Reply to correctData holding three float figures, for data amount, data used and data exceeded,
 * plus a list of FlowItem entries.
 */
package unnamed;

import java.util.List;

public class CorrectDataResponse extends BaseResponse {

	/**
	 * The three figures are stored separately; nothing here derives exceeded from amount and used,
	 * so each one must be set on its own.
	 */
	private float dataAmount;
	private float dataUsed;
	private float dataExceeded;	
	private List<FlowItem> dataList;
	
	public CorrectDataResponse() {
		super();
		setInterfaceName("correctData");
	}
	
	
	public float getDataAmount() {
		return dataAmount;
	}
	
	public void setDataAmount(float dataAmount) {
		this.dataAmount = dataAmount;
	}
	
	public float getDataUsed() {
		return dataUsed;
	}
	
	public void setDataUsed(float dataUsed) {
		this.dataUsed = dataUsed;
	}
	
	public float getDataExceeded() {
		return dataExceeded;
	}
	
	public void setDataExceeded(float dataExceeded) {
		this.dataExceeded = dataExceeded;
	}
	
	public List<FlowItem> getDataList() {
		return dataList;
	}
	
	public void setDataList(List<FlowItem> dataList) {
		this.dataList = dataList;
	}
	
}
