/*
 * Traffic record with a long one-day traffic value, an integer id, a long generation time and an
 * IMSI string, plus a type code that starts at 6.
 */
package unnamed;

/**
 * 表示该用户的流量信息.
 */
public class TrafficInfo {
    private long oneDayNetTrafficData;
    private int id;
    private long generationTime;
    private String imsi;
    /**
     * Initialised to 6 but, unlike FeedbackInfo and UserIdentity, has a setter, so callers can
     * overwrite it.
     */
    private int infoType = 6;

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getOneDayNetTrafficData() {
        return oneDayNetTrafficData;
    }

    public void setOneDayNetTrafficData(long oneDayNetTrafficData) {
        this.oneDayNetTrafficData = oneDayNetTrafficData;
    }

    public long getGenerationTime() {
        return generationTime;
    }

    public void setGenerationTime(long generationTime) {
        this.generationTime = generationTime;
    }

    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }
}
