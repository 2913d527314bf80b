/*
 * Reply to getInfo that groups three nested objects: account details, point details, and an
 * AccountBindInfo of bound identities. Each of the three is null until its setter is called.
 */
package unnamed;

public class GetInfoResponse extends BaseResponse {
	private UserInfo accountInfo;
	private PointInfo pointInfo;
	private AccountBindInfo bindInfo;
	
	public GetInfoResponse() {
		super();
		setInterfaceName("getInfo");
	}
	
	public UserInfo getAccountInfo() {
		return accountInfo;
	}
	
	public void setAccountInfo(UserInfo accountInfo) {
		this.accountInfo = accountInfo;
	}
	
	public PointInfo getPointInfo() {
		return pointInfo;
	}
	
	public void setPointInfo(PointInfo pointInfo) {
		this.pointInfo = pointInfo;
	}
	
	public AccountBindInfo getBindInfo() {
		return bindInfo;
	}
	
	public void setBindInfo(AccountBindInfo bindInfo) {
		this.bindInfo = bindInfo;
	}
	
}
