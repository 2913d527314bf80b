package unnamed;

import java.util.HashMap;

/**
 * 系统配置获取接口请求
 */
public class GetConfigRequest extends BaseRequest {

    /**
     * 不需要获取配置信息，只需要版本.
     */
    public static final int TYPE_NONE = 0;

    /**
     * 需要获取简单信息，指定的配置信息.
     */
    public static final int TYPE_SIMPLE = 1;

    /**
     * 需要获取全部信息.
     */
    public static final int TYPE_FULL = 2;

    //用户SN号
    private String uid;

    //用户配置信息获取请求类型 1-简单，2-全量
    private int type;

    //用户的当前版本
    private String version;

    //需要获取的配置名称
    private HashMap<String, String> params;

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
     * 用户配置信息获取请求类型 1-简单，2-全量.
     *
     * @return 用户配置信息获取请求类型.
     */
    public int getType() {
        return type;
    }

    /**
     * 设置用户配置信息获取请求类型.
     *
     * @param type 用户配置信息获取请求类型.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 用户当前版本.
     *
     * @return 用户当前版本.
     */
    public String getVersion() {
        return version;
    }

    /**
     * 设置用户当前版本.
     *
     * @param version 用户当前版本.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 需要获取的配置名称.
     *
     * @return 需要获取的配置名称.
     */
    public HashMap<String, String> getParams() {
        return params;
    }

    /**
     * 设置需要获取的配置名称.
     *
     * @param params 需要获取的配置名称.
     */
    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    @Override
    public String getMethod() {
        // Must match the interface name set in GetConfigResponse.
        return "getConfig";
    }

}
