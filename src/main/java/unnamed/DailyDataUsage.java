/*
 * Holds one day's usage record: a date kept as a string and three long counters for gprs, WLAN
 * duration and WLAN volume, with plain getters and setters and no checks.
 */
package unnamed;

public class DailyDataUsage {
    private String date;
    private long gprs;
    private long wlanDuration;
    private long wlan;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getGprs() {
        return gprs;
    }

    public void setGprs(long gprs) {
        this.gprs = gprs;
    }

    public long getWlanDuration() {
        return wlanDuration;
    }

    public void setWlanDuration(long wlanDuration) {
        this.wlanDuration = wlanDuration;
    }

    public long getWlan() {
        return wlan;
    }

    public void setWlan(long wlan) {
        this.wlan = wlan;
    }
}
