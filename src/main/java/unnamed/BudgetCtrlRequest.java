/*
 * Request for the budgetCtrl call: a user id, an int target, an int control type and a float
 * control point.
 */
package unnamed;

public class BudgetCtrlRequest extends BaseRequest {

	private String appUserId;
	private int target;
	private int ctrlType;
	/**
	 * Stored as a float, so fractional values pass through, and nothing here checks its range.
	 */
	private float ctrlPoint;
	
	
	
	public BudgetCtrlRequest() {
		super();
	}

	public String getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public int getTarget() {
		return target;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public int getCtrlType() {
		return ctrlType;
	}

	public void setCtrlType(int ctrlType) {
		this.ctrlType = ctrlType;
	}

	public float getCtrlPoint() {
		return ctrlPoint;
	}

	public void setCtrlPoint(float ctrlPoint) {
		this.ctrlPoint = ctrlPoint;
	}
	
	/**
	 * BudgetCtrlResponse sets the same name as its interface name.
	 */
	@Override
	public String getMethod() {
		return "budgetCtrl";
	}
	
}
