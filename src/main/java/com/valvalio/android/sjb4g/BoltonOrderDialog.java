/*
 * Shows a prompt for ordering a data add-on package and places the order either by SMS or by a
 * network request. showDialogOrderBoltonPackage first checks productInfo and its target number,
 * then uses the mode to open either the manual confirm dialog or the auto-order prompt. Both
 * dialogs pass confirmListener next to their confirm or renew label. confirmListener picks the
 * channel from productInfo: channel 0 sends an order SMS, and ORDER_CHANNEL_APP calls
 * buyBoltonPackage, which builds an OrderRequest for the current SIM and shows the server's answer
 * in a dialog. After either channel it appends a local order record, may post a delayed refresh to
 * the caller's handler, and logs an event.
 */
package com.valvalio.android.sjb4g;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;

import com.valvalio.android.sjb4g.ui.UiHelper;

import unnamed.MappManager;
import unnamed.TaskListener;
import unnamed.OrderRequest;
import unnamed.BaseResponse;
import unnamed.OrderResponse;
import unnamed.ProductSpec;
import unnamed.LogManager;
import unnamed.Logger2;
import unnamed.SimInfoHolder;
import unnamed.ToolsUtils;
import unnamed.AppPreferences;
import unnamed.MobileDataHelper;
import unnamed.UmengStats;

public class BoltonOrderDialog {
    /**
     * Compared with productInfo.getOrderChannel() in confirmListener, where 0 means SMS. Any other
     * channel value places no order, but the order record, refresh check and event log still run.
     */
    public static final int ORDER_CHANNEL_APP = 1;//通过AP接口订购

    /** 自动、手动订购超量加油包 */
    public static final int MODE_AUTO_ORDER = 0;
    public static final int MODE_MANUAL_ORDER = 1;

    /**
     * May be null; it is used only to post message 1 five seconds after a confirm click.
     */
    private Handler handler;
    private Context context;
    private ProductSpec productInfo;
    private AppPreferences config;
    private int mode;

    /**
     * Opened lazily on the first confirm click and reused after that.
     */
    private SharedPreferences prefs;

    /**
     * 构建超量购买加油包提示对话框
     * 
     * @param productInfo
     *          资费详情，抽象数据模型
     * @param mode
     *          订购模式：自动或手动
     * @param handler
     *          刷新页面的Handler
     */
    public BoltonOrderDialog(Context ctx, ProductSpec productInfo, int mode, Handler handler) {
        // productInfo is not checked here. A null value is caught later in
        // showDialogOrderBoltonPackage, which shows a toast instead of a dialog.
        this.context = ctx;
        this.config = AppPreferences.getInstance(ctx);
        this.productInfo = productInfo;
        this.mode = mode;
        this.handler = handler;
    }
    
    /**
     * 执行加油包链接类型订购加油包
     */
    private void buyBoltonPackage() {
       
        // The toast appears before the request starts; the result arrives later through the
        // listener's after callback.
        String progressMsg = context.getString(R.string.bolt_loading_buying);
        UiHelper.showToast(context, progressMsg);
        
        // The current SIM index selects the IMSI, which keys the MDN, operator and province
        // lookups below, so the index must lie inside the imsis array.
        int defaultIndex = config.getCurrentSim();
        String imsi = SimInfoHolder.getInstance(context).imsis[defaultIndex];
        String mdn = config.getUserMDN(imsi);
        
        // A missing MDN is sent as an empty user id rather than null.
        if( mdn == null ){
            mdn = "";
        }

        // The request's product id is the target number. getProductId is used only for the local
        // order record in confirmListener.
        String productId = productInfo.getTargetNum();
        if (productId == null) {
            productId = "";
        }

        OrderRequest request = new OrderRequest();
        request.setAppUserId(mdn);
        request.setProductId(productId);
        // carrierAuth is 1 when MappManager reports the user as bound, and 0 otherwise.
        request.setCarrierAuth(true != MappManager.isUserBind(context) ? 0 : 1);
        request.setOperators(config.readSimOperatorCode(imsi));
        request.setProvince(config.readSimProvinceCode(imsi));

        // The call is asynchronous: before does nothing, and after receives the response or null.
        MappManager.getInstance().callMapp(request, new TaskListener() {

            @Override
            public void before() {
            }

            @Override
            public void after(BaseResponse res) {
                // A null response is treated as a network failure and shows only a toast.
                if (res == null) {
                    UiHelper.showToast(context, context.getString(R.string.net_error));

                } else {
                    OrderResponse result = null;
                    String title;
                    String message;
                    String ok = context.getString(R.string.button_ok);

                    // Error code 0 is the only case in which res is cast to OrderResponse, so
                    // error responses can be any BaseResponse.
                    if (res.getErrorCode() == 0) {
                        result = (OrderResponse)res;
                        // The first line shows the order id and the second shows the order
                        // content.
                        message = String.format("订单号:%s\n%s", result.getOrderId(), result.getOrderContent());
                        title = context.getString(R.string.bolt_dialog_title_order_ok);

                        // This event text is filled with name, volume and price, and is logged as
                        // event type 3 only on success.
                        String log = String.format(context.getString(R.string.event_log_order_product),
                                productInfo.getProductName(), productInfo.getProductVolume(), productInfo.getProductPrice());
                        LogManager logMgr = new LogManager(context);
                        logMgr.logEvent(3, log, null);

                    } else {
                        // A non-zero code shows the server's own error message under the info
                        // title.
                        message = res.getErrorMsg();
                        title = context.getString(R.string.bolt_dialog_title_order_info);
                    }

                    // Only an OK button is given, and it has no listener, so the dialog just
                    // reports the result.
                    UiHelper.showYesNoAlertDialog(context, title, message, ok, null, null, null);
                }
            }
        });
    }
    /**
     * 展示加油包订购界面
     */
    public void showDialogOrderBoltonPackage() {
        // Both order channels need productInfo and its target number (SMS destination or request
        // product id), so either missing stops here with a toast.
        if (productInfo == null) {
            // 未获取到套内信息，给出提示
            UiHelper.showToast(context, context.getString(R.string.bolt_error_no_order_package));
            return;
        } else {
            String targetNum = productInfo.getTargetNum();

            if (targetNum == null || targetNum.length() == 0) {
                // 未获取到订购加油包动作
                UiHelper.showToast(context, context.getString(R.string.bolt_error_no_order_target_num));
                return;
            }
        }
        
        // MODE_MANUAL_ORDER asks for confirmation; MODE_AUTO_ORDER offers renewal and possibly
        // disconnection.
        switch (mode) {
        case MODE_MANUAL_ORDER: 
            showBindDialog(); 
            break;
        case MODE_AUTO_ORDER: 
            showAutoOrderDialog(); 
            break;
        default: break;
        }
    }
    
    /**
     * 展示订购确认对话框
     */
    private void showBindDialog() {
        String errorMsg;
        // When app ordering is supported, the message names the product; otherwise it carries the
        // SMS-order notice.
        if (true == MappManager.supportOrder) {
            errorMsg = String.format(context.getString(R.string.bolt_order_bind_dialog_message),
                    productInfo.getProductName());
        } else {
            errorMsg = context.getString(R.string.bolt_order_sms_dialog_message);
        }
        String message = errorMsg;
        String ok = context.getString(R.string.button_ok);
        String cancel = context.getString(R.string.button_cancel);
        String title = context.getString(R.string.notification_title);
        // The cancel button gets no listener; only OK triggers confirmListener.
        UiHelper.showYesNoAlertDialog(context, title, message, ok, cancel, confirmListener, null);
       // The stats event is recorded when the dialog is shown, before the user answers.
       UmengStats.onEnvent(context, "event_clickOrderFlow"); 
    }
    
    /**
     * 弹出订购对话框
     */
    private void showAutoOrderDialog() {
        String errorMsg;
        // Both branches build the same volume-and-price prompt. Without app ordering support, the
        // SMS notice is appended after a Chinese full stop.
        if (true != MappManager.supportOrder) {
            
            String start = String.format(context.getString(R.string.notification_auto_order_bolton_dialog_message), 
                    productInfo.getProductVolume() + " " + productInfo.getProductPrice());
            String end = context.getString(R.string.bolt_order_sms_dialog_message);
            errorMsg = start + "。" + end;
        } else {
            errorMsg = String.format(context.getString(R.string.notification_auto_order_bolton_dialog_message), 
                    productInfo.getProductVolume() + " " + productInfo.getProductPrice());
        }
        String message = errorMsg;

        // The middle button turns mobile data off. Any exception is logged and swallowed so the
        // click cannot crash the dialog.
        DialogInterface.OnClickListener middleOnClick = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    MobileDataHelper.setMobileDataEnabled(context, false);

                } catch (Exception e) {
                    Logger2.printThrowable(e);
                }
                
            }
        };
        String renew = context.getString(R.string.notification_button_renew_order);
        String disconnetion = context.getString(R.string.notification_button_disconnection);
        String isKnow = context.getString(R.string.notification_button_know);
        String title = context.getString(R.string.notification_title);
        
        // When the PROTECT_AUTO_DISCONNECT switch is on, a three-button dialog (renew, disconnect,
        // acknowledge) is shown; otherwise only renew and acknowledge.
        boolean closeDataSwith = config.readFunctionSwitch("PROTECT_AUTO_DISCONNECT");
        
        if (closeDataSwith) {
            UiHelper.showAlertDialog(context, title, message, renew, confirmListener,
                    disconnetion, middleOnClick, isKnow, null);
        } else {
            UiHelper.showYesNoAlertDialog(context, title, message, renew, isKnow, confirmListener, null);
        }
       UmengStats.onEnvent(context, "event_clickOrderFlow"); 
    }

    /**
     * 购买流量包按钮 
     */
    private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
        // The pressed button index is ignored, because this listener is attached only to the
        // confirm or renew button.
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            
            //产品链接类型
            int orderChannel = productInfo.getOrderChannel();
            //订购指令
            String productCommand = productInfo.getProductCommand();
            
            if (orderChannel == 0) { //短信订购
                
            	String msgContent;
            	// Product type 6 selects the points-redemption SMS template; every other type uses
            	// the traffic template.
            	if(6 == productInfo.getProductType())
            	{
		            //积分订购短信
		            msgContent = context.getString(R.string.bolt_order_sms_points_for_traffic);
            	}
            	else
            	{
            		//流量订购短信
            		msgContent = context.getString(R.string.bolt_order_sms_traffic);
            	}
                
                // The order SMS goes to the target number and carries the product command.
                ToolsUtils.sendOrderSms(context, productInfo.getTargetNum(), productCommand, true, msgContent);
                
            } else if (orderChannel == ORDER_CHANNEL_APP) { //直接订购

                buyBoltonPackage();

            }

            // Appends a record of the form "id,1,time;", for example "A1,1,1000;" for product A1
            // at time 1000 ms.
            String productId = productInfo.getProductId();
            String boltOrderInfo = productId + "," + 1 + "," + System.currentTimeMillis() + ";";
            config.appendBoltonOrderInfo(boltOrderInfo);
            //短信发送成功后，延迟通知页面刷新
            if (null == prefs) {
                prefs = context.getSharedPreferences("isSendPackOK", Context.MODE_PRIVATE);
            }
            // A refresh (message 1) is posted after 5 seconds only when a handler exists and the
            // stored SMS flag contains the success marker.
            String smsConstent = prefs.getString("SEND_SMS_FLAG", "");
            if (null != handler && smsConstent.contains(",发送成功!")) {
                handler.sendEmptyMessageDelayed(1, 5 * 1000);
            }
            //记录用户订购行为
            String log = String.format(context.getString(R.string.event_log_order_product),
                    productInfo.getProductName());
            LogManager logMgr = new LogManager(context);
            logMgr.logEvent(3, log, null);
        }

    };
}
