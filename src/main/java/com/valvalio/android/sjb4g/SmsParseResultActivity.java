/*
 * Shows a dialog-style screen that turns a traffic figure from an SMS into stored monthly totals
 * for the current SIM. The intent supplies a mode (2 for used traffic, 3 for remaining) and a byte
 * value, which the title shows in MB; the user types the monthly total in MB. OK stores the total
 * and the used amount, broadcasts a UI refresh, stamps the update time and clears the pending
 * receiver mode and value. Either button then closes the screen.
 */
package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficUtils.PreferenceStore;

import unnamed.AppPreferences;
import unnamed.GprsPreference;
import unnamed.Logger2;
import unnamed.ToolsUtils;
import unnamed.UmengStats;

public class SmsParseResultActivity extends Activity implements View.OnClickListener{
	private Button okBt,cancelBt;
	private EditText inputTotal;
	private TextView	tvitle;
	private PreferenceStore ps;
	private long value;
	private int mode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		// The mode is -1 when the extra is missing, which leaves the title without a figure and
		// stores 0 as used.
		mode=intent.getIntExtra("SMS_UPDATEUI_MODE", -1);
		
		value=intent.getLongExtra("SMS_UPDATEUI_VALUE", 0);//只使用流量或者剩余流量的流量值
		
		setContentView(R.layout.dialog_sms_receiver);
		
		init();
	
	}
	
	public void init(){
		ps=PreferenceStore.getPrefereces(this);
		okBt=(Button)findViewById(R.id.btn_ok_sms_activity);
		cancelBt=(Button)findViewById(R.id.btn_cancel_sms_activity);
		inputTotal=(EditText)findViewById(R.id.dialog_input_total);
		tvitle=(TextView)findViewById(R.id.dialog_tv_title);
		
		String temp = "";
		// The title names used or remaining traffic according to mode, with the value (bytes) in MB
		// to one decimal place followed by M. For other modes the inserted text is empty.
		if(mode==2)
			temp = getString(R.string.sms_checker_only_used_title) + ToolsUtils.getFloatFormate(value / 1048576f, 1) + "M"; 
		else if(mode==3)
			temp = getString(R.string.sms_checker_only_residual_title) + ToolsUtils.getFloatFormate(value / 1048576f, 1) + "M";
		String s = String.format(getString(R.string.sms_checker_only_used_or_only_residual)
				,temp);
		tvitle.setText(s);
		okBt.setOnClickListener(this);
		cancelBt.setOnClickListener(this);
		
	}
	
	private void saveTraffic(){
		String s= inputTotal.getText().toString();
		if(!TextUtils.isEmpty(s)){
			// The parsed int is widened by the long factor, so 4096 MB gives 4294967296 without
			// int overflow; non-numeric or out-of-int-range text is logged and skips storing, but
			// the timestamp and reset below still run.
			try {
				long totalNum = Integer.parseInt(s) * 1048576L; //转换成以b为单位的流量值
				long used = 0;
				// Used bytes by mode: mode 2 stores the value itself; mode 3 derives it, e.g.
				// total 500 MB (524288000) with 100 MB (104857600) remaining gives 419430400;
				// other modes store 0.
				if(mode==2)
					used = value;
				else if(mode==3)
					used = totalNum - value;
				int simId = AppPreferences.getInstance(this).getCurrentSim();
				ps.putTrafficTotalThisMonth(totalNum,simId);
				ps.putTrafficSumTotalThisMonth(used,simId);
				sendBroadCastToUI(this);
			} catch (Exception e) {
				Logger2.printThrowable(e);
			}
		}
		// Runs whether or not a total was entered or stored.
		GprsPreference sharedPrefrence = GprsPreference.getInstance(this);
		AppPreferences userConfig = AppPreferences.getInstance(this);
		int simId = userConfig.getCurrentSim();
		sharedPrefrence.setGPRS_UPDATE_TIME(""+simId, System.currentTimeMillis());
		
		// Clears the pending receiver mode and value so they are not used again.
		sharedPrefrence.setGprsReceiverSetMode(0);
		sharedPrefrence.setGprsReceiverSetValue(0L);
	}

	public void sendBroadCastToUI(Context context){
		Intent intentt=new Intent();
		intentt.setAction("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI");
		// Also overwrites the mode field, which saveTraffic has already finished using.
		mode=1;
		intentt.putExtra("SMS_UPDATEUI_MODE", mode);
		context.sendBroadcast(intentt);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_ok_sms_activity:
			saveTraffic();
			break;
		default:
			break;
		}
		// Every click closes the screen; only the OK button saves first.
		finish();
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
