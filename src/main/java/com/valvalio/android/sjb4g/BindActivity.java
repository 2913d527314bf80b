/*
 * Links a phone number to the current SIM's IMSI through an SMS verification code, then moves on
 * to the main or operator-selection screen. A single button has two roles: while the code field is
 * empty it requests a code and starts a 60-second countdown on a worker thread, and once the code
 * field has text it submits the bind. The flag phoneNumberFilled, set from the code field, chooses
 * the role. The flag countingDown is shared between the main thread and the countdown thread,
 * which posts ticks through a main-thread Handler. An SMS receiver, registered on the first code
 * request, can fill the code field automatically, which switches the button to submit.
 */
package com.valvalio.android.sjb4g;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.valvalio.android.sjb4g.nettraffic.SmsCheckManager;
import com.valvalio.android.sjb4g.ui.UiHelper;

import unnamed.MappManager;
import unnamed.TaskListener;
import unnamed.BaseResponse;
import unnamed.BindCarrierRequest;
import unnamed.BindParams;
import unnamed.Logger2;
import unnamed.SimInfoHolder;
import unnamed.AppPreferences;
import unnamed.UmengStats;

/**
 * Bound Mobil number
 */

public class BindActivity extends Activity implements View.OnClickListener,Runnable {

    /**
     * Extra key, always set to true, put in the intents for the operator-selection screen and for
     * the main screen when the launch source is non-zero.
     */
    public static final String BIND_INTENT_EXTRA = "BIND_INTENT";

	// STATE
	public static final int STATE_NORMAL = 0;
	/**
	 * STATE_ERROR and STATE_OK are used only as Message.what codes for the countdown handler, not
	 * as input-field modes.
	 */
	public static final int STATE_ERROR = 1;
	public static final int STATE_OK = 2;
	
	private static final int MODE_ERROR = 1;
	private static final int MODE_OK = 2;
	
	/**
	 * Number of countdown ticks before the button is restored. The run loop sends 62 messages in
	 * all, for 60 down to 0 and then -1.
	 */
	private static final int COUNTDOWN_SECONDS = 60;
	private static final int MODE_NONE = STATE_NORMAL;
	private static final int SOURCE_DEFAULT = 1;
	private static final int SOURCE_OTHER = 2;
	/**
	 * Caps the number field at 11 characters, the same length that isValidMobile requires.
	 */
	private static final int PHONE_NUMBER_LENGTH = 11;
	private Button btn_get_code;
	private EditText ed_bind_num;
	private EditText ed_bind_verfication_code;
	private AppPreferences prefs;
	private SimInfoHolder simManager;
	/**
	 * Record Input State
	 */
	private boolean phoneNumberFilled;
	
	/**
	 * Resend code
	 */
	private boolean countingDown;
	/**
	 * Overlay created by submitBind. requestBind dismisses it on the offline path and in the
	 * response callback.
	 */
	private View loadingView;
	/**
	 * Taken from the "FROM" extra, 0 if absent. Zero leads to startMainActivityWithParam(1), and
	 * any other value leads to startMainActivity.
	 */
	private int fromSource;

    /**
     * Stays null until the first code request and is then reused. onDestroy unregisters it only if
     * it was created.
     */
    private BroadcastReceiver smsReceiver;
	/**
	 * Update the state of the button
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The Handler is built during activity construction, so messages from the countdown
			// thread are handled on the main thread where views may be touched.
			switch (msg.what) {
			// arg1 carries the remaining seconds. While the code field is empty the button shows
			// the count. Once a code is entered, it shows the OK text and clears countingDown so
			// that the worker exits at its next loop check.
			case STATE_ERROR:
				if(!phoneNumberFilled){
					btn_get_code.setText("请输入验证码(" + msg.arg1 + ")");
				}else{
					btn_get_code.setText(getString(R.string.button_ok));
					countingDown = false;
				}
				break;
			// Arrives only after the tick at -1, if the loop was not stopped earlier.
			case STATE_OK:
				// Text Restored
				btn_get_code.setText(getString(R.string.bind_btn_code));
				btn_get_code.setEnabled(true);
				break;
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
		// initData must run first because initViews reads prefs and the SIM holder that it sets
		// up.
		initData();
		initViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that reach the activity, meaning no child view consumed them, hide the
		// keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideKeyboard();
		}
		return super.onTouchEvent(event);
	}

	// Hide Keyboard
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// There is nothing to hide when no view has focus or the focused view is not attached to a
		// window.
		if (getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * init Data
	 */
	private void initData() {
		Intent intent = getIntent();
		if(null!=intent){
			fromSource = intent.getIntExtra("FROM", 0);
		}
		prefs = AppPreferences.getInstance(this);
		simManager = SimInfoHolder.getInstance(this);
	}

	/**
	 * Initial view
	 */
	private void initViews() {
		Button btnRight = (Button) findViewById(R.id.btn_bind);
		btnRight.setOnClickListener(BindActivity.this);
		btn_get_code = (Button) findViewById(R.id.btn_bind_get_code);
		btn_get_code.setOnClickListener(this);
		ed_bind_num = (EditText) this.findViewById(R.id.ed_bind_num);
		ed_bind_verfication_code = (EditText) this.findViewById(R.id.ed_bind_verfication_code);
		// The current SIM index selects the IMSI slot and which saved bound number is prefilled.
		int currentSim = prefs.getCurrentSim();
		String imsi = SimInfoHolder.getInstance(this).imsis[currentSim];
		SimInfoHolder.getInstance(this).simProvinces[currentSim] = prefs.readSimOperatorCode(imsi);
		String readBindPhoneNum = prefs.readBindPhoneNum(prefs.getCurrentSim());
		if (!TextUtils.isEmpty(readBindPhoneNum)) {
			ed_bind_num.setText(readBindPhoneNum);
		}
		ed_bind_num.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PHONE_NUMBER_LENGTH)});
		
		// Each edit re-validates the number and updates the check or error icon inside the field.
		ed_bind_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				onPhoneChanged(s);
			}
		});
		// Code-field edits switch the shared button between request and submit modes.
		ed_bind_verfication_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateButtonState(s);
			}
		});
	}

	/**
	 * State of the input box
	 * 
	 * @param ed
	 *            Text input box
	 * @param mode
	 *            :normal,error,or correct
	 */
	private void setInputState(EditText ed, int mode) {
		Drawable drawIcon = null;
		// MODE_NONE leaves drawIcon null, which clears the right-hand icon when the number field
		// is emptied.
		switch (mode) {
		case MODE_ERROR:
			drawIcon = getResources().getDrawable(R.drawable.bind_error);
			// Bounds are set because setCompoundDrawables draws a drawable only within the bounds
			// it already has.
			drawIcon.setBounds(0, 0, drawIcon.getIntrinsicWidth(),
					drawIcon.getIntrinsicHeight());
			break;
		case MODE_OK:
			drawIcon = getResources().getDrawable(R.drawable.bind_ok);
			drawIcon.setBounds(0, 0, drawIcon.getIntrinsicWidth(),
					drawIcon.getIntrinsicHeight());
			break;
		case MODE_NONE:
			break;
		}
		// Only the right slot (index 2) is replaced. The left, top and bottom drawables are read
		// back and kept.
		ed.setCompoundDrawables(ed.getCompoundDrawables()[0],
				ed.getCompoundDrawables()[1], drawIcon,
				ed.getCompoundDrawables()[3]);

	}

	/**
	 * Update the button when input the Verification Code
	 * @param s Editable object
	 */
	private void updateButtonState(Editable s) {
		// With a non-empty code the button becomes submit and countingDown is cleared, so a
		// running countdown stops. When the field is emptied, the button returns to request mode
		// and is enabled at once, and no new countdown thread is started.
		if (s != null && s.length() > 0) {
			phoneNumberFilled = true;
			countingDown = false;
			btn_get_code.setText(getString(R.string.button_ok));
			btn_get_code.setEnabled(true);
			
		} else {
			phoneNumberFilled = false;
			countingDown = true;
			btn_get_code.setText(getString(R.string.bind_btn_code));
			btn_get_code.setEnabled(true);
		}
	}

	private boolean isValidMobile(String mobileNo) {
		if (TextUtils.isEmpty(mobileNo)) {
			return false;
		} else {
			// The pattern needs exactly 11 digits starting with 1. For example, "13800138000"
			// matches, "23800138000" fails on the first digit, and "1380013800" fails on length.
			String regex = "^1\\d{10}$";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(mobileNo);
			return matcher.matches();
		}
	}

	/**
	 * event => input mobile phone number
	 * 
	 * @param s
	 */
	protected void onPhoneChanged(Editable s) {
		// An empty field shows no icon, and any non-matching text, including partial input, shows
		// the error icon.
		if (s != null && s.length() > 0) {
			if (isValidMobile(s.toString())) {
				setInputState(ed_bind_num, MODE_OK);
			} else {
				setInputState(ed_bind_num, MODE_ERROR);
			}
		} else {
			// EMPTY
			setInputState(ed_bind_num, MODE_NONE);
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
	

	@SuppressWarnings("unused")
	private ImageView createDivider() {
		Resources res = getResources();
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(res.getColor(R.color.conmmd_stroke));
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) res
						.getDimension(R.dimen.commond_line_height));
		imageView.setLayoutParams(lp);
		return imageView;
	}
	
	/**
	 * Bound phoneNumber and imsi
	 * 
	 * @param phonenumber
	 */
	@SuppressLint("DefaultLocale")
    private void requestBind(String phonenumber, String verficationCode) {
		// When offline, the loading overlay opened by submitBind is closed and the button is
		// re-enabled so that the user can retry.
		if(!isNetworkConnected(this)){
			UiHelper.showToast(getApplicationContext(), getString(R.string.net_error));
			UiHelper.loadingLayoutDismiss(loadingView);
			btn_get_code.setEnabled(true);
			
		}else{
			
			final String mdn = new String(phonenumber);
			final int simId = prefs.getCurrentSim();
			final String imsi = simManager.imsis[simId];
			// Operator and province codes are read from prefs for the current SIM's IMSI and sent
			// with it.
			final String operators = prefs.readSimOperatorCode(imsi);
			final String province = prefs.readSimProvinceCode(imsi);
			BindCarrierRequest request = new BindCarrierRequest();
			request.setImsi(imsi);
			request.setOperators(operators);
			request.setProvince(province);
			BindParams  bindPara = new BindParams();
			bindPara.setServiceNum(mdn);
			// The bind is sent with an empty password, and only the number and the SMS code
			// identify the user.
			bindPara.setPassword("");
			bindPara.setCode(verficationCode);
			request.setBindPara(bindPara);
			MappManager.getInstance().callMapp(request, new TaskListener() {
				@Override
				public void before() {
				}
				@Override
				public void after(BaseResponse response) {
					try {
						// The callback always re-enables the button and dismisses the overlay, and
						// an error code of 0 is treated as success.
						btn_get_code.setEnabled(true);
						UiHelper.loadingLayoutDismiss(loadingView);
						if(0L==response.getErrorCode()){
							Toast.makeText(getApplicationContext(),getString(R.string.op_binding_ok), Toast.LENGTH_LONG).show();
							// The number is stored both in the in-memory per-SIM array and in
							// prefs under the IMSI.
							BindActivity.this.simManager.mdns[simId] = mdn;
                            BindActivity.this.prefs.setUserMDN(imsi, mdn);
							BindActivity.this.prefs.saveVersionDate2("1900-01-01 00:00:00");
                            //截取号码后四位，计算时分秒
                            String last4 = mdn.substring(mdn.length() - 4);
                            int last4Int = Integer.valueOf(last4);
                            // The last four digits, read as seconds, are split into hours, minutes
                            // and seconds, and 21 is added to the hours. For example, "1234" gives
                            // 0 h, 20 m and 34 s, so "21:20:34", and "9999" gives 2 h, 46 m and 39
                            // s, so "23:46:39".
                            int hh = last4Int/3600;
                            int mm = (last4Int - (hh*3600))/60;
                            int ss = last4Int - (hh*3600) - (mm*60);
                            String aa = String.format("%02d:%02d:%02d", Integer.valueOf(hh+21),Integer.valueOf(mm),Integer.valueOf(ss));
                            BindActivity.this.prefs.saveAutoCorrectTime(aa);
                            // Runs only after the new number and the derived time have been saved.
                            MappManager.getInstance().syncUserState(BindActivity.this);
                            
                            if(0 != fromSource){
                            	startMainActivity();
                            }else{
                            	startMainActivityWithParam(1);
                            }
							
		                    
						}else{
							Toast.makeText(getApplicationContext(), getString(R.string.op_binding_fail), Toast.LENGTH_LONG).show();
						}
			    
					} catch (Exception e) {
						// Any exception in this callback, including from the digit parsing above,
						// is logged and reported with the failure toast. Steps that already ran
						// are not undone.
						Logger2.printThrowable(e);
						Toast.makeText(getApplicationContext(), getString(R.string.op_binding_fail), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
	
	/**
   	 * Start operator province activity
   	 */
   	private void startOperatorActivity(){
   		Intent bindOpSelectintent = new Intent(this, OperatorAndProvinceActivity.class);
        // Finishing here keeps this screen off the back stack after navigation.
        bindOpSelectintent.putExtra(BIND_INTENT_EXTRA, true);
        startActivity(bindOpSelectintent);
   		
		/* finish this */
        finish();
   		
   	}
   	
   	/*
   	 * Start Main Activity
   	 * */
   	private void startMainActivity(){
   		 Intent intent = new Intent(this,MainActivity.class);
         intent.putExtra(BIND_INTENT_EXTRA, true);
   		startActivity(intent);
   		
   		
   		/* finish this */
        finish();
   		
   	}
	/**
	 * Unlike startMainActivity, this sends ACTIVITY_PARAM and not the bind flag.
	 */
	public void startMainActivityWithParam(int ActivityParam){
		Intent intent = new Intent(this,MainActivity.class);
		intent.putExtra("ACTIVITY_PARAM", ActivityParam);
		startActivity(intent);
		
		
		/* finish this */
		finish();
		
	}

	@Override
	public void onClick(View v) {
		// The IMSI is read from the current SIM slot on every click, before the button is known.
		final int simId = prefs.getCurrentSim();
		final String imsi = simManager.imsis[simId];
		switch (v.getId()) {
		case R.id.btn_bind_get_code:
			hideKeyboard();
			// This flag reflects the verification-code field, not the number field.
			if (phoneNumberFilled) {
				submitBind(imsi);
			}else{
				requestVerificationCode();
			}
			break;
		case R.id.btn_bind:
			onBindClicked(imsi);
		}
	}
	
	/**
	 * A missing context or no active network both give false.
	 */
	public  boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
	
	private void requestVerificationCode(){
		// A disabled button, during the countdown or while a bind is pending, makes clicks do
		// nothing.
		if(btn_get_code.isEnabled()){
			// The receiver is registered before validation, so a rejected number still starts
			// listening for SMS.
			receiveVerificationCodeBreadcast();
			final String number = ed_bind_num.getText().toString();
			if(!isValidMobile(number)){
				UiHelper.showToast(getApplicationContext(), getString(R.string.bind_ed_text_error_num));
			}else if(!isNetworkConnected(this)){
				UiHelper.showToast(getApplicationContext(), getString(R.string.net_error));
			}else{
				// Once the code request is sent, the button stays disabled and counting runs until
				// the handler's STATE_OK restores it or a code is entered.
				MappManager.getInstance().prepareForBindUseCheckCode(this, number);
			    //1分钟下可重新发送验证码
			    btn_get_code.setEnabled(false);
			    countingDown = true;
				//启动定时器
			    startCountdown();
			}
			
		}
	}
	
	/**
	 * unBound or Bound
	 */
	private void onBindClicked(String imsi) {
		// The bind notification flag moves from "0" to "1" and is left alone for any other value.
		if("0".equals(prefs.readBindNotification())){
			prefs.putBindNotification("1");
		}
		
		// A SIM that is already set up goes to the main screen, and one that is not goes to
		// operator and province selection.
		if (prefs.isSimInit(imsi)) {
			if(0 != fromSource){
				startMainActivity();
			}else{
				startMainActivityWithParam(1);
			}
		} else {
			startOperatorActivity();
		}
	}

	/**
	 * Bound
	 */
	private void submitBind(String imsi) {
	    String phoneNum = ed_bind_num.getText().toString();
	    String verficationCode = ed_bind_verfication_code.getText().toString();
	    // Only emptiness is checked here, and the number is not run through isValidMobile before
	    // sending.
	    if(TextUtils.isEmpty(phoneNum)||TextUtils.isEmpty(verficationCode)){
	        showInputError(phoneNum, verficationCode);
	    }else{
	        // The button is disabled for the request's duration. requestBind re-enables it on
	        // every path it handles.
	        btn_get_code.setEnabled(false);
            loadingView = UiHelper.loadingLayoutShow(this,getString(R.string.bind_loading));
            requestBind(phoneNum, verficationCode);
	    }
		
	}

    private void showInputError(String phoneNum, String verficationCode) {
        // An empty number is reported first, so an empty code is mentioned only when a number
        // exists.
        if(TextUtils.isEmpty(phoneNum)){
            UiHelper.showToast(getApplicationContext(),getString(R.string.bind_ed_text_error_num));
        }else if(TextUtils.isEmpty(verficationCode)){
            UiHelper.showToast(getApplicationContext(),getString(R.string.bind_ed_text_error_code));
        }
    }

	/**
	 * Begin to count down
	 */
	private void  startCountdown(){
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		
		// The count starts at 60 and goes down by one each second. At -1 it sends STATE_OK, and
		// after dropping to -2 it exits without sleeping.
		int i = COUNTDOWN_SECONDS;
		while (countingDown) {
			Message msg = handler.obtainMessage();
			msg.arg1 = i;
			if (i >= 0) {
				msg.what = STATE_ERROR;
			} else {
				msg.what = STATE_OK;
			}
			handler.sendMessage(msg);
			i--;
			// Without this break the loop would keep posting STATE_OK every second for as long as
			// countingDown stays true.
			if (i < -1) {
				break;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Logger2.printThrowable(e);
			}
		}
	}
	
	/**
     * 接收短信验证码广播
     */
    final public void receiveVerificationCodeBreadcast() {
        if (null == smsReceiver) {
            // Taken at first registration and used to ignore messages older than it. Later code
            // requests reuse the same receiver and the same start time.
            final long startTime = System.currentTimeMillis();
            // 初始化监听器
            smsReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("action_broadcast_incoming_sms".equals(action)) {
                        String sms = intent.getStringExtra("intent_data_sms");
                        // A broadcast without a time extra defaults to startTime, so it passes the
                        // age check.
                        long receiver = intent.getLongExtra("intent_data_time",startTime);
                        if (receiver >= startTime) {
                            String verificationCode = "";
                            // The first run of six digits is taken, so "code 123456 valid 5 min"
                            // yields "123456", and "1234567" yields "123456".
                            String regex = "\\d{6}";
                            Pattern p = Pattern.compile(regex);
                            Matcher m = p.matcher(sms);
                            boolean registerResult = m.find();
                            if (registerResult) {
                                verificationCode = m.group();
                            }
                            if (null != ed_bind_verfication_code&&!TextUtils.isEmpty(verificationCode)) {
                                // Setting the text fires the code-field watcher, which turns the
                                // button into submit and stops the countdown.
                                ed_bind_verfication_code.setText(verificationCode);
                            }
                        }
                    }
                }
            };

            // 注册监听器
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_broadcast_incoming_sms");
            // The SMS permission is passed so that only senders holding it can deliver to this
            // receiver.
            registerReceiver(smsReceiver, filter, SmsCheckManager.INCOMING_SMS_PERMISSION, null);
        }
    }
    
    @Override
    protected void onDestroy() {
        if (null != smsReceiver) {
            // A receiver registered in this activity has to be unregistered before it is
            // destroyed, or Android reports it as leaked.
            unregisterReceiver(smsReceiver);
        }
        super.onDestroy();
    }
	
	

}
