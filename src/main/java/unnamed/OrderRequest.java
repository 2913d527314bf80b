/*
 * Order request holding the app-side user id, product id, carrier auth flag, operator, province
 * and a business parameter map; getMethod returns the fixed name "order".
 */
package unnamed;

import java.util.Map;

/**
 * 订购请求 interface : order params:{}
 */
public class OrderRequest extends BaseRequest {

    private String appUserId;//应用侧用户id
    private String productId;//当前订购/变更的产品ID
    /**
     * An int flag that defaults to 0 when unset; this class places no bound on its value.
     */
    private int carrierAuth;//是否使用运营商鉴权
    private String operators;//运营商
    private String province;//省份
    /**
     * Null unless setParams is called; the setter stores the map reference as given, and keys and
     * values are free strings.
     */
    private Map<String, String> params; // 订购业务参数


    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getCarrierAuth() {
        return carrierAuth;
    }

    public void setCarrierAuth(int carrierAuth) {
        this.carrierAuth = carrierAuth;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * The name is constant regardless of field values.
     */
    @Override
    public String getMethod() {
        return "order";
    }

}
