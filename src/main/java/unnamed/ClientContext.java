/*
 * Carries one client session's state: a session id, a token array, and three string-keyed maps for
 * parameters, cookies and extras. It also has one public slot per response type, so later steps
 * can read what earlier calls stored. All fields are public and unsynchronized, so any code
 * holding the instance can replace them.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientContext {
    public String sessionId;
    public Map<String, Object> params;
    public String[] tokens;
    public Map<String, Object> cookies;
    public Map<String, Object> extras;

    public OrderResponse sessionInfo;
    public CorrectDataResponse serviceInfo;
    public PackageCheckResponse requestData;
    public BindResponse resultData;
    public BudgetCtrlResponse errorInfo;
    public ReportResponse accountInfo;
    public PointRetrieveResponse productInfo;
    public VersionUpdateApi configInfo;
    public AppSearchResponse userProfile;
    public ProductPackageResponse orderInfo;
    public ProductPackage2Response billInfo;
    public List<ProductDetail> itemList;
    public SmsTemplateResponse packageInfo;
    public AppRecommendResponse deviceInfo;
    public WallpaperResponse paymentInfo;
    
    public BindCarrierResponse contactInfo;
    /**
     * serviceInfo and extraServiceInfo share the CorrectDataResponse type, so two separate
     * responses of that kind can be kept at once.
     */
    public CorrectDataResponse extraServiceInfo;
    
    /**
     * No field has an initializer, so each null check is true here and all three maps always start
     * empty; sessionId, tokens and every response slot start null.
     */
    public ClientContext()
    {
        if (params == null) params = new HashMap<String, Object>();
        if (cookies == null) cookies = new HashMap<String, Object>();
        if (extras == null) extras = new HashMap<String, Object>();
    }
}
