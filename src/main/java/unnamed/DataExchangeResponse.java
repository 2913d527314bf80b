/*
 * Response holding a string parameter map; its constructor tags each instance with the interface
 * name "dataExchange", matching DataExchangeRequest.getMethod.
 */
package unnamed;

import java.util.Map;

/**
 * 周边互动接口
 */
public class DataExchangeResponse extends BaseResponse {

    private Map<String, String> params;

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public DataExchangeResponse() {
        setInterfaceName("dataExchange");
    }
}
