/*
 * Holds remaining and used traffic as floats with no unit fixed; both start at 0 and are set
 * independently.
 */
package unnamed;

public class UserDataBalance {
	
	/**余额流量*/
	private float userDataLave;
	/**已用流量*/
	private float userDataUsed;
	public float getUserDataLave() {
		return userDataLave;
	}
	public void setUserDataLave(float userDataLave) {
		this.userDataLave = userDataLave;
	}
	public float getUserDataUsed() {
		return userDataUsed;
	}
	public void setUserDataUsed(float userDataUsed) {
		this.userDataUsed = userDataUsed;
	}

}
