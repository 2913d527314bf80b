package unnamed;

import java.util.List;
import java.util.Map;

/**
 * 标签内容搜索应答 interface : discovery params:{}
 */
public class DiscoveryResponse extends BaseResponse {

    /**
     * Null unless set; an empty result and an unset list are not told apart here.
     */
    private List<ContentItem> contents;
    private Map<String, String> params;

    /**
     * 获取内容列表
     *
     * @return 内容列表
     */
    public List<ContentItem> getContents() {
        return contents;
    }

    /**
     * 设置内容列表
     *
     * @param contents 内容列表
     */
    public void setContents(List<ContentItem> contents) {
        this.contents = contents;
    }

    /**
     * 获取参数列表
     *
     * @return 参数列表
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * 设置参数列表
     *
     * @param params 参数列表
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public DiscoveryResponse() {
        // Same name as DiscoveryRequest.getMethod, pairing reply and request.
        setInterfaceName("discovery");
    }
}
