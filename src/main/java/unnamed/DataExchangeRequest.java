/*
 * Request carrying a user id and a string parameter map; getMethod returns the fixed name
 * "dataExchange", the same interface name DataExchangeResponse sets in its constructor.
 */
package unnamed;

import java.util.Map;

/**
 * 周边互动请求 interface : dataExchange params:{}
 */
public class DataExchangeRequest extends BaseRequest {

    private String uid;
    private Map<String, String> params;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String getMethod() {
        return "dataExchange";
    }
}
