/*
 * Builds a settings screen of three stacked groups: an on/off switch for automatic disconnection
 * and two rows for picking the start and end times. onCreate loads the AppPreferences instance,
 * then setupViews adds the groups to the main layout in a fixed order, each with the same top
 * margin. Flipping the switch passes the new state to SettingSwitches and enables or disables both
 * time groups. Picking a time shows it in its row and hands the hour:minute string to
 * SettingSwitches. The time groups start enabled only when the stored disconnect status reads as
 * on.
 */
package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.valvalio.android.sjb4g.ui.UiHelper;

import unnamed.SettingSwitches;
import unnamed.ToolsUtils;
import unnamed.AppPreferences;
import unnamed.UmengStats;

/**
 * 自动断网 设置页面
 * 
 */
public class AutoDisconnectedActivity extends Activity implements View.OnClickListener {
	// Package-private: AutoDiscconnectedOptionActivity adds its 3G/Wi-Fi switches to the time groups.
	SettingModuleLayout switchGroup, startTimeGroup, endTimeGroup;
	private LinearLayout mainLayout;
	/**
	 * Preferences instance that is read when each group is built and again inside each click, so
	 * the pickers open at the currently stored time rather than at a value captured when the
	 * screen was built.
	 */
	private AppPreferences config;
	/**
	 * Top margin in pixels for each group. It must be set before any group is added, because
	 * createItemLayoutParams reads it.
	 */
	private int itemMargin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_autodisconnected);
		config = AppPreferences.getInstance(this);
		this.setupViews();
	}

	/**
	 * <p>
	 * 方法名: setupViews
	 * <p>
	 * 功能简述: 初始化控件
	 * <p>
	 * 参数说明:
	 * <p>
	 * 返回类型:
	 */
	private void setupViews() {
		// 获取宽边距
		this.itemMargin = (int) this.getResources().getDimension(R.dimen.protect_setting_margin);
		this.mainLayout = (LinearLayout) this.findViewById(R.id.linearlayout_main);
		// 通用标题栏
		UiHelper.commondTitleBarConfiguration(this,
				this.getResources().getString(R.string.autodownline_setting_maintitle),
				R.drawable.button_back_selector, 0, this, null);
		// The order of these calls fixes the on-screen order. The switch listener uses
		// startTimeGroup and endTimeGroup, which are assigned here before any click can arrive.
		addSwitchGroup();
		addStartTimeGroup();
		addEndTimeGroup();
	}

	/**
	 * <p>
	 * 方法名: addSwitchGroup
	 * <p>
	 * 功能简述: 监听器开关控制
	 * <p>
	 * 参数说明:
	 * <p>
	 * 返回类型:
	 */
	private void addSwitchGroup() {
		Resources res = this.getResources();
		switchGroup = new SettingModuleLayout(this);
		// 设置标题
		switchGroup.setTitle(res.getString(R.string.autodownline_setting_mode_name));
		final SettingModuleLayout.SwitchOption option = new SettingModuleLayout.SwitchOption();
		option.setName(res.getString(R.string.autodownline_setting_mode_name));
		option.enabled = SettingSwitches.getSwitch(config.readAutoDisconnectStatus());
		option.setOnClickListener(new SettingModuleLayout.SwitchClickListener(option) {
			@Override
			public void onClick(View v) {
				// super.onClick runs first, so option.enabled below holds whatever state it
				// leaves. That same value is passed to SettingSwitches and applied to both time
				// groups.
				super.onClick(v);
				// 打开或关闭闹钟
				SettingSwitches.autoDisconnectionSwitchOperation(AutoDisconnectedActivity.this,
						option.enabled);
				startTimeGroup.setEnable(option.enabled);
				endTimeGroup.setEnable(option.enabled);
			}
		});
		switchGroup.addOption(option);
		this.mainLayout.addView(switchGroup.getView(), createItemLayoutParams());
	}

	/**
	 * <p>
	 * 方法名: addStartTimeGroup
	 * <p>
	 * 功能简述: 开始时间
	 * <p>
	 * 参数说明:
	 * <p>
	 * 返回类型:
	 */
	private void addStartTimeGroup() {
		Resources res = this.getResources();
		startTimeGroup = new SettingModuleLayout(this);
		startTimeGroup.setTitle(res.getString(R.string.autodownline_setting_set_title));
		final SettingModuleLayout.SumOption timeOption = new SettingModuleLayout.SumOption();
		timeOption.setName(res.getString(R.string.autodownline_setting_set_time_name));
		String time = config.readAutoDisconnectStartTimeUI();
		timeOption.setValue(time);
		timeOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The time is re-read on each click and split on ':' into hour and minute, so the
				// stored value must have two numeric parts. A missing part or a non-number makes
				// the index or parseInt throw.
				String startTime = config.readAutoDisconnectStartTimeUI();
				String startTimes[] = startTime.split(":");
				UiHelper.showTimePickerDialog(AutoDisconnectedActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								// The parts are joined with ':' so the new value splits back into
								// hour and minute on the next click. The row text is updated
								// before the value is handed to SettingSwitches.
								String time = ToolsUtils.padingTime(hourOfDay) + ":"
										+ ToolsUtils.padingTime(minute);
								timeOption.setValue(time);
								// 执行开始时间操作
								SettingSwitches.autoDisconnectedTimeSting(
										AutoDisconnectedActivity.this, time);
							}
						}, Integer.parseInt(startTimes[0]), Integer.parseInt(startTimes[1]));
			}
		});
		startTimeGroup.addOption(timeOption);
		// 监听器为打开状态可用
		startTimeGroup.setEnable(SettingSwitches.getSwitch(config.readAutoDisconnectStatus()));
		this.mainLayout.addView(startTimeGroup.getView(), createItemLayoutParams());
	}

	/**
	 * <p>
	 * 方法名: addEndTimeGroup
	 * <p>
	 * 功能简述: 结束时间
	 * <p>
	 * 参数说明:
	 * <p>
	 * 返回类型:
	 */
	private void addEndTimeGroup() {
		Resources res = this.getResources();
		endTimeGroup = new SettingModuleLayout(this);
		endTimeGroup.setTitle(res.getString(R.string.autoopenline_setting_set_title));
		final SettingModuleLayout.SumOption endTimeOption = new SettingModuleLayout.SumOption();
		endTimeOption.setName(res.getString(R.string.autoopenline_setting_set_time_name));
		String endTime = config.readAutoDisconnectEndTimeUI();
		endTimeOption.setValue(endTime);
		endTimeOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String endTime = config.readAutoDisconnectEndTimeUI();
				String endTimes[] = endTime.split(":");
				UiHelper.showTimePickerDialog(AutoDisconnectedActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								String time = ToolsUtils.padingTime(hourOfDay) + ":"
										+ ToolsUtils.padingTime(minute);
								endTimeOption.setValue(time);
								// 执行结束时间操作
								SettingSwitches.autoConnectedTimeSting(AutoDisconnectedActivity.this,
										time);
							}
						}, Integer.parseInt(endTimes[0]), Integer.parseInt(endTimes[1]));
			}
		});
		endTimeGroup.addOption(endTimeOption);
		// 监听器为打开状态可用
		endTimeGroup.setEnable(SettingSwitches.getSwitch(config.readAutoDisconnectStatus()));
		this.mainLayout.addView(endTimeGroup.getView(), createItemLayoutParams());
	}

	/**
	 * <p>
	 * 方法名: createItemLayoutParams
	 * <p>
	 * 功能简述: 创建布局参数
	 * <p>
	 * 参数说明:
	 * <p>
	 * 返回类型: LinearLayout.LayoutParams
	 */
	private LinearLayout.LayoutParams createItemLayoutParams() {
		// -2 is LayoutParams.WRAP_CONTENT for both width and height. A new object is made per
		// group because a LayoutParams instance is attached to the view it is added with.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
		lp.topMargin = this.itemMargin;
		return lp;
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's left button is handled; it closes the screen.
		switch (v.getId()) {
		// 通用
		case R.id.commond_imagebutton_title_leftbutton:
			this.finish();
			break;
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
}
