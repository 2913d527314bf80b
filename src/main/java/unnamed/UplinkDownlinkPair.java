/*
 * Pairs one uplink command string with one downlink body string, each null until set.
 */
package unnamed;

public class UplinkDownlinkPair {

	private String uplinkCommand;
	private String downlinkBody;
	
	public String getUplinkCommand() {
		return uplinkCommand;
	}
	
	public void setUplinkCommand(String uplinkCommand) {
		this.uplinkCommand = uplinkCommand;
	}
	
	public String getDownlinkBody() {
		return downlinkBody;
	}
	
	public void setDownlinkBody(String downlinkBody) {
		this.downlinkBody = downlinkBody;
	}
	
}
