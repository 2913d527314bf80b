/*
 * Plain value holder for an area id, a band string, an integer type and a SIM id; the constructor
 * sets all four fields, and each field has a getter and a setter that store values as given.
 */
package unnamed;

public class AreaBandInfo {
	private String areaId;
	private String band;
	private int type;
	private int simId;
	
	public AreaBandInfo(String areaId, String band, int type, int simId) {
		this.areaId = areaId;
		this.band = band;
		this.type = type;
		this.simId = simId;
	}
	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public String getBand() {
		return band;
	}
	public void setBand(String band) {
		this.band = band;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getSimId() {
		return simId;
	}
	public void setSimId(int simId) {
		this.simId = simId;
	}
	
	
}
