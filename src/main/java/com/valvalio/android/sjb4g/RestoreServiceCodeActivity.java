/*
 * Lets the user reset a service password for the current SIM using a phone number and an SMS
 * verification code. One button first requests a code, after checking for an 11-digit number and a
 * network connection. Once the code field has text, the same button submits the reset through
 * MappManager. A background thread drives a 60-second countdown by posting messages to the
 * main-thread handler, which also handles the reset result. A broadcast receiver fills the code
 * field from incoming SMS text, and the shared flags hasInput and countingDown tie these parts
 * together.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.valvalio.android.sjb4g.nettraffic.SmsCheckManager;
import com.valvalio.android.sjb4g.ui.UiHelper;

import unnamed.AppPreferences;
import unnamed.Logger2;
import unnamed.MappManager;
import unnamed.SimInfoHolder;
import unnamed.UmengStats;

public class RestoreServiceCodeActivity extends Activity implements View.OnClickListener, Runnable {

    public static final String EXTRA_BIND_INTENT = "BIND_INTENT";

    public static final int MODE_NONE = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;

    /**
     * Icon modes for updateInputIcon; any other value, such as MODE_NONE (0), matches neither case
     * and clears the right-hand icon.
     */
    private static final int MODE_ERROR = 1;
    private static final int MODE_OK = 2;
    /**
     * The countdown starts from this value and ticks down once per second; run shows the exact
     * sequence.
     */
    private static final int COUNTDOWN_SECONDS = 60;
    /**
     * Handler message codes: 0 carries the reset password in obj, 1 a countdown tick in arg1, 2
     * the end of the countdown; -1 and -2 carry an error text in obj.
     */
    private static final int MSG_ERROR = 0;

    private static final int MSG_COUNTDOWN = 1;
    private static final int MSG_DONE = 2;
    /**
     * Equals the 11 digits that isValidPhone requires, so the filter never blocks a valid number.
     */
    private static final int MAX_PHONE_LENGTH = 11;

    private Button restoreButton;
    private EditText codeInput;
    private EditText phoneInput;
    private Button getCodeButton;

    private Intent resultIntent;
    /**
     * True while the code field holds text; decides whether the get-code button requests a code or
     * submits the reset.
     */
    private boolean hasInput;
    /**
     * Keeps the countdown thread looping; it is written on the main thread and read by the
     * countdown thread.
     */
    private boolean countingDown;
	private BroadcastReceiver smsReceiver;
    /**
     * Read from the FROM extra, 0 when the extra is absent.
     */
    private int fromSource;

    /**
     * Assigned only in submitRestore; the handler's result and error cases hide it.
     */
    private View loadingView;
    private AppPreferences userConfig;
	private SimInfoHolder simInfoCache;
    /**
     * Created on the activity's thread, so the countdown thread can update widgets by posting
     * messages here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ERROR:
                // 服务密码重置成功
                String mServicePassword = (String) msg.obj;
                
                // The password goes back in resultIntent; the finish override then adds the phone
                // number and sets the result.
                resultIntent.putExtra("code", mServicePassword);
                
                Toast.makeText(getApplicationContext(), "服务密码重置成功，点击确定绑定！", Toast.LENGTH_LONG).show();
                loadingView.setVisibility(View.INVISIBLE);
                finish();
                break;
            case MSG_COUNTDOWN:
                // Once a code has been typed, a tick stops the countdown thread instead of showing
                // the remaining seconds.
                if(!hasInput) {
                    getCodeButton.setText("请输入验证码(" + msg.arg1 + ")");
                } else {
                    getCodeButton.setText(getString(R.string.button_ok));
                    countingDown = false;
                }
                break;
            case MSG_DONE:
                // Arrives after tick 0; restores the label and re-enables the button disabled in
                // requestVerificationCode.
                getCodeButton.setText(getString(R.string.bind_btn_code));
                getCodeButton.setEnabled(true);
                break;

            // Both error codes show the text from obj and drop the loading overlay, but leave the
            // activity open for another try.
            case -1:
            case -2:
            	String errMsg=(String)msg.obj;
                Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
                loadingView.setVisibility(View.INVISIBLE);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_restore_service_code);

        // initData must run first, because initViews reads userConfig, which initData sets.
        initData();
        initViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press that no view consumed reaches here and hides the soft keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard();
        }
        return super.onTouchEvent(event);
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // There is nothing to hide when no view has focus or the focused view has no window.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    private void initData(){
    	resultIntent = new Intent();
        Intent intent = getIntent();
        if (intent != null) {
            fromSource = intent.getIntExtra("FROM", 0);
        }

        userConfig = AppPreferences.getInstance(this);
        simInfoCache = SimInfoHolder.getInstance(this);

    }
    
    private void initViews() {
    	//返回按钮
        Button btnRight = (Button) findViewById(R.id.btn_bind);
        btnRight.setOnClickListener(this);
        
        getCodeButton = (Button) findViewById(R.id.btn_bind_get_code);
        getCodeButton.setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.ed_bind_num);
        codeInput = (EditText) findViewById(R.id.ed_bind_verfication_code);


        //隐藏该按钮
        restoreButton = (Button) findViewById(R.id.btn_restore_code);
        restoreButton.setVisibility(Button.GONE);

        //界面初始化
        int simId = userConfig.getCurrentSim();
		// Refreshes the cached operator code for the current SIM from its IMSI before the form is
		// shown.
		String imsi = SimInfoHolder.getInstance(this).imsis[simId];
		SimInfoHolder.getInstance(this).simProvinces[simId] = userConfig.readSimOperatorCode(imsi);
        String phoneNum = userConfig.readBindPhoneNum(userConfig.getCurrentSim());
        // Prefills the number already bound to this SIM, if there is one.
        if(!TextUtils.isEmpty(phoneNum)) phoneInput.setText(phoneNum);
        phoneInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_PHONE_LENGTH) });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the valid or invalid icon on every edit.
                onPhoneTextChanged(s);
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing a code, or the SMS receiver filling it in, switches the button to submit
                // mode and stops the countdown.
                updateGetCodeButton(s);
            }
        });
    }

    /**
     * Replaces only the right-hand compound drawable and keeps left, top and bottom; setBounds is
     * needed because setCompoundDrawables draws with the bounds as given.
     */
    private void updateInputIcon(EditText ed, int mode) {
        Drawable drawable=null;
        switch (mode) {
            case MODE_ERROR:
                drawable = getResources().getDrawable(R.drawable.bind_error);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                break;
            case MODE_OK:
                drawable = getResources().getDrawable(R.drawable.bind_ok);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                break;
        }
        ed.setCompoundDrawables(ed.getCompoundDrawables()[0], ed.getCompoundDrawables()[1], drawable, ed.getCompoundDrawables()[3]);
    }

    /**
     * A non-empty code means submit mode; empty text returns to request mode and sets countingDown
     * without starting a thread, and the button is enabled in both branches even during a
     * countdown.
     */
    private void updateGetCodeButton(Editable s) {
        if(s != null && s.length() > 0) {
            hasInput = true;
            countingDown = false;
            getCodeButton.setText(getString(R.string.button_ok));
            getCodeButton.setEnabled(true);
        } else {
            hasInput = false;
            countingDown = true;
            getCodeButton.setText(getString(R.string.bind_btn_code));
            getCodeButton.setEnabled(true);
        }
    }

    /**
     * Accepts exactly 11 digits starting with 1: 12345678901 passes, while 1234567890 (10 digits)
     * and 22345678901 fail; null or empty input returns false.
     */
    private boolean isValidPhone(String mobileNo) {
        boolean result = false;
        if (TextUtils.isEmpty(mobileNo)) {
            return result;
        }

        String regex = "^1\\d{10}$";
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(mobileNo);
        result = matcher.matches();

        return result;
    }

    protected void onPhoneTextChanged(Editable s) {
        // An empty field shows no icon; otherwise the OK or error icon follows isValidPhone.
        if(s != null && s.length() > 0) {
            if(isValidPhone(s.toString()))
                updateInputIcon(phoneInput, MODE_OK);
            else
                updateInputIcon(phoneInput, MODE_ERROR);

        } else {
            updateInputIcon(phoneInput, MODE_NONE);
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

    private void restoreServicePassword(String phonenumber, String code) {
        // The reset runs through MappManager with this activity's handler, whose message cases
        // above update the UI.
        MappManager.getInstance().resetServicePassword(this, phonenumber, code, handler);
    }

    public void startMainActivityWithParam(int param) {
        // finish here goes through the override below, so the result intent is set as well.
        Intent intent = new Intent(RestoreServiceCodeActivity.this, MainActivity.class);
        intent.putExtra("ACTIVITY_PARAM", param);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onClick(View v) {
        int simId = userConfig.getCurrentSim();
        String imsi = simInfoCache.imsis[simId];
        switch (v.getId()) {
        case R.id.btn_bind_get_code:
            hideKeyboard();
            // One button, two roles: it submits once a code is entered and requests a code
            // otherwise.
            if(hasInput) {
                submitRestore(imsi);
            } else {
                requestVerificationCode();
            }

            break;
        case R.id.btn_bind:
            finish();
            break;
        // Starts this same activity for a result; the button is hidden in initViews.
        case R.id.btn_restore_code:
            Intent intent = new Intent();
            intent.setClass(this, RestoreServiceCodeActivity.class);
            startActivityForResult(intent, 0);
            break;
        }
    }

    public boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when there is no active network.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
    
    private void requestVerificationCode(){
        // A disabled button means a countdown is running, so repeated taps do nothing.
        if(getCodeButton.isEnabled()) {
            // The SMS receiver is registered before validation, so it stays registered even when
            // the number is rejected; it is registered at most once.
            receiveVerificationCodeBreadcast();
            String mdn = phoneInput.getText().toString();
            if(!isValidPhone(mdn)) {
                UiHelper.showToast(getApplicationContext(), getString(R.string.bind_ed_text_error_num));
                return; 
            }
            if(!isNetworkConnected(this)){
            	UiHelper.showToast(getApplicationContext(),getString(R.string.net_error));
            	return;
            }
             // The number goes to MappManager before the button is locked and the countdown
             // starts.
             MappManager.getInstance().prepareForBindUseServicePassword(this,mdn);
            getCodeButton.setEnabled(false);
            // countingDown must be true before the thread starts, or run exits at once without
            // sending anything.
            countingDown = true;
            startCountdown();
        } 

    }

    private void submitRestore(String imsi) {
        String phoneNum = phoneInput.getText().toString();
        String verficationCode = codeInput.getText().toString();
        // Shows one toast for the first empty field and sends nothing.
        if(TextUtils.isEmpty(phoneNum)||TextUtils.isEmpty(verficationCode)){
        	showInputError(phoneNum, verficationCode);
        	return;
        }

        getCodeButton.setEnabled(true);
        // The overlay stays up until the handler receives a result or an error message.
        loadingView = UiHelper.loadingLayoutShow(this,  getString(R.string.restore_loading));
        restoreServicePassword(phoneNum, verficationCode);
    }
    

    private void showInputError(String phoneNum, String verficationCode) {
    	
        // The phone check comes first, so when both fields are empty only the phone toast appears.
        if(TextUtils.isEmpty(phoneNum)) {
            UiHelper.showToast(getApplicationContext(), getString(R.string.bind_ed_text_error_num));
        }
    	
        else if(TextUtils.isEmpty(verficationCode)) {
            UiHelper.showToast(getApplicationContext(), getString(R.string.bind_ed_text_error_code));
        }

    }

    private void startCountdown() {
        // Each call starts a new thread; requestVerificationCode disables the button, so normally
        // only one thread runs.
        new Thread(this).start();
    }

    @Override
    public void run() {
        // Trace: ticks 60 down to 0 are sent as MSG_COUNTDOWN one second apart, then count -1 is
        // sent as MSG_DONE and decrementing to -2 breaks out, about 61 seconds in all. Clearing
        // countingDown ends the loop at the next check without MSG_DONE.
        for(int count=COUNTDOWN_SECONDS; countingDown; ) {
            Message msg = handler.obtainMessage();
            msg.arg1 = count;
            if(count >= 0)
                msg.what = MSG_COUNTDOWN;
            else
                msg.what = MSG_DONE;
            handler.sendMessage(msg);

            if(--count < -1)
                break;

            try {
                // An interrupt is only logged; the loop goes on to the next tick.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Logger2.printThrowable(e);
            }
        }
    }

    /**
     * 短信广播接收器
     */
    public final void receiveVerificationCodeBreadcast() {
    	// Registered once per activity, with SmsCheckManager.INCOMING_SMS_PERMISSION required of
    	// senders; later calls reuse the same receiver.
    	if (smsReceiver == null) {
            // Texts stamped before this moment are ignored, so an older code is not picked up; a
            // missing timestamp defaults to startTime and is accepted.
            long startTime = System.currentTimeMillis();
            smsReceiver = new BroadcastReceiver() {

    			@Override
    			public void onReceive(Context context, Intent intent) {
    				String action = intent.getAction();
                    if ("action_broadcast_incoming_sms".equals(action)) {
                        String sms = intent.getStringExtra("intent_data_sms");
                        long time = intent.getLongExtra("intent_data_time", startTime);
                        if (time >= startTime) {
                            String verificationCode = "";
                            // Takes the first run of six digits: "code 482913, valid 5 min" yields
                            // 482913, and a longer run such as 12345678 yields 123456.
                            String regex = "\\d{6}";
                            Pattern p = Pattern.compile(regex);
                            Matcher m = p.matcher(sms);
                            if (m.find()) {
                                verificationCode = m.group();
                            }
                            // Setting the text fires the code watcher, which switches the button
                            // to submit mode.
                            if (codeInput != null && !TextUtils.isEmpty(verificationCode))
                            	codeInput.setText(verificationCode);
                        }
                    }
    			}
    		};
    		// 定义一个IntentFilter实例
    		IntentFilter intentFilter = new IntentFilter();
    		// 把动作名称赋值给IntentFilter实例
    		intentFilter.addAction("action_broadcast_incoming_sms");
    		// 注册广播接收器
    		registerReceiver(smsReceiver,intentFilter, SmsCheckManager.INCOMING_SMS_PERMISSION, null);
		} 
    }


    @Override
    protected void onDestroy() {

    	// Unregistered only when requestVerificationCode registered it.
    	if (smsReceiver != null) {
    		unregisterReceiver(smsReceiver);
    	}

        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every finish, including the success path, returns the current phone text with
        // RESULT_CANCELED; the code extra is kept when it was set.
        String mdn = phoneInput.getText().toString();        
        resultIntent.putExtra("phone", mdn);
        setResult(Activity.RESULT_CANCELED, resultIntent);

        super.finish();
    }
}
