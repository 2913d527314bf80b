package unnamed;

/**
 * Push connect request carrying the push uid.
 */
public class UidMessage {

	/**
	 * Stays null until setUid is called.
	 */
	private String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
