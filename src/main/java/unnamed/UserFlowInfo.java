/*
 * User data-flow record with remaining, used and total amounts as longs, an IMSI string, a
 * generation time and a type code starting at 2. The three amounts are stored independently, so
 * setting two of them does not update the third.
 */
package unnamed;

/**
 * 表示该用户的流量信息.
 */
public class UserFlowInfo {
    /**
     * Nothing derives this from the other two; for total 1000 and used 300, the remaining 700 has
     * to be set explicitly.
     */
    private long userFlowLave;
    private long userFlowUsed;
    private long userFlowTotal;
    private String userImsi;
    private long generationTime;
    /**
     * Starts at 2 and can be overwritten through setInfoType.
     */
    private int infoType = 2;

    /**
     * 剩余可用流量.
     *
     * @return 剩余可用流量.
     */
    public long getUserFlowLave() {
        return userFlowLave;
    }

    /**
     * 设置剩余可用流量.
     *
     * @param userFlowLave 剩余可用流量.
     */
    public void setUserFlowLave(long userFlowLave) {
        this.userFlowLave = userFlowLave;
    }

    /**
     * 返回已使用的数据量.
     *
     * @return 已使用的数据量.
     */
    public long getUserFlowUsed() {
        return userFlowUsed;
    }

    /**
     * 设置已使用的流量.
     *
     * @param userFlowUsed 已使用的流量.
     */
    public void setUserFlowUsed(long userFlowUsed) {
        this.userFlowUsed = userFlowUsed;
    }

    /**
     * 返回总的流量.
     *
     * @return 总的流量.
     */
    public long getUserFlowTotal() {
        return userFlowTotal;
    }

    /**
     * 设置总的的流量.
     *
     * @param userFlowTotal 总的流量.
     */
    public void setUserFlowTotal(long userFlowTotal) {
        this.userFlowTotal = userFlowTotal;
    }

    /**
     * 返回生成时间戳.
     *
     * @return 生成时间戳.
     */
    public long getGenerationTime() {
        return generationTime;
    }

    /**
     * 设置生成时间戳.
     *
     * @param generationTime 生成时间戳.
     */
    public void setGenerationTime(long generationTime) {
        this.generationTime = generationTime;
    }

    /**
     * Returns 2 unless setInfoType has replaced it.
     */
    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public String getUserImsi() {
        return userImsi;
    }

    public void setUserImsi(String userImsi) {
        this.userImsi = userImsi;
    }
}
