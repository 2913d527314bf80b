package unnamed;

/**
 * Common part of a pushed message: messageid (a numeric string) and type (1 notice,
 * 2 announcement, 3 action link). Concrete, because every inbound push is parsed as this class first.
 */
public class MessageBase {

	private String messageid;
	/**
	 * Stays 0 until set, which is none of the three defined types.
	 */
	private int type;

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
