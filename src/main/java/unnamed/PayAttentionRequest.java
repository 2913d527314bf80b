package unnamed;

/**
 * Request for "payAttention": marks (type 1) or unmarks (type -1) a discovery article as hot for
 * the user. The JSON name "articleid" is all lower case.
 */
public class PayAttentionRequest extends BaseRequest {

	private String uid;
	/**
	 * The field name gives the all-lower-case JSON key, so renaming it changes the key.
	 */
	private int articleid;
	/**
	 * 1 marks, -1 unmarks; 0 until set.
	 */
	private int type;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getArticleid() {
		return articleid;
	}

	public void setArticleid(int articleid) {
		this.articleid = articleid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String getMethod() {
		return "payAttention";
	}
}
