package unnamed;

import java.util.HashMap;

/**
 * 系统配置获取接口应答
 */
public class GetConfigResponse extends BaseResponse {

    //配置信息MAP
    private HashMap<String, String> configList;

    //服务器的当前版本
    private String version;

    //数据
    public Object data;


    /**
     * 获取配置信息列表.
     *
     * @return 配置信息列表.
     */
    public HashMap<String, String> getConfigList() {
        return configList;
    }

    /**
     * 设置配置信息列表.
     *
     * @param configList 配置信息列表.
     */
    public void setConfigList(HashMap<String, String> configList) {
        this.configList = configList;
    }

    /**
     * 获取当前服务器版本.
     *
     * @return 当前服务器版本.
     */
    public String getVersion() {
        return version;
    }

    /**
     * 设置当前服务器版本.
     *
     * @param version 当前服务器版本.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public GetConfigResponse() {
        // Same name as GetConfigRequest.getMethod, pairing reply and request.
        setInterfaceName("getConfig");
    }


}
