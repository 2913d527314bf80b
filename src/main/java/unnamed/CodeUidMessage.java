package unnamed;

/**
 * Push bind reply: the result code and the push uid the server assigned.
 */
public class CodeUidMessage extends CodeMessage {

	/**
	 * The server assigns this on bind. It is null until set.
	 */
	private String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
