/*
 * Lets the user bind a phone number and its service password to the current SIM card, then moves
 * on to the main screen. The get-code button saves both inputs in fields, shows a loading view and
 * hands the handler to MappManager.prepareForBind. The handler runs doBind with those saved fields
 * when a message with what 99 arrives. doBind sends a BindCarrierRequest built from the current
 * SIM's stored imsi, operator and province. On success it stores the number, derives an
 * auto-correct time, syncs user state and navigates away. The phone field shows a tick or cross as
 * it is typed, and a restore screen can refill both fields.
 */
package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.valvalio.android.sjb4g.nettraffic.SmsCheckManager;
import com.valvalio.android.sjb4g.ui.UiHelper;

import unnamed.AppPreferences;
import unnamed.BaseResponse;
import unnamed.BindCarrierRequest;
import unnamed.BindParams;
import unnamed.Logger2;
import unnamed.MappManager;
import unnamed.SimInfoHolder;
import unnamed.TaskListener;
import unnamed.UmengStats;

/**
 * phoneNumber, verificationCode, loadingView and fromPage are written before the asynchronous bind
 * starts and read later by its handler and listener callbacks, so they carry state across the
 * whole bind.
 */
public class BindServicePasswordActivity extends Activity implements OnClickListener{
    
    /**
     * 跳转intent，向上个页面传递的intent
     */
    public static final String EXTRA_BIND_INTENT = "BIND_INTENT";
    
    /**
     * Modes taken by updateEditTextIcon to pick the phone field's right-hand icon.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ERROR = 1;
    public static final int MODE_OK = 2;
    
    private AppPreferences        settings;
    private SimInfoHolder simManager;
    /**
     * Value of the FROM extra, 0 when the intent lacks it; 0 sends a finished bind to
     * startMainActivityWithParam(1), any other value to goToMainActivity.
     */
    private int fromPage;
    private Button btnGetCode;
    private Button btnRestoreCode;
    /**
     * Loading overlay created by onGetCodeClicked; it is null until then and is dismissed on the
     * network failure path or when the bind answers.
     */
    private View loadingView;
    /**
     * Inputs captured at click time so the handler can pass them to doBind after the prepare step;
     * edits made to the fields meanwhile do not change a bind already under way.
     */
    private String phoneNumber;
    private String verificationCode;
    
    /**
     * 保存手机号码的edittext
     */
    private EditText edPhoneNum;
    
    /**
     * 让用户输入验证码的edittext
     */
    private EditText edVerificationCode;
    
    /**
     * 记录电话号码输入框当前状态，默认为 0
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_ERROR = 1;
    private static final int STATE_OK = 2;
    
    /**
     * 最大电话号码长度
     */
    private static final int MAX_PHONE_LENGTH = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_service_password);
        // 初始化控件
        initManagers();
        // 初始化布局中的空间
        initViews();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // An activity receives only touches that no view consumed, so a press outside the inputs
        // closes the keyboard.
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }
        return super.onTouchEvent(evt);
    }
    
    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to hide the keyboard for, so nothing is
        // done.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
    }
    
    private void initManagers() {
        Intent intent = getIntent();
        if (intent != null) {
            fromPage = intent.getIntExtra("FROM", 0);
        }
        settings = AppPreferences.getInstance(this);
        simManager = SimInfoHolder.getInstance(this);
    }
    
    private void initViews() {
        //初始化按钮
        Button btnRight = (Button)findViewById(R.id.btn_bind);
        btnRight.setOnClickListener(this);
        btnGetCode = (Button) findViewById(R.id.btn_bind_get_code);
        btnGetCode.setOnClickListener(this);
        
        //编辑框最多能输入多少位
        edPhoneNum = (EditText) findViewById(R.id.ed_bind_num);
        edVerificationCode = (EditText) findViewById(R.id.ed_bind_verfication_code);
        
        btnRestoreCode = (Button) findViewById(R.id.btn_restore_code);
        btnRestoreCode.setOnClickListener(this);
        
        // The current SIM index picks both the imsi and the holder slot written; it must be a
        // valid index into imsis.
        int simId = settings.getCurrentSim();
        String imsi = SimInfoHolder.getInstance(this).imsis[simId];
        SimInfoHolder.getInstance(this).simProvinces[simId] = settings.readSimOperatorCode(imsi);
        
        // 读取用户输入的电话号码，如果不为空则显示
        String readPhoneNum = settings.readBindPhoneNum(settings.getCurrentSim());
        // The number is set before the watcher below is added, so a restored number gets no tick
        // or cross until it is edited.
        if (!TextUtils.isEmpty(readPhoneNum)) {
            edPhoneNum.setText(readPhoneNum);
        }
        
        //电话号码输入框添加Filter和TextWatcher
        edPhoneNum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_PHONE_LENGTH) });
        edPhoneNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                onPhoneNumberChanged(s);
            }
        });
    }
    
    /**
     * 控制代表用户输入正确性的label的显示
     * @param mode MODE_NONE：不显示  MODE_ERROR：显示红叉 MODE_OK：显示绿勾
     */
    private void updateEditTextIcon(EditText editText, int mode) {
        // Stays null for MODE_NONE and for any unknown mode, which clears the right-hand icon.
        Drawable rightDrawable = null;
        switch (mode) {
            case MODE_NONE:  
                //如果mode代表的是非法输入，那么所有用于显示的drawable都设为null
                rightDrawable = null;
                break;
            case MODE_ERROR:
                //加载警告drawable
                rightDrawable = getResources().getDrawable(R.drawable.bind_error);
                //设置drawable边界
                rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
                break;
            case MODE_OK:
                //加载正确用户输入的提示drawable
                rightDrawable = getResources().getDrawable(R.drawable.bind_ok);
                //设置drawable边界
                rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
                break;
            default:
                break;
        }
        
        //这一行的代码设置电话号码框的右侧图标显示
        editText.setCompoundDrawables(editText.getCompoundDrawables()[0],
                editText.getCompoundDrawables()[1], rightDrawable, editText.getCompoundDrawables()[3]);
    }
    
    /**
     * 验证用户是不是输入了正确的电话号码，正确则返回true，错误则返回false
     */
    private boolean isValidPhoneNumber(String mobileNo) {
        boolean flag = false;
        if (TextUtils.isEmpty(mobileNo)) {
            flag = false;
        } else {
            // Exactly 11 digits starting with 1: 13812345678 passes, while 1381234567 (10 digits)
            // and 23812345678 fail.
            String regex = "^1\\d{10}$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(mobileNo);
            flag = matcher.matches();
        }
        return flag;
    }
    
    protected void onPhoneNumberChanged(Editable s) {
        // An empty field clears the icon rather than showing the cross.
        if (s == null || s.length() <= 0) {
            //length()为0说明用户刚开始输入，此时显示的右侧图标为空
            updateEditTextIcon(edPhoneNum, MODE_NONE);
        } else if (isValidPhoneNumber(s.toString())) {
            //电话号码符合规则则显示正确的图标
            updateEditTextIcon(edPhoneNum, MODE_OK);
        } else {
            //电话号码不符合规则则显示错误的图标
            updateEditTextIcon(edPhoneNum, MODE_ERROR);
        }
    }
    
    @Override
    protected void onResume() {
        UmengStats.onResume(this);
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        UmengStats.onPause(this);
        super.onPause();
    }
    
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 绑定准备完成后执行绑定
            switch (msg.what) {
                // Only what 99 starts a bind; every other message is ignored.
                case 99:
                    doBind(phoneNumber, verificationCode);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    private void doBind(final String phonenumber, final String code) {

        // With no network the loading view closes and the get-code button is re-enabled, so the
        // user can try again.
        if (isNetworkConnected(this) == false) {
            UiHelper.showToast(getApplicationContext(), getString(R.string.net_error));
            UiHelper.loadingLayoutDismiss(loadingView);
            btnGetCode.setEnabled(true);
            return;
        }
       
        final String mdn = new String(phonenumber);
        final int simId = settings.getCurrentSim();
        final String imsi = simManager.imsis[simId];
        // Operator and province are read from settings keyed by the current SIM's imsi and travel
        // with the request.
        final String operator = settings.readSimOperatorCode(imsi);
        final String province = settings.readSimProvinceCode(imsi);
        final BindCarrierRequest request = new BindCarrierRequest();
        request.setImsi(imsi);
        request.setOperators(operator);
        request.setProvince(province);

        BindParams bindPara = new BindParams();
        bindPara.setServiceNum(mdn);
        bindPara.setPassword(code);
        // The entered code goes out as the password, while the separate code parameter is sent
        // empty.
        bindPara.setCode("");
        request.setBindPara(bindPara);
        TaskListener taskListener = new TaskListener() {
            @Override
            public void before() {
            }

            @Override
            public void after(BaseResponse response) {
                try {
                    // Done first in both outcomes, so the button and loading view are restored
                    // before the result is checked.
                    btnGetCode.setEnabled(true);
                    UiHelper.loadingLayoutDismiss(loadingView);
                    // Error code 0 means success; any other code shows the failure toast and
                    // leaves the stored number unchanged.
                    if (0 == response.getErrorCode()) {
                        
                        Toast.makeText(getApplicationContext(), getString(R.string.op_binding_ok), Toast.LENGTH_LONG).show();
                        // The number is kept both in the holder slot for this SIM and in settings
                        // under its imsi.
                        simManager.mdns[simId] = mdn;
                        settings.setUserMDN(imsi, mdn);

                        settings.saveVersionDate2("1900-01-01 00:00:00");
                        //初始化流量自动修正值
                        String secondString = mdn.substring(mdn.length() - 4);
                        int secondInt = Integer.valueOf(secondString);
                        int hour = secondInt / 3600;
                        int minute = (secondInt - hour * 3600) / 60;
                        int second = secondInt - (minute * 60) - (hour * 3600);
                        // Hour is offset by 21, so 5678 becomes 22:34:38; inputs 0 to 9999 map to
                        // times from 21:00:00 to 23:46:39.
                        String timeString = String.format("%02d:%02d:%02d", (hour + 21), minute, second);
                        settings.saveAutoCorrectTime(timeString);
                        
                        /**
                         * 绑定服务密码成功则向服务器端发送用户的设备状态
                         */
                        MappManager.getInstance().syncUserState(BindServicePasswordActivity.this);
                        
                        if(fromPage != 0) {
                            //不在初始化页面，回到主页面
                            goToMainActivity();
                        } else {
                        	startMainActivityWithParam(1);
						}
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.op_binding_fail), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Logger2.printThrowable(e);
                    Toast.makeText(getApplicationContext(), getString(R.string.op_binding_fail), Toast.LENGTH_LONG).show();
                }
            }
        };
        // The result arrives in taskListener.after.
        MappManager.getInstance().callMapp(request, taskListener);
    }
    
    /**
     * 跳转到选择运营商及选择信息页面
     */
    private void goToOperatorActivity() {
        Intent intent = new Intent(this, OperatorAndProvinceActivity.class);
        // The target page receives EXTRA_BIND_INTENT set to true, and this activity finishes so
        // back does not return here.
        intent.putExtra(EXTRA_BIND_INTENT, true);
        startActivity(intent);
        finish();
    }
    
    /**
     * 跳转到主页面
     */
    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(EXTRA_BIND_INTENT, true);
        startActivity(intent);
        finish();
    }
    
    public void startMainActivityWithParam(int param) {
    	Intent intent = new Intent(this, MainActivity.class);
    	// Unlike goToMainActivity, the main page gets ACTIVITY_PARAM instead of EXTRA_BIND_INTENT.
    	intent.putExtra("ACTIVITY_PARAM", param);
    	startActivity(intent);
    	finish();
    }

    
    @Override
    public void onClick(View v) {
        // Resolved on every click, before the button is known, from the current SIM index.
        int simId  = settings.getCurrentSim();
        String imsi= simManager.imsis[simId];
        switch (v.getId()) {
            case R.id.btn_bind_get_code:
                hideKeyboard();
                onGetCodeClicked(imsi);
                break;
                
            case R.id.btn_bind:
                onBindClicked(imsi);
                break;
            case R.id.btn_restore_code:
            	Intent intent = new Intent();
            	
            	intent.setClass(this, RestoreServiceCodeActivity.class);
            	// Request code 0; onActivityResult fills the fields from the returned extras.
            	startActivityForResult(intent, 0);
            	break;
                
            default:
                break;
        }
    }

    /**
     * 检测网络是否联通
     */
    public boolean isNetworkConnected(Context context) {
        // A null context or no active network counts as disconnected.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
    
    /**
     * 绑定按钮点击触发动作
     * @param imsi 当前卡的imsi
     */
    private void onBindClicked(String imsi) {
        // A stored notification flag of 0 is switched to 1; other values stay as they are.
        if ("0".equals(settings.readBindNotification())) {
            settings.putBindNotification("1");
        }
        // An initialised SIM goes straight to the main page, routed by fromPage as after a
        // successful bind; otherwise the operator and province page opens.
        if (settings.isSimInit(imsi)) {// 已绑定
            if(fromPage != 0) {
                //不在初始化页面，回到主页面
                goToMainActivity();
            } else {
            	startMainActivityWithParam(1);
			}
        } else {
            goToOperatorActivity();
        }
    }
    
    private void onGetCodeClicked(String imsi) {
        phoneNumber = edPhoneNum.getText().toString();
        verificationCode = edVerificationCode.getText().toString();
        
        // Both fields must be non-empty; the phone number's format is not checked at this point.
        if (!TextUtils.isEmpty(phoneNumber)
                && !TextUtils.isEmpty(verificationCode)) {
            // The button stays disabled until doBind fails its network check or the bind answers.
            btnGetCode.setEnabled(false);
            loadingView = UiHelper.loadingLayoutShow(this, getString(R.string.bind_loading));
            
            MappManager.getInstance().prepareForBind(this, phoneNumber, 0, this.handler);
        } else {
            showInputError(phoneNumber, verificationCode);
        }
    }

    /**
     * 提示用户输入中的错误信息
     * @param phoneNum 用户输入的号码
     */    
    private void showInputError(String phoneNum, String verficationCode){
        // Only one message shows, and the phone error wins when both fields are empty.
        if (TextUtils.isEmpty(phoneNum)){
            UiHelper.showToast(getApplicationContext(), getString(R.string.bind_ed_text_error_num));
        }else if (TextUtils.isEmpty(verficationCode)){
            UiHelper.showToast(getApplicationContext(), getString(R.string.bind_ed_text_error_service_code));
        }
    }

    private BroadcastReceiver smsReceiver;
    public final void receiveVerificationCodeBreadcast() {
        // Registered at most once per activity, and onDestroy unregisters it.
        if (smsReceiver == null) {
            final long startTime = System.currentTimeMillis();
            smsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // 处理接收到的短信广播， 检查新来的验证码SMS
                    if ("action_broadcast_incoming_sms".equals(action)) {
                        String sms = intent.getStringExtra("intent_data_sms");
                        // A missing time defaults to startTime and is accepted; messages stamped
                        // before registration are ignored.
                        long time = intent.getLongExtra("intent_data_time", startTime);
                        if (time >= startTime) {
                            String verificationCode = "";
                            // Takes the first run of six digits, so a text holding 12345678 yields
                            // 123456.
                            String regex = "\\d{6}";
                            Pattern pattern = Pattern.compile(regex);
                            Matcher matcher = pattern.matcher(sms);
                            if (matcher.find()) {
                                verificationCode = matcher.group();
                            }
                            // An SMS without six digits leaves the field untouched.
                            if (edVerificationCode != null) {
                                if (!TextUtils.isEmpty(verificationCode)) {
                                    edVerificationCode.setText(verificationCode);
                                }
                            }
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_broadcast_incoming_sms");
            // Only senders holding SmsCheckManager.INCOMING_SMS_PERMISSION can deliver this
            // broadcast.
            registerReceiver(smsReceiver, intentFilter, SmsCheckManager.INCOMING_SMS_PERMISSION, null);
        }
    }
    
    @Override
    protected void onDestroy() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Both fields are filled from the phone and code extras whatever the result code; setting
    	// the number also updates its icon through the watcher.
    	if (data != null) {
    		String mdn = data.getStringExtra("phone");
    		edPhoneNum.setText(mdn);
    		
    		String servicePassword = data.getStringExtra("code");
    		edVerificationCode.setText(servicePassword);
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
}
