package unnamed;

import java.util.Map;

/**
 * One EVENT_LOG row: type 1 info, 2 warning, 3 order, 4 and 5 ad events; dateTime is
 * "yyyy-MM-dd HH:mm:ss". Equal rows are equal objects, and the newest sorts first.
 */
public class LogEntry implements Comparable<LogEntry> {

	private int type;
	private int simId;
	private String event;
	private String dateTime;
	private Map<String, String> param;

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

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public Map<String, String> getParam() {
		return param;
	}

	public void setParam(Map<String, String> param) {
		this.param = param;
	}

	@Override
	public int compareTo(LogEntry another) {
		String mine = dateTime == null ? "" : dateTime;
		String other = another.dateTime == null ? "" : another.dateTime;
		// Reversed order: later times sort first. This works because the fixed-width format orders
		// like the time itself. A null dateTime counts as "" and sorts last.
		return other.compareTo(mine);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LogEntry)) {
			return false;
		}
		LogEntry other = (LogEntry) o;
		// param is left out, so rows that differ only in param are equal.
		return simId == other.simId && type == other.type && same(event, other.event)
				&& same(dateTime, other.dateTime);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals(), which equal objects need for equal hashes.
		int result = simId * 31 + type;
		result = result * 31 + (event == null ? 0 : event.hashCode());
		return result * 31 + (dateTime == null ? 0 : dateTime.hashCode());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
