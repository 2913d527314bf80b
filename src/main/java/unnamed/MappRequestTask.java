/*
 * Runs one service call on a background thread and hands the result back to listeners. The caller
 * executes it with a request as the first parameter and, for updateUserAttr, an optional Bitmap as
 * the second. onPreExecute calls listener.before. doInBackground then runs these steps in order:
 * it may upload the picture and store its URL on the request, turns the request into a body, then
 * encrypts and posts that body to serviceUrl. It decrypts the reply into a response class chosen
 * by method name and, for getConfig, may download the icon into the response. Each step logs and
 * swallows its own exceptions, so onPostExecute passes the listeners a response that can carry an
 * error code or be null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class MappRequestTask extends AsyncTask<Object,Integer,Object> implements ProgressListener {
	/**
	 * Tag for the android Log calls in sendRequest.
	 */
	private final static String logTag = "MappTask";
	/**
	 * When non-null, it is notified in onPostExecute before listener.
	 */
	private TaskListener externalListener = null;
	private TaskListener listener = null;
	/**
	 * Copied from MappManager.serviceUrl when the task is constructed, so a later change there
	 * does not reach an existing task; setServiceUrl overrides it.
	 */
	private String serviceUrl = MappManager.serviceUrl;

	@Override
	protected void onProgressUpdate(Integer... values) {
		// handleProgress is protected and has an empty body here, so a subclass can override it to
		// receive values passed to publishProgress.
		this.handleProgress(values);
	}

	/**
	 * The listener may be null; every use of it is guarded by a null check.
	 */
	public  MappRequestTask(TaskListener l){        
    	listener = l;
	}
	
    /**
     * Call before execute, because sendRequest reads this field on the background thread.
     */
    public void setServiceUrl(String url){
    	serviceUrl = url;
    }

	/**
	 * Runs on the UI thread before doInBackground; an exception from before() is logged, and the
	 * task still goes on to run.
	 */
	protected void onPreExecute() {
		try {
			// Executed before the background step begins.
			if (listener != null) listener.before();
		}
		catch (Exception e) {
			Logger2.printThrowable(e);
		}
	}

	/**
	 * Returns a BaseResponse, or null when params[0] is not a BaseRequest or sending or parsing
	 * failed.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		BaseResponse response = null;
		try{
			// If params[0] is missing or of the wrong type, the exception is caught below and the
			// task returns null.
			BaseRequest request = (BaseRequest) params[0];
			//上传图片向User对象写入图片url
			String method = request.getMethod();
			// Must come before buildMessageBody so the uploaded picture URL is already set on the
			// request when it is turned into the body.
			uploadPortrait(method, request, params);
			String messageBody = buildMessageBody(request);
			// The body is null for an unknown method, a failed cast, or an empty required field,
			// for example an order without a province; no network call is made then.
			if (messageBody != null){
				response = sendRequest(method, messageBody);
			}
			else{
				response = new BaseResponse();
				// 9999 marks a request that was never sent, which keeps it apart from 9000
				// (timeout) and 9001 (HTTP error) set in sendRequest.
				response.setErrorCode(9999);
			}
			//下载图片
			loadPortrait(method, response);
		}catch(Exception e){
			// Reached only from the cast or getMethod, since the helpers catch their own
			// exceptions; response is still null here.
			Logger2.printThrowable(e);
		}
		return (response);
	}
	
	/**
	 * 长传头像（当request为updateUserAttr且图片不为空时）
	 * @param method
	 * @param request
	 * @param params
	 */
	private void uploadPortrait(String method, BaseRequest request, Object[] params){
		// Errors here, such as a missing params[1] when execute was given one argument, are logged
		// and the request is sent without a picture.
		try{
			// Only the updateUserAttr method, matched case-insensitively, carries a picture.
			if(true==method.equalsIgnoreCase("updateUserAttr")){
				// A null second parameter means no picture, and the request is left unchanged.
				if(null!=params[1]){
					//有图片，上传
			    	Bitmap pic = (Bitmap)params[1];
			    	ByteArrayOutputStream out = new ByteArrayOutputStream();
			    	// PNG is lossless, so the quality argument 100 has no effect on the output.
			    	pic.compress(Bitmap.CompressFormat.PNG, 100, out); 
			    	byte[] picBuffer = out.toByteArray();
			    	// For example, a clock reading of 12345 ms gives "portrait-12345.png".
			    	String filename = String.format("%s-%d.png", "portrait", System.currentTimeMillis());
			    	// A blocking upload, which is allowed here because this runs on the background
			    	// thread.
			    	String picUrl = MappManager.getInstance().uploadPic(picBuffer,"image/png",filename);
			    	// A null URL leaves the request's attributes untouched.
			    	if(picUrl!=null){//上传成功，向对象写入图片url
			    		HashMap<String, String> attribute=new HashMap<String, String>();
			    		// The uploaded URL is stored under user.icon, the same key that
			    		// loadPortrait reads back from a getConfig reply.
			    		attribute.put("user.icon", picUrl);
			    		// For updateUserAttr the request must be an UpdateUserAttrRequest; any
			    		// other type throws and is logged.
			    		UpdateUserAttrRequest updateRequest = ((UpdateUserAttrRequest)request);
				    	updateRequest.setAttribute(attribute);
			    	}
				}

			}
			
		}catch(Exception e){
			Logger2.printThrowable(e);
		}
	}

	/**
	 * 下载头像（当request为getConfig且返回正确时）
	 * @param response
	 */
	private void loadPortrait(String method, BaseResponse response){
		// A null response throws here and is logged, so the response passed to the listener has no
		// picture.
		try{
			if(true==method.equalsIgnoreCase("getConfig")){
		    	// Only a successful reply (code 0) is used; the locally made 9000, 9001 and 9999
		    	// responses never reach the cast below.
		    	if(0L==response.getErrorCode()){
		    		//从Response中取出config对象的attribute中的user.icon的url
		    		GetConfigResponse configResponse = ((GetConfigResponse)response);
		    		// A null config map throws at containsKey, and the exception is caught and
		    		// logged.
		    		HashMap<String,String> config = configResponse.getConfigList();
		    		if(config.containsKey("user.icon")){
		    			// The downloaded Bitmap goes into the response's data field, where the
		    			// listener can read it after the task finishes.
		    			String portraitUrl = config.get("user.icon");
		    			//通过url下载图片，将返回的bitmap对象放入Response的data中
		    			configResponse.data = ToolsUtils.downloadBitmap(portraitUrl);
		    		}
		    	}
			}
		}catch(Exception e){
			Logger2.printThrowable(e);
		}
	}
	
	/**
	 * Picks the request class by method name, matched case-insensitively, and uses that object's
	 * toString as the body. Some methods first require certain fields to be non-empty. Returns
	 * null for an unrecognised method, a failed check or a cast error. Each method must also
	 * appear in sendRequest's reply mapping.
	 */
	private String buildMessageBody(BaseRequest request){
		String messageBody = null;
		try{
			String method = request.getMethod();
			if (true == method.equalsIgnoreCase("getInfo")) {
				GetInfoRequest info = (GetInfoRequest) request;
				messageBody = info.toString();
			} else if (true == method.equalsIgnoreCase("getProduct")) {
				GetProductRequest product = ((GetProductRequest) request);
				messageBody = product.toString();
			} else if (true == method.equalsIgnoreCase("order")) {
				OrderRequest order = ((OrderRequest) request);
				// An order needs appUserId, productId, province and operators. TextUtils.isEmpty
				// is true for both null and "", so any one of them missing leaves the body null.
				String pAppUserId = order.getAppUserId();
				String pProductId = order.getProductId();
				String province = order.getProvince();
				String operators = order.getOperators();

				if (!TextUtils.isEmpty(pAppUserId) && !TextUtils.isEmpty(pProductId) && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(operators)) {
					messageBody = order.toString();
				}
			} else if (true == method.equalsIgnoreCase("correctData")) {
				CorrectDataRequest correctData = (CorrectDataRequest) request;
				// correctData needs userId, province and operators to be non-empty.
				String uid = correctData.getUserId();
				String province = correctData.getProvince();
				String operators = correctData.getOperators();

				if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(operators)) {
					messageBody = correctData.toString();
				}
			} else if (true == method.equalsIgnoreCase("packageCheck")) {
				PackageCheckRequest packageCheck = (PackageCheckRequest) request;
				messageBody = packageCheck.toString();
			} else if (true == method.equalsIgnoreCase("bind")) {
				BindRequest bindRequest = (BindRequest) request;
				messageBody = bindRequest.toString();
			} else if (true == method.equalsIgnoreCase("budgetCtrl")) {
				BudgetCtrlRequest budgetCtrlRequest = (BudgetCtrlRequest) request;
				messageBody = budgetCtrlRequest.toString();
			} else if (true == method.equalsIgnoreCase("report")) {
				ReportRequest reportRequest = (ReportRequest) request;
				messageBody = reportRequest.toString();
			} else if (true == method.equalsIgnoreCase("getConfig")) {
				GetConfigRequest getConfigRequest = (GetConfigRequest) request;
				messageBody = getConfigRequest.toString();
				GetConfigRequest configRequest = (GetConfigRequest) request;
				String uid = configRequest.getUid();
				if (!TextUtils.isEmpty(uid)) {
					messageBody = (getConfigRequest.toString());
				}
			} else if (true == method.equalsIgnoreCase("retrievePoint")) {
				PointRetrieveRequest pointRetrieveRequest = (PointRetrieveRequest) request;
				messageBody = pointRetrieveRequest.toString();
			} else if (true == method.equalsIgnoreCase("versionUpdate")) {
				VersionUpdateRequest versionUpdateRequest = (VersionUpdateRequest) request;
				// versionUpdate needs appUserId and channelId.
				String appUserId = versionUpdateRequest.getAppUserId();
				String channelId = versionUpdateRequest.getChannelId();
				if(!TextUtils.isEmpty(appUserId)&&!TextUtils.isEmpty(channelId)){
					messageBody = versionUpdateRequest.toString();
				}
				
			} else if (true == method.equalsIgnoreCase("appSearch")) {
				AppSearchRequest appSearchRequest = (AppSearchRequest) request;
				messageBody = appSearchRequest.toString();
			}else if (true == method.equalsIgnoreCase("dataPick")) {
				DataPickRequest dataPickRequest = (DataPickRequest) request;
				messageBody = dataPickRequest.toString();
			} else if (true == method.equalsIgnoreCase("getProductPackage")) {
				ProductPackageRequest getProductPackageRequest = (ProductPackageRequest) request;
				messageBody = getProductPackageRequest.toString();
			} else if (true == method.equalsIgnoreCase("getSmsTemplate")) {
				SmsTemplateRequest smsTemplateRequest = (SmsTemplateRequest) request;
				// getSmsTemplate needs the SIM IMSI, province and operators.
				String simImsi = smsTemplateRequest.getSimImsi();
				String province = smsTemplateRequest.getProvince();
				String operators = smsTemplateRequest.getOperators();
				if(!TextUtils.isEmpty(simImsi)&&!TextUtils.isEmpty(province)&&!TextUtils.isEmpty(operators)){
					messageBody = smsTemplateRequest.toString();
				}
			} else if (true == method.equalsIgnoreCase("pickData")) {
				PickDataRequest pickDataRequest = (PickDataRequest) request;
				messageBody = pickDataRequest.toString();
			} else if (true == method.equalsIgnoreCase("getProductPackage2")) {
				ProductPackage2Request pProductPackage2Request = ((ProductPackage2Request) request);
				// getProductPackage2 needs the same three fields as getSmsTemplate.
				String pSimImsi = pProductPackage2Request.getSimImsi();
				String province = pProductPackage2Request.getProvince();
				String operators = pProductPackage2Request.getOperators();

				if (!TextUtils.isEmpty(pSimImsi) && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(operators)) {
					messageBody = pProductPackage2Request.toString();
				}
			} else if (true == method.equalsIgnoreCase("appRecommend")) {
				AppRecommendRequest appRecommendRequest = (AppRecommendRequest) request;
				messageBody = appRecommendRequest.toString();
			}else if (true == method.equalsIgnoreCase("wallpaper")) {
				WallpaperRequest wallpaperRequest = (WallpaperRequest) request;
				messageBody = wallpaperRequest.toString();
			} else if (true == method.equalsIgnoreCase("bindCarrier")) {
				BindCarrierRequest bindCarrierRequest = (BindCarrierRequest) request;
				messageBody = bindCarrierRequest.toString();
			} else if (true == method.equalsIgnoreCase("queryCarrierPoints")) {
				QueryCarrierPointsRequest qCarrierPointsRequest = (QueryCarrierPointsRequest) request;
				messageBody = qCarrierPointsRequest.toString();
			} else if (true == method.equalsIgnoreCase("discovery")) {
				DiscoveryRequest discoveryRequest = (DiscoveryRequest) request;
				messageBody = discoveryRequest.toString();
			} else if (true == method.equalsIgnoreCase("sendCheckCode")) {
				SendCheckCodeRequest sCheckCodeRequest = (SendCheckCodeRequest) request;
				// sendCheckCode needs userId, province and operators.
				String uid = sCheckCodeRequest.getUserId();
				String province = sCheckCodeRequest.getProvince();
				String operators = sCheckCodeRequest.getOperators();
				if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(operators)) {
					messageBody = sCheckCodeRequest.toString();
				}
			} else if (true == method.equalsIgnoreCase("queryCDR")) {
				CdrQueryRequest cdrQueryRequest = (CdrQueryRequest) request;
				messageBody = cdrQueryRequest.toString();
			} else if (true == method.equalsIgnoreCase("payAttention")) {
				PayAttentionRequest payAttentionRequest = (PayAttentionRequest)request;
				messageBody = payAttentionRequest.toString();
			} else if (true == method.equalsIgnoreCase("uploadArticleComment")) {
				ArticleCommentRequest2 articleCommentRequest2 = (ArticleCommentRequest2)request;
				messageBody = articleCommentRequest2.toString();
			} else if (true == method.equalsIgnoreCase("getArticleComment")) {
				ArticleCommentRequest articleCommentRequest = (ArticleCommentRequest)request;
				messageBody = articleCommentRequest.toString();
			} else if (true == method.equalsIgnoreCase("updateUserAttr")) {
				UpdateUserAttrRequest updateUserAttrRequest = (UpdateUserAttrRequest)request;
				messageBody = updateUserAttrRequest.toString();
			} else if (true == method.equalsIgnoreCase("queryAccStat")) {
				AccountStatRequest accountStatRequest = (AccountStatRequest)request;
				messageBody = accountStatRequest.toString();
			} else if (true == method.equalsIgnoreCase("queryTraffic")) {
				QueryTrafficRequest queryTrafficRequest = (QueryTrafficRequest)request;
				messageBody = queryTrafficRequest.toString();
			} else if (true == method.equalsIgnoreCase("register")) {
				RegisterRequest registerRequest = (RegisterRequest) request;
				// register needs only a non-empty IMSI.
				String imsi = registerRequest.getImsi();
				if (!TextUtils.isEmpty(imsi)) {
					messageBody = registerRequest.toString();
				}
			} else if (true == method.equalsIgnoreCase("dataExchange")) {
				DataExchangeRequest dataExchangeRequest = (DataExchangeRequest)request;
				messageBody = dataExchangeRequest.toString();
			} else if (true == method.equalsIgnoreCase("trafficReports")) {
				TrafficReportRequest trafficReportRequest = (TrafficReportRequest)request;
				// trafficReports needs mdn, province and operators.
				String mdn = trafficReportRequest.getMdn();
				String province = trafficReportRequest.getProvince();
				String operators =trafficReportRequest.getOperators();
				if(!TextUtils.isEmpty(mdn)&&!TextUtils.isEmpty(province)&&!TextUtils.isEmpty(operators)){
					messageBody = trafficReportRequest.toString();
				}
			} else if (true == method.equalsIgnoreCase("getUserServicePassword")) {
				ServicePasswordRequest servicePwdRequest = (ServicePasswordRequest)request;
				messageBody = servicePwdRequest.toString();
			} else if (true == method.equalsIgnoreCase("addPoints")) {
				AddPointsRequest addPointsRequest = (AddPointsRequest)request;
				messageBody = addPointsRequest.toString();
			} else if (true == method.equalsIgnoreCase("exchangePoints")) {
				ExchangePointsRequest exchangePointsRequest = (ExchangePointsRequest)request;
				messageBody = exchangePointsRequest.toString();
			}
		}catch(Exception e){
			// A request whose class does not match its method name fails the cast and ends here,
			// so the body stays null and the caller reports 9999.
			Logger2.printThrowable(e);
		}
		return messageBody;
	}
	
	/**
	 * Returns a parsed response, a 9000 or 9001 error response, or null if an exception occurred
	 * or the method has no mapping below.
	 */
	private BaseResponse sendRequest(String method, String messageBody) {
		BaseResponse response = null;
		try{
			Log.i(logTag, method);
			// A new id and a date with no separator are made for each call. Both are used for the
			// signature and the encryption, and the same requestDate must later decrypt the reply.
			String requestUid = CryptoHelper.getUUID();
			String requestDate = ToolsUtils.getCurrentSystemDateByBreakCharacter("");
			String requestSignature = CryptoHelper.genHeader(requestUid,requestDate,method);
			Logger2.info(CryptoHelper.class.getName(), "requsetHeader built");
			Log.i(logTag, "requsetHeader built");
			
			// messageBody is non-null here because doInBackground only calls this when the body
			// was built.
			Logger2.info(CryptoHelper.class.getName(), "requsetBody length:"+messageBody.length());
			Log.i(logTag, "requsetBody length:"+messageBody.length());
			
			String cryptedRequest = CryptoHelper.encryptMessage(requestUid,requestDate,requestSignature,messageBody);
			Logger2.info(CryptoHelper.class.getName(), "cryptedRequest:"+cryptedRequest);
			
			//发送加密后的字符串
			HttpServiceClient http = new HttpServiceClient(this);
			// The client is given this task as its ProgressListener. Its callbacks (onProgres,
			// start, stop) have empty bodies below.
			http.setUrl(serviceUrl);
			// A blocking POST of the encrypted string. If it returns null, equals throws, the
			// exception is logged and the response is null.
			String cryptedResponse = http.post(cryptedRequest);
			
			//解密
			if (cryptedResponse.equals(HttpServiceClient.timeoutResult)){
				response = new BaseResponse();
				response.setErrorCode(9000l);
			}
			else if (cryptedResponse.equals(HttpServiceClient.errorResult)){
				response = new BaseResponse();
				response.setErrorCode(9001l);
			}
			else {
				// The reply is decrypted with the same requestDate that was used to encrypt the
				// request.
				String responseMessage = CryptoHelper.decryptMessage(requestDate, cryptedResponse);
				Logger2.debug(CryptoHelper.class.getName(), "response decrypted");
	
				// Maps the JSON onto the class for this method. Several targets are named Api, not
				// Response, and each one must be a BaseResponse or the cast throws and the
				// response becomes null. A new method must be added both here and in
				// buildMessageBody.
				if (true == method.equalsIgnoreCase("getInfo"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, GetInfoResponse.class);
				else if (true == method.equalsIgnoreCase("getProduct"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, GetProductResponse.class);
				else if (true == method.equalsIgnoreCase("order"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, OrderResponse.class);
				else if (true == method.equalsIgnoreCase("correctData"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, CorrectDataResponse.class);
				else if (true == method.equalsIgnoreCase("packageCheck"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, PackageCheckResponse.class);
				else if (true == method.equalsIgnoreCase("bind"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, BindResponse.class);
				else if (true == method.equalsIgnoreCase("budgetCtrl"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, BudgetCtrlResponse.class);
				else if (true == method.equalsIgnoreCase("report"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, ReportResponse.class);
				else if (true == method.equalsIgnoreCase("getConfig"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, GetConfigResponse.class);
				else if (true == method.equalsIgnoreCase("retrievePoint"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, PointRetrieveResponse.class);
				else if (true == method.equalsIgnoreCase("versionUpdate"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, VersionUpdateApi.class);
				else if (true == method.equalsIgnoreCase("appSearch"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, AppSearchResponse.class);
				else if (true == method.equalsIgnoreCase("dataPick"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, DataPickResponse.class);
				else if (true == method.equalsIgnoreCase("getProductPackage"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, ProductPackageResponse.class);
				else if (true == method.equalsIgnoreCase("getSmsTemplate"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, SmsTemplateResponse.class);
				else if (true == method.equalsIgnoreCase("pickData"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, PickDataResponse.class);
				else if (true == method.equalsIgnoreCase("getProductPackage2"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, ProductPackage2Response.class);
				else if (true == method.equalsIgnoreCase("appRecommend"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, AppRecommendResponse.class);
				else if (true == method.equalsIgnoreCase("wallpaper"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, WallpaperResponse.class);
				else if (true == method.equalsIgnoreCase("bindCarrier"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, BindCarrierResponse.class);
				else if (true == method.equalsIgnoreCase("queryCarrierPoints"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, QueryCarrierPointsResponse.class);
				else if (true == method.equalsIgnoreCase("discovery"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, DiscoveryResponse.class);
				else if (true == method.equalsIgnoreCase("sendCheckCode")){
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, SendCheckCodeResponse.class);
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, SendCheckCodeResponse.class);
				}
				else if (true == method.equalsIgnoreCase("queryCDR"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, CdrQueryResponse.class);
				else if (true == method.equalsIgnoreCase("payAttention"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, PayAttentionResponse.class);
				else if (true == method.equalsIgnoreCase("uploadArticleComment"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, UploadArticleCommentApi.class);
				else if (true == method.equalsIgnoreCase("getArticleComment"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, ArticleCommentResponse.class);
				else if (true == method.equalsIgnoreCase("updateUserAttr"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, UpdateUserAttrApi.class);
				else if (true == method.equalsIgnoreCase("queryAccStat"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, AccountStatResponse.class);
				else if (true == method.equalsIgnoreCase("queryTraffic"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, QueryTrafficResponse.class);
				else if (true == method.equalsIgnoreCase("register"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, RegisterResponse.class);
				else if (true == method.equalsIgnoreCase("dataExchange"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, DataExchangeResponse.class);
				else if (true == method.equalsIgnoreCase("trafficReports"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, TrafficReportApi.class);
				else if (true == method.equalsIgnoreCase("getUserServicePassword"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, ServicePasswordApi.class);
				else if (true == method.equalsIgnoreCase("addPoints"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, AddPointsApi.class);
				else if (true == method.equalsIgnoreCase("exchangePoints"))
					response = (BaseResponse) CryptoHelper.getBeanByJson(responseMessage, ExchangePointsResponse.class);
			}

		}catch(Exception e){
			// After an exception the response stays null; loadPortrait then logs its own error,
			// and the listeners receive null.
			Logger2.printThrowable(e);
		}
		return response;
	}
	
	/**
	 * A hook for subclasses, fed by onProgressUpdate.
	 */
	protected void handleProgress(Integer... percents) {
		
	}

	/**
	 * Runs on the UI thread with doInBackground's result, which may be null. Listeners must handle
	 * a null requestResult.
	 */
	@Override
	protected void onPostExecute(Object result) {
		try {
			// Both calls share one try, so an exception thrown by externalListener means listener
			// is not called.
			if (externalListener != null)	externalListener.after((BaseResponse)result);
			if (listener != null)	listener.after((BaseResponse)result);
		}
		catch (Exception e) {
			Logger2.printThrowable(e);
		}		
	}
	
	/**
	 * A progress callback from HttpServiceClient, ignored here.
	 */
	@Override
	public void onProgres(int percent, int currentSize) {
		
	}
	
	/**
	 * A start callback from HttpServiceClient, ignored here.
	 */
	@Override
	public void start() {
		
	}

	/**
	 * A failure callback from HttpServiceClient, ignored here; failures reach the caller through
	 * the 9000 and 9001 result strings instead.
	 */
	@Override
	public void stop(int errorType, Exception exception) {
		
	}
	
}
