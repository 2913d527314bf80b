package unnamed;

/**
 * 标签内容搜索请求 interface: discovery params:{}
 */
public class DiscoveryRequest extends BaseRequest {

    //用户SN号
    private String uid;
    //标签id
    private int tagid;
    //当前请求页面
    private int requestPage;
    //当前页面容量
    private int capacityPage;

    /**
     * 获取用户的sn号.
     *
     * @return 用户的sn号.
     */
    public String getUid() {
        return uid;
    }

    /**
     * 设置用户的sn号.
     *
     * @param uid 用户的sn号.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 获取标签号.
     *
     * @return 标签号.
     */
    public int getTagid() {
        return tagid;
    }

    /**
     * 设置标签id.
     *
     * @param tagid 标签id.
     */
    public void setTagid(int tagid) {
        this.tagid = tagid;
    }

    /**
     * 获取当前请求页面.
     *
     * @return 当前请求页面数.
     */
    public int getRequestPage() {
        return requestPage;
    }

    /**
     * 设置当前请求页面.
     *
     * @param requestPage 当前请求页面.
     */
    public void setRequestPage(int requestPage) {
        this.requestPage = requestPage;
    }

    /**
     * 获取当前页面容量.
     *
     * @return 当前页面容量.
     */
    public int getCapacityPage() {
        return capacityPage;
    }

    /**
     * 设置当前页面容量.
     *
     * @param capacityPage 当前页面容量.
     */
    public void setCapacityPage(int capacityPage) {
        this.capacityPage = capacityPage;
    }

    @Override
    public String getMethod() {
        // Must match the interface name set in DiscoveryResponse.
        return "discovery";
    }

}
