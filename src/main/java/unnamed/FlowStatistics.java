/*
 * Mutable record of a total flow size, the used amount and the residue, all starting at zero, plus
 * a name starting empty; the setters store each value unchecked and never derive one from another.
 */
package unnamed;

/**
 *流量统计信息
 */
public class FlowStatistics {

	private long flowSize = 0;

	private long used = 0;

	private long residue = 0;
	
	private String name ="";	

	public long getFlowSize() {
		return flowSize;
	}
	
	public void setFlowSize(long flowSize) {
		this.flowSize = flowSize;
	}

	public long getUsed() {
		return used;
	}
	
	public void setUsed(long used) {
		this.used = used;
	}

	public long getResidue() {
		return residue;
	}
	
	public void setResidue(long residue) {
		this.residue = residue;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
