/*
 * Response holding one id string; it sets no interface name itself.
 */
package unnamed;

public class IdApi extends BaseResponse {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
