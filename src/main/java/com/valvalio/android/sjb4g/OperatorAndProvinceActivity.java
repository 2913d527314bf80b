/*
 * Lets the user pick the province and mobile operator for the currently selected SIM, then saves
 * both and registers the SIM. onCreate loads the label arrays and shared singletons, then
 * initViews builds two tappable rows and seeds the fields. The province starts from the code saved
 * for the SIM's IMSI, and the operator from the detected SIM brand when CARRIER_DETECT is on;
 * otherwise each falls back to its first label. Each row opens a single-choice dialog whose pick
 * updates the shared province or operator field and calls refreshViews. OK converts the names to
 * codes, stores them under the IMSI, sends a register request and opens the main screen.
 */
package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import unnamed.AppPreferences;
import unnamed.BaseResponse;
import unnamed.Logger2;
import unnamed.MappManager;
import unnamed.RegisterRequest;
import unnamed.RegisterResponse;
import unnamed.SimInfoHolder;
import unnamed.TaskListener;
import unnamed.ToolsUtils;
import unnamed.UmengStats;

public class OperatorAndProvinceActivity extends Activity {
	
	/**
	 * Tag passed to Logger2 for the registration outcome messages.
	 */
	private String logTag = "OperatorAndProvinceActivity";
	
	private AppPreferences prefs;
	
	/**
	 * Display labels loaded from resources; index 0 is the fallback whenever no province or
	 * operator is known.
	 */
	private String[] provinceLabels;
	private String[] operatorLabels;
	
	/**
	 * Currently chosen display names, shared by the dialogs, refreshViews and the save and
	 * register steps; they become codes only when saved or sent.
	 */
	private String province;
	private String operator;
	
	private LinearLayout mainLayout;
	private View provinceItem;
	private View operatorItem;
	private TextView provinceText;
	private TextView operatorText;
	private TextView hintText;
	private ImageView operatorIcon;
	private Button okButton;
	private Button cancelButton;

	/**
	 * Hidden together with the cancel button on every refresh, so only the OK button shows.
	 */
	private TextView paddingButtonLayout;
	
	private SimInfoHolder simManager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	/**
	 * 初始化一些不方便直接放在控件初始化方法里的数据
	 */
	private void initData() {
		provinceLabels = getResources().getStringArray(R.array.city_labels);
		operatorLabels = getResources().getStringArray(R.array.operator_labels);
		prefs = AppPreferences.getInstance(this);
		simManager = SimInfoHolder.getInstance(this);
		
		// initViews reads prefs, simManager and both label arrays, so it must run after they are
		// set above.
		initViews();
	}

	/**
	 * 根据当前运营商设置图标
	 */
	private void updateOperatorIcon() {
		// Only these three exact names change the icon; any other value leaves whatever image the
		// view already shows.
		if("中国移动".equals(operator)){
			operatorIcon.setImageResource(R.drawable.cmc);
		}else if("中国联通".equals(operator)){
			operatorIcon.setImageResource(R.drawable.cuc);
		}else if("中国电信".equals(operator)){
			operatorIcon.setImageResource(R.drawable.ctc);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		setContentView(R.layout.activity_operator_provice);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		provinceItem = inflater.inflate(R.layout.item_view_tv_iv, null);
		operatorItem = inflater.inflate(R.layout.item_view_tv_iv, null);
		okButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		mainLayout = (LinearLayout) findViewById(R.id.ll_main);
		// Drops any children declared in the layout so only the rows added below remain.
		mainLayout.removeAllViews();
		
		hintText = (TextView) findViewById(R.id.tv_des);
		this.operatorIcon = (ImageView)findViewById(R.id.iv_provider);
		
		provinceItem.setId(0);
		provinceItem.setPadding(0, 20, 0, 20);
		mainLayout.addView(provinceItem);
		
		// A thin divider separates the province row from the operator row.
		mainLayout.addView(createDivider());
		
		operatorItem.setId(1);
		operatorItem.setPadding(0, 20, 0, 20);
		paddingButtonLayout = (TextView)findViewById(R.id.pading_layout_btn);
		
		mainLayout.addView(operatorItem);
		
		//init views
		
		provinceText = (TextView) provinceItem.findViewById(R.id.textview_name);
		// The lookup goes through each row rather than the activity because both rows inflate the
		// same layout and share the textview_name id.
		operatorText = (TextView) operatorItem.findViewById(R.id.textview_name);
		
		// The current SIM index selects the IMSI, which keys every per-SIM preference read and
		// written here.
		int simId = prefs.getCurrentSim();
		String imsi = SimInfoHolder.getInstance(this).imsis[simId];
		
		String provinceCode = prefs.readSimProvinceCode(imsi);
		// A saved code is turned back into a display name; with no saved code the first province
		// label is used.
		if(!TextUtils.isEmpty(provinceCode)){
			province = ToolsUtils.getProvinceNameByCode(provinceCode);
		} else {
			province = provinceLabels[0];
		}
		
		// With detection on, the brand recorded for this SIM is used as is, and updateOperatorIcon
		// sets an icon only if it matches one of the three names.
		if(prefs.readFunctionSwitch("CARRIER_DETECT")) {
			operator = SimInfoHolder.getInstance(this).simBrands[simId];
		} else {
			operator = operatorLabels[0];
		}
		
		refreshViews();
		
		provinceItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProvinceDialog();
			}
		});
		
		operatorItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOperatorDialog();
			}
		});
	}
	
	private void showProvinceDialog() {
		
		// Preselects the current choice; if it matches no label, index stays 0 and the first item
		// is checked.
		int index = 0;
		for (int i=0; i<provinceLabels.length; i++){
			if(!TextUtils.isEmpty(province) && province.equals(provinceLabels[i])){
				index = i;
				break;
			}
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.op_dialog_title_select_province));
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Tapping an item closes the dialog and applies the choice at once, so OK and
				// Cancel, which have null listeners, only close it.
				dialog.dismiss();
				province = provinceLabels[which];
				
				provinceText.setText(province);
				
				refreshViews();
				
			}
		};
		
		dialog.setSingleChoiceItems(provinceLabels, index, listener);
		dialog.setPositiveButton(getString(R.string.button_ok),null);
		dialog.setNegativeButton(getString(R.string.button_cancel),null).show();
	}
	
	private void showOperatorDialog() {

		int index = 0;
		for (int i=0; i<operatorLabels.length; i++){
			if(!TextUtils.isEmpty(operator) && operator.equals(operatorLabels[i])){
				index = i;
				break;
			}
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.op_dialog_title_select_operator));
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				operator = operatorLabels[which];
				
				operatorText.setText(operator);
				
				// refreshViews also calls updateOperatorIcon, so the icon is set twice after a
				// pick.
				updateOperatorIcon();
				
				refreshViews();
			}
		};
		
		dialog.setSingleChoiceItems(operatorLabels, index, listener);
		dialog.setPositiveButton(getString(R.string.button_ok),null);
		dialog.setNegativeButton(getString(R.string.button_cancel),null).show();
	}
	
	private ImageView createDivider() {
		
		Resources resources = getResources();
		
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(resources.getColor(R.color.conmmd_stroke));
		// Full-width line whose height comes from the commond_line_height dimension.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,(int)resources.getDimension(R.dimen.commond_line_height));
		imageView.setLayoutParams(lp);
		return imageView;
		
	}

	private void saveSimSettings(){
		int simId = prefs.getCurrentSim();
		String imsi = SimInfoHolder.getInstance(this).imsis[simId];

		// Names are mapped to codes before storing; an empty name skips its save, though
		// refreshViews keeps both fields non-empty.
		if(!TextUtils.isEmpty(operator)){
			String codeOperator = ToolsUtils.getCodeByOperatorsName(operator);
			prefs.saveSimOperatorCode(imsi, codeOperator);  // Save Operator
			SimInfoHolder.getInstance(this).simProvinces[simId] = codeOperator;
		}
		
		if(!TextUtils.isEmpty(province)){
			String codeProvince = ToolsUtils.getProvinceCodeByName(province);
			prefs.saveSimProvinceCode(imsi, codeProvince);  // Save Province
		}
		
		// The SIM is marked initialised even if neither value was saved.
		prefs.setSimInit(imsi, true);
		
		MappManager.getInstance().switchSpecialFunction();
		
		// Registration runs last so it sends the same names just stored as codes.
		registerUser();
	}
	
	private void refreshViews() {
		
		// Refills empty fields with the first label, so the text views and the OK handler never
		// see an empty value.
		if(TextUtils.isEmpty(province)) {
			province = provinceLabels[0];
		}
		
		if(TextUtils.isEmpty(operator)) {
			operator = operatorLabels[0];
		}
		
		this.updateOperatorIcon();
		
		provinceText.setText(province);
		operatorText.setText(operator);
		
		cancelButton.setVisibility(View.GONE);
		paddingButtonLayout.setVisibility(View.GONE);
		
		okButton.setText(getString(R.string.button_ok));
		
		// The SMS hint shows only when the FREE_SMS_CHECK switch is on; otherwise the hint is
		// blanked.
		if(true == prefs.readFunctionSwitch("FREE_SMS_CHECK")){
			hintText.setText(getString(R.string.op_hint_sms));
		}else{
			hintText.setText("");
		}
		
		// A new listener replaces the old one on each refresh; it saves first, then opens the main
		// screen with parameter 1 and finishes this activity.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSimSettings();
				
				openMainScreenWithParam(1);
			}
		});
		
	}
	
	protected void openBindScreen() {
		Intent intent = null;
		// The SERVICE_CODE switch picks the password-based bind screen over the plain one; finish
		// removes this screen from the back stack.
		if(AppPreferences.getInstance(this).readFunctionSwitch("SERVICE_CODE")) {
			intent = new Intent(this, BindServicePasswordActivity.class);
		} else {
			intent = new Intent(this, BindActivity.class);
		}
		
		startActivity(intent);
		finish();
	}
	
	private void openMainScreen(){
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/*
	 * 跳转到主界面
	 * @param activityParam 主界面跳转Fragment的标记
	 */
	private void openMainScreenWithParam(int activityParam){
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("ACTIVITY_PARAM", activityParam);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Sends operator and province codes, channel id, app version code, os "0" and imei, keyed by
	 * the current SIM's IMSI.
	 */
	private void registerUser() {
		try {
			int simId = prefs.getCurrentSim();
			final String imsi = simManager.imsis[simId];
			final String imei = simManager.lastImsi;
			// With no IMSI for the current SIM nothing is sent and nothing is stored.
			if (!TextUtils.isEmpty(imsi)) {
				RegisterRequest request = new RegisterRequest();
				request.setImsi(imsi);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("operators", ToolsUtils.getCodeByOperatorsName(operator));
				params.put("province", ToolsUtils.getProvinceCodeByName(province));
				params.put("channelid", MappManager.channelId);
				// getPackageInfo declares NameNotFoundException, which the outer catch logs.
				params.put("version", String.valueOf(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode));
				params.put("os", "0");
				params.put("imei", imei);
				request.setParams(params);

				MappManager.getInstance().callMapp(request, new TaskListener() {

					@Override
					public void before() {
					}

					@Override
					public void after(BaseResponse response) {
						try {
							// Error code 0 means success; only then is the response cast to
							// RegisterResponse.
							if (0 == response.getErrorCode()) {
								RegisterResponse registerResponse = (RegisterResponse) response;
								String uid = registerResponse.getUid();
								// The user id is stored by SIM index, while the login flag is
								// stored by IMSI.
								prefs.saveAppUserId(simId, uid);
								prefs.setSimLogin(imsi, true);
								HashMap<String, String> config = registerResponse
										.getParams();
								// Config is passed on only when the response carried entries; an
								// empty map just logs.
								if (config.size() > 0) {
									MappManager.getInstance().updateConfig(
											null, config);
								} else {
									Logger2.debug(logTag, "no new config");
								}
							} else {
								Logger2.debug(logTag, "network ---> register error");
							}

						} catch (Exception e) {
							// Failures while handling the response, including a failed cast, are
							// logged and not rethrown.
							Logger2.printThrowable(e);
						}
					}

				});
			}
		} catch (Exception e) {
			Logger2.printThrowable(e);
		}

	}
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Back finishes the activity explicitly, then the key still goes to the default handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		this.finish();
    	}
        return super.onKeyUp(keyCode, event);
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

}
