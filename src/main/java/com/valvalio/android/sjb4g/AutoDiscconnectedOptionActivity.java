package com.valvalio.android.sjb4g;

import android.os.Bundle;
import android.view.View;

import unnamed.AppPreferences;
import unnamed.SettingSwitches;

/**
 * 自动断网 设置页面 (由体检页面打开): 定时断网的设置, 另加断网时关闭3G/WiFi、恢复时打开3G/WiFi的开关.
 */
public class AutoDiscconnectedOptionActivity extends AutoDisconnectedActivity {
	/**
	 * These keys select the preference in readStatus and saveStatus. Any other value falls through
	 * to the connect-WiFi preference.
	 */
	private static final int DISCONNECT_3G = 0;
	private static final int DISCONNECT_WIFI = 1;
	private static final int CONNECT_3G = 2;
	private static final int CONNECT_WIFI = 3;

	private AppPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = AppPreferences.getInstance(this);
		// 断网时的选项跟在开始时间后面, 恢复时的选项跟在结束时间后面; 和时间一样随总开关可用或不可用
		addNetworkOption(startTimeGroup, R.string.autodownline_setting_set_3g_name, DISCONNECT_3G);
		addNetworkOption(startTimeGroup, R.string.autodownline_setting_set_wifi_name, DISCONNECT_WIFI);
		addNetworkOption(endTimeGroup, R.string.autoopenline_setting_set_3g_name, CONNECT_3G);
		addNetworkOption(endTimeGroup, R.string.autoopenline_setting_set_wifi_name, CONNECT_WIFI);
	}

	/**
	 * Builds one switch from its saved value and saves it on every tap. It stays disabled while
	 * the auto-disconnect master switch is off.
	 */
	private void addNetworkOption(SettingModuleLayout group, int nameRes, final int type) {
		final SettingModuleLayout.SwitchOption option = new SettingModuleLayout.SwitchOption();
		option.setName(getString(nameRes));
		option.enabled = SettingSwitches.getSwitch(readStatus(type));
		option.setOnClickListener(new SettingModuleLayout.SwitchClickListener(option) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// The value saved comes from option.enabled as it stands after super.onClick has
				// run.
				saveStatus(type, SettingSwitches.getSwitchValue(option.enabled));
			}
		});
		group.addOption(option);
		// The enabled state is set after addOption, so the switch opens in the master switch's
		// current state.
		option.setEnable(SettingSwitches.getSwitch(prefs.readAutoDisconnectStatus()));
	}

	private String readStatus(int type) {
		switch (type) {
		case DISCONNECT_3G:
			return prefs.readAutoDisconnect3GPromptStatus();
		case DISCONNECT_WIFI:
			return prefs.readAutoDisconnectWIFIPromptStatus();
		case CONNECT_3G:
			return prefs.readAutoConnect3GPromptStatus();
		default:
			return prefs.readAutoConnectWIFIPromptStatus();
		}
	}

	private void saveStatus(int type, String value) {
		switch (type) {
		case DISCONNECT_3G:
			prefs.saveAutoDisconnect3GPromptStatus(value);
			break;
		case DISCONNECT_WIFI:
			prefs.saveAutoDisconnectWIFIPromptStatus(value);
			break;
		case CONNECT_3G:
			prefs.saveAutoConnect3GPromptStatus(value);
			break;
		default:
			prefs.saveAutoConnectWIFIPromptStatus(value);
			break;
		}
	}
}
