/*
 * Shows the data-usage warning settings: daily and monthly limits in MB plus switches for the
 * 3G-change, date and lock prompts. onCreate sets the layout, binds NetTrafficService and prepares
 * the title bar, but the option panel is built only in onServiceConnected, because the limit
 * handlers pass the service binder to SettingSwitches. buildSettingPanel creates the panel once
 * and clears its options on later calls, then adds day, month and the three switches in that
 * order. Persistence and side effects of each change are left to SettingSwitches, and onDestroy
 * unbinds the service.
 */
package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;

import com.valvalio.android.sjb4g.SettingModuleLayout.SumOption;
import com.valvalio.android.sjb4g.SettingModuleLayout.SwitchClickListener;
import com.valvalio.android.sjb4g.SettingModuleLayout.SwitchOption;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficService.TrafficBinder;
import com.valvalio.android.sjb4g.ui.UiHelper;
import com.valvalio.android.sjb4g.ui.UiHelper.OnValueChangedListener;

import unnamed.AppPreferences;
import unnamed.SettingSwitches;
import unnamed.UmengStats;

/**
 * 防超提示界面
 * 
 */
public class PromptActivity extends Activity implements ServiceConnection, View.OnClickListener {

	private SettingModuleLayout settingPanel;
	/**
	 * Top margin, in pixels from a dimension resource, applied to the panel inside the container.
	 */
	private int margin;
	
	private AppPreferences prefs;
	
	private LinearLayout container;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_setting);
		
		// BIND_AUTO_CREATE creates the service if it is not running; the panel appears only once
		// the connection callback fires.
		bindService(new Intent(this, NetTrafficService.class), this, Context.BIND_AUTO_CREATE);
		
		initViews();

	}

	private void initViews() {
		
		prefs = AppPreferences.getInstance(this);
		container = (LinearLayout)findViewById(R.id.linearlayout_main);
		
		margin = (int) getResources().getDimension(R.dimen.protect_setting_margin);
		
		// The left title-bar button reports clicks to this activity's onClick, which closes the
		// screen.
		UiHelper.commondTitleBarConfiguration(this, getResources().getString(R.string.prompt_name), R.drawable.button_back_selector, 0, this, null);
	}

	
	private void buildSettingPanel(){
		
		final Resources resources = getResources();
		
		// First call creates and titles the panel; later calls, such as on a new connection, reuse
		// it after removing its options.
		if(settingPanel == null) {
			settingPanel = new SettingModuleLayout(this);
			settingPanel.setTitle(resources.getString(R.string.prompt_title));
		} else {
			settingPanel.removeAllPanel();
		}
		
		final SumOption monthSumPannel = new SumOption();
		monthSumPannel.setName(resources.getString(R.string.prompt_month_name));
		String monthValue = prefs.readUserMonthFlowValue();
		// Stored limits are plain numbers of megabytes; the unit is appended only for display.
		monthSumPannel.setValue(monthValue + "MB");
		monthSumPannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The dialog starts from the value read from prefs at click time, not the value
				// captured when the panel was built.
				UiHelper.showSettingFlowDialog(PromptActivity.this, resources.getString(R.string.prompt_month_dilog_title), prefs.readUserMonthFlowValue(), new OnValueChangedListener() {
					@Override
					public void OnClick(String value) {
						monthSumPannel.setValue(value + "MB");
						
						// Saving and applying the new monthly limit is left to SettingSwitches,
						// which also receives the binder from the current connection.
						SettingSwitches.monthPromptOnChange(PromptActivity.this, trafficBinder, value);
					}
				});
				
			}
		});
		
		
		final SumOption daySumPannel = new SumOption();
		daySumPannel.setName(resources.getString(R.string.prompt_day_name));
		String dayValue = prefs.readUserDayFlowValue();
		daySumPannel.setValue(dayValue + "MB");
		daySumPannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				UiHelper.showSettingFlowDialog(PromptActivity.this, resources.getString(R.string.prompt_day_dilog_title), prefs.readUserDayFlowValue(), new OnValueChangedListener() {
					@Override
					public void OnClick(String value) {
						daySumPannel.setValue(value + "MB");
						
						// Same flow as the monthly limit, for the daily limit.
						SettingSwitches.dayPromptOnChange(PromptActivity.this, trafficBinder, value);
					}
				});
				
			}
		});
		
		
		SwitchOption net3gPromptOption = new SwitchOption();
		// Stored switch values are turned into booleans by SettingSwitches.getSwitch.
		net3gPromptOption.enabled = SettingSwitches.getSwitch(prefs.read3gChangePrompt());
		net3gPromptOption.setName(resources.getString(R.string.prompt_3gchange_name));
		net3gPromptOption.setOnClickListener(new SwitchClickListener(net3gPromptOption){
			@Override
			public void onClick(View v) {
				// option.enabled is read after the base listener has run, so the operation gets
				// whatever state it leaves.
				super.onClick(v);
				SettingSwitches.change3gPromptSwitchOperation(PromptActivity.this,option.enabled);
			}
		});
		
		SwitchOption datePromptOption = new SwitchOption();
		datePromptOption.enabled = SettingSwitches.getSwitch(prefs.readdatePrompt());
		datePromptOption.setName(resources.getString(R.string.prompt_date_name));
		datePromptOption.setOnClickListener(new SwitchClickListener(datePromptOption){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				SettingSwitches.endOfMonthPromptSwitchOperation(PromptActivity.this, option.enabled);
			}
		});
		
		SwitchOption lockPromptOption = new SwitchOption();
		lockPromptOption.enabled = SettingSwitches.getSwitch(prefs.readStringLockPrompt());
		lockPromptOption.setName(resources.getString(R.string.prompt_lock_name));
		lockPromptOption.setOnClickListener(new SwitchClickListener(lockPromptOption){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				SettingSwitches.lockPromptSwitchOperation(PromptActivity.this, option.enabled);
			}
		});
		
		settingPanel.addOption(daySumPannel);
		settingPanel.addOption(monthSumPannel);
		settingPanel.addOption(net3gPromptOption);
		settingPanel.addOption(datePromptOption);
		settingPanel.addOption(lockPromptOption);
		
		// Panel view is added with the top margin from createLayoutParams.
		container.addView(settingPanel.getView(), createLayoutParams());
		
	}
	
	private LinearLayout.LayoutParams createLayoutParams(){
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = margin;
		return layoutParams;
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		// Only the title-bar back button is handled; other ids are ignored.
		case R.id.commond_imagebutton_title_leftbutton:
			finish();
			break;
		}
		
	}
	
	private TrafficBinder trafficBinder;
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is stored before building so the limit handlers can pass it on.
		trafficBinder = (TrafficBinder) service;
		
		buildSettingPanel();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}
	
	@Override
	protected void onDestroy() {
		// Unbinds the connection made in onCreate.
		this.unbindService(this);
		super.onDestroy();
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
