/*
 * Builds a settings screen as a vertical stack of panels, each a SettingModuleLayout of switch and
 * summary options, whose listeners write preferences through AppPreferences and SettingSwitches.
 * onCreateView first takes the traffic binder from the hosting MainActivity through
 * onBinderChange, which also sets hasPackageUsed. initViews then adds panels, some only when a
 * function switch or free-package usage allows it. Tapping the auto-order bolton option shows a
 * loading view and requests a product list from SimDataCache. The callback posts MSG_PRODUCT_LIST
 * to the handler that lives from onStart to onStop, and MessageHandler shows a choice dialog that
 * opens BoltonDetailActivity. onResume refreshes the operator-bind label and the bolton label.
 */
package com.valvalio.android.sjb4g;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.valvalio.android.sjb4g.SettingModuleLayout.SumOption;
import com.valvalio.android.sjb4g.SettingModuleLayout.SwitchClickListener;
import com.valvalio.android.sjb4g.SettingModuleLayout.SwitchOption;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficRecord;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;
import com.valvalio.android.sjb4g.ui.UiHelper;
import com.valvalio.android.sjb4g.ui.UiHelper.OnImsiInfoSetListener;
import com.valvalio.android.sjb4g.ui.UiHelper.OnValueChangedListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.Logger2;
import unnamed.MappManager;
import unnamed.ProductPackage2Request;
import unnamed.ProductPackage2Item;
import unnamed.ProductSpec;
import unnamed.SettingSwitches;
import unnamed.GprsPreference;
import unnamed.SimDataCache;
import unnamed.SimDataCache.CacheCallback;
import unnamed.SimInfoHolder;
import unnamed.ToolsUtils;
import unnamed.UmengStats;

/**
 * The fragment is also the title bar's click listener and a BinderChangeListener, so a traffic
 * binder can be handed in through onBinderChange.
 */
public class SettingFragment extends Fragment implements OnClickListener,
		BinderChangeListener {
	public static final String TAG = "SettingFragment";


	/**
	 * Request code passed to MainActivity.showBindActivity when the operator-bind option is tapped
	 * by a user who is not bound.
	 */
	protected static final int BIND_REQUEST_CODE = 2;
	/**
	 * Labels for the auto-calibration frequency, indexed by the stored frequency minus 100: a
	 * stored 100 shows the first label and 103 shows the fourth, so stored values must lie in
	 * 100..103.
	 */
	private static String[] frequencyOptions = { "每日一次", "12小时一次", "6小时一次",
			"4小时一次" };
	/**
	 * Created in onStart and set to null in onStop; the product-list callback posts only when it
	 * is non-null, so a result that arrives while the fragment is stopped is dropped.
	 */
	private Handler handler;
	private static final int MSG_PRODUCT_LIST = 1;
	/**
	 * Set only by onBinderChange; the flow panel reads monthly totals from it while being built,
	 * so initViews builds no panel while it is null. Listeners read this field at click time.
	 */
	private NetTrafficService.TrafficBinder trafficService;
	private AppPreferences userConfig;
	private LinearLayout panelContainer;
	/**
	 * Pixel value read in initViews and applied by createPanelLayoutParams as the top margin of
	 * every panel.
	 */
	private int topMargin;
	private SumOption operatorBindOption;
	private SumOption boltonOption;
	/**
	 * Becomes true in checkPackageUsed when a free-type package record exists for the current SIM.
	 * Nothing in this class sets it back to false. It decides whether the leisure panel is added.
	 */
	private boolean hasPackageUsed;
	/**
	 * Shown by requestBoltonData and dismissed by MessageHandler when the product list arrives.
	 */
	private View loadingView;
	private SettingModuleLayout disconnectPanel;
	private SettingModuleLayout promptPanel;
	private SettingModuleLayout remindPanel;
	private SettingModuleLayout floatWindowPanel;
	private SettingModuleLayout flowPanel;
	private SettingModuleLayout autoOrderPanel;
	private SettingModuleLayout leisurePanel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Loaded before anything else because onCreateView's call to onBinderChange and its later
		// call to initViews both read the current SIM and switches from it.
		userConfig = AppPreferences.getInstance(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Panels are appended later into the LinearLayout found inside this inflated view.
		View mainView = inflater.inflate(R.layout.fragment_setting, null);
		// Must run before initViews, which checks trafficService and hasPackageUsed; both are set
		// by onBinderChange. The cast requires the host activity to be MainActivity.
		onBinderChange(((MainActivity) getActivity()).trafficBinder);
		initViews(mainView);
		return mainView;
	}

	@Override
	public void onStart() {
		// A fresh handler each start pairs with onStop, which clears pending messages and drops
		// it.
		handler = new MessageHandler();
		super.onStart();
	}

	private void initViews(View main) {
		// getDimension returns pixels as a float; the cast truncates it for the layout margin.
		topMargin = (int) getResources().getDimension(R.dimen.protect_setting_margin);
		panelContainer = (LinearLayout) main
				.findViewById(R.id.linearlayout_main);
		// The fragment is passed as the click listener, so the title bar's left button reaches
		// onClick here and toggles the menu.
		UiHelper.commondTitleBarConfiguration(
				main,
				getResources().getString(R.string.setting_name),
				R.drawable.button_menu_selector,
				0,
				this, null);
		// With no traffic binder none of the panels are created, so operatorBindOption and
		// boltonOption stay null; onResume and setUserBindVisibility skip them then.
		if (trafficService != null) {
			// The call order sets the vertical order on screen: float window, remind, flow, then
			// optional auto-order, leisure, auto-disconnect and prompt panels.
			addFloatWindowPanel();
			addRemindPanel();
			addFlowPanel();
			// The auto-order panel is the only place boltonOption is created; onResume skips it
			// when this switch was off, and MessageHandler only runs after a click on it.
			if (userConfig.readFunctionSwitch("AUTO_ORDER_BOLTON"))
				addAutoOrderPanel();
			if (hasPackageUsed) {
				addLeisurePanel();
			}
			// 先获取开关状态，开关状态为开启，则显示相应的面板
			boolean enableAutoDisconnect = userConfig.readFunctionSwitch("PROTECT_AUTO_DISCONNECT");
			boolean enableAlert = userConfig.readFunctionSwitch("PROTECT_ALERT");
			if (enableAutoDisconnect) {
				addAutoDisconnectPanel();
			}
			if (enableAlert) {
				addPromptPanel();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's left button is handled; any other view id is ignored.
		switch (v.getId()) {
		case R.id.commond_imagebutton_title_leftbutton:
			((MainActivity) getActivity()).toggleMenu();
			break;
		}

	}

	/**
	 * 添加浮动窗口设置面板
	 */
	private void addFloatWindowPanel() {
		Resources resources = getResources();
		// The two switches are linked: the desktop switch cannot stay on while the main
		// float-window switch is off.
		floatWindowPanel = new SettingModuleLayout(getActivity());
		floatWindowPanel.setTitle(resources.getString(R.string.float_window_title));
		// 面板项
		// 1.打开悬浮窗
		final SwitchOption openFloatWindowSwitchOption = new SwitchOption();
		// 桌面显示悬浮窗的选项
		final SwitchOption desktopShowFloatWindowsSwitchOption = new SwitchOption();
		// 读取悬浮窗是否开启
		openFloatWindowSwitchOption.setName(resources.getString(R.string.float_window_open_name));
		// Stored statuses are turned into the switch's boolean through SettingSwitches.getSwitch;
		// the desktop switch below is read the same way.
		openFloatWindowSwitchOption.enabled = SettingSwitches.getSwitch(userConfig.readUserDropzoneStatus());
		openFloatWindowSwitchOption.setOnClickListener(new SwitchClickListener(openFloatWindowSwitchOption) {
			@Override
			public void onClick(View v) {
				// After super.onClick, option.enabled holds the new state, so the operation below
				// receives the state the user just chose.
				super.onClick(v);// 切换参数
				SettingSwitches.openFloatWindowSwitchOperation(getActivity(), option.enabled);
				// 当关闭开关打开桌面悬浮窗开关时，关闭桌面浮窗
				if (desktopShowFloatWindowsSwitchOption != null) {
					// Turning the main switch off while the desktop switch is on clicks the
					// desktop switch in code. That click toggles it to off and runs its listener,
					// whose else branch applies the off state for the desktop window.
					if (!option.enabled && desktopShowFloatWindowsSwitchOption.enabled)
						desktopShowFloatWindowsSwitchOption.getView().performClick();
				}
				
			}
		});
		// 2.激活桌面悬浮窗
		desktopShowFloatWindowsSwitchOption.setName(resources.getString(R.string.float_window_show_desktop_name));
		desktopShowFloatWindowsSwitchOption
				.enabled = SettingSwitches.getSwitch(userConfig.readUserDropzoneDesktopStatus());
		desktopShowFloatWindowsSwitchOption.setOnClickListener(new SwitchClickListener(desktopShowFloatWindowsSwitchOption){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				if (openFloatWindowSwitchOption != null) {
					// Trace with the main switch off: the user turns the desktop switch on, so
					// option.enabled is now true and it is clicked again in code. The nested click
					// toggles it back to false and reaches the else branch, which applies false.
					// The desktop switch thus falls back to off.
					if (!openFloatWindowSwitchOption.enabled) {
						if (desktopShowFloatWindowsSwitchOption != null && option.enabled) {
							desktopShowFloatWindowsSwitchOption.getView().performClick();
						} else {
							SettingSwitches.desktopShowFloatWindowSwitchOperation(getActivity(), option.enabled);
						}
					} else {
						SettingSwitches.desktopShowFloatWindowSwitchOperation(getActivity(), option.enabled);
					}
				} else {
					SettingSwitches.desktopShowFloatWindowSwitchOperation(getActivity(), option.enabled);
				}
			}
		});
		floatWindowPanel.addOption(openFloatWindowSwitchOption);
		floatWindowPanel.addOption(desktopShowFloatWindowsSwitchOption);
		// Each panel gets its own layout params carrying the shared top margin.
		panelContainer.addView(floatWindowPanel.getView(), createPanelLayoutParams());
	}

	/**
	 * 添加提醒设置面板
	 */
	private void addRemindPanel() {

		Resources resources = getResources();
		remindPanel = new SettingModuleLayout(getActivity());
		remindPanel.setTitle(resources.getString(R.string.remind_title));
		// 面板项
		// 1.开启通知栏
		SwitchOption openNotifSwitchPannel = new SwitchOption();
		// 开启通知栏名称
		openNotifSwitchPannel.setName(resources.getString(R.string.remind_open_name));
		// 开启通知栏的值
		openNotifSwitchPannel.enabled = SettingSwitches.getSwitch(userConfig.readOpenNotifiBarStatus());
		// The notification-bar switch and the new-message switch below each pass their new state
		// straight to their SettingSwitches operation.
		openNotifSwitchPannel.setOnClickListener(new SwitchClickListener(openNotifSwitchPannel) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				SettingSwitches.openNotifcationSwitchOperation(getActivity(), option.enabled);
			}
		});
		remindPanel.addOption(openNotifSwitchPannel);
		// 2.开启通知栏提醒状态
		SwitchOption newMessageNotifSwitchPannel = new SwitchOption();
		newMessageNotifSwitchPannel.setName(resources.getString(R.string.remind_newmessage_name));
		newMessageNotifSwitchPannel.enabled = SettingSwitches
				.getSwitch(userConfig.readUserNotifiBarStatus());
		newMessageNotifSwitchPannel.setOnClickListener(new SwitchClickListener(newMessageNotifSwitchPannel) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				SettingSwitches.newMessageNotifcationSwitchOperation(getActivity(), option.enabled);
			}
		});
		remindPanel.addOption(newMessageNotifSwitchPannel);

		// 省内漫游
		boolean provinceRoaming = userConfig.readFunctionSwitch("PROVINCE_ROAMING");
		if (provinceRoaming) {
			SwitchOption provinceRoamingNotice = new SwitchOption();
			provinceRoamingNotice.setName(resources.getString(R.string.remind_province_roaming_notice));
			// Unlike the other switches, this preference is read as a boolean directly, without
			// getSwitch.
			provinceRoamingNotice.enabled = userConfig.readProvinceRoamingNotice();
			provinceRoamingNotice.setOnClickListener(new SwitchClickListener(provinceRoamingNotice) {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					// The stored flag is flipped by reading it back rather than from
					// option.enabled. The two stay in step because the switch started from the
					// same stored value.
					if (userConfig.readProvinceRoamingNotice()) {
						userConfig.saveProvinceRoamingNotice(false);
					} else {
						userConfig.saveProvinceRoamingNotice(true);
					}
				}
			});
			remindPanel.addOption(provinceRoamingNotice);
		}
		// The province-roaming item is added only when its function switch is on, so this panel
		// holds two or three options.
		panelContainer.addView(remindPanel.getView(), createPanelLayoutParams());
	}

	@Override
	public void onResume() {
		// Statistics are reported for the page on resume and ended in onPause.
		UmengStats.onResume(getActivity());
		UmengStats.onPageStart("SettingFragment");
		// Refreshes the bind label on each resume, for example after returning from the bind
		// activity opened with BIND_REQUEST_CODE.
		setUserBindVisibility();
		int simId = userConfig.getCurrentSim();
		// imsis is indexed by the current SIM id; each per-SIM preference below is keyed by that
		// IMSI.
		String simImsiString = SimInfoHolder.getInstance(getActivity()).imsis[simId];
		ProductSpec itemLocal = userConfig.readAutoOrderProductInfo(simImsiString);
		// With no saved auto-order product the label is left as it is and nothing is passed to
		// SettingSwitches.
		if (null != itemLocal) {
			String value = itemLocal.getProductVolume() + " " + itemLocal.getProductPrice();
			// readUseable is set to false by MessageHandler when the saved product no longer
			// appears in the fetched list; the label then gets the " 已失效" suffix.
			if (userConfig.readUseable() == false) {
				value += " 已失效";
			}
			// boltonOption is null unless the auto-order panel was built, so the label is only set
			// when it exists.
			if (null != boltonOption)
				boltonOption.setValue(value);
			// The same SettingSwitches call is made when the alert percent changes and when a
			// saved product is found missing.
			SettingSwitches.saveAutoOrderBoltonOnChange(getActivity(), trafficService);
		}
		super.onResume();
	}

	/**
	 * 是否绑定运营商，的选项初始化
	 */
	private void initOperatorBindOption() {
		Resources resources = getResources();
		// Created before setUserBindVisibility is first called in addFlowPanel, because that
		// method returns early while this field is null.
		operatorBindOption = new SumOption();
		operatorBindOption
				.setName(resources.getString(R.string.flowsetting_operatorbind_name));
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是否是已绑定用户
				if (!MappManager.isUserBind(getActivity())) {
					((MainActivity) getActivity())
							.showBindActivity(BIND_REQUEST_CODE);
				} else {
					showUnbindConfirm();
				}
			}
		};
		operatorBindOption.setOnClickListener(clickListener);
	}

	/**
	 * 通过判断用户是否绑定，来显示是否绑定运营商的情况
	 */
	public void setUserBindVisibility() {
		// operatorBindOption is only created inside addFlowPanel, so nothing is done before that
		// panel is built.
		if (null == operatorBindOption)
			return;
		// Unbound: the option is enabled and shows the unbind label. Bound: only the label changes
		// and the enabled state is left as it was.
		operatorBindOption.view.setVisibility(View.VISIBLE);
		// 判断是否是已绑定用户
		if (!MappManager.isUserBind(getActivity())) {
			operatorBindOption.setEnable(true);
			operatorBindOption.setValue(getString(R.string.flowsetting_operatorbind_unbind));
		} else {
			operatorBindOption.setValue(getString(R.string.flowsetting_operatorbind_bind));
		}
	}

	private void showUnbindConfirm() {
		DialogInterface.OnClickListener onYesClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The MDN for the current SIM's IMSI is cleared to an empty string and its sync
				// flag is reset first. The MappManager sync, config update and special-function
				// switch then run on that new state, before the menu items are refreshed.
				int simId = userConfig.getCurrentSim();
				String imsi = SimInfoHolder.getInstance(getActivity()).imsis[simId];
                userConfig.setUserMDN(imsi, "");
                userConfig.setUserSyncStatus(simId, false);
                // 同步用户绑定状态改变
                MappManager.getInstance().syncUserState(getActivity());
                // 更新全局状态改变
                MappManager.getInstance().updateConfig();
                MappManager.getInstance().switchSpecialFunction();
                //更新首页功能列表
                ((MainActivity)getActivity()).getmMenu().updateMenuItemData();
				// 取消绑定应用
				operatorBindOption
						.setValue(getString(R.string.flowsetting_operatorbind_unbind));
				// After the label update, stored traffic data is reset, the cached flow data is
				// cleared, and the GPRS update time for this SIM id is set to 0.
				trafficService.resetData();
				SimDataCache.getInstance(getActivity()).setFlowData(null);
				GprsPreference.getInstance(getActivity())
				.setGPRS_UPDATE_TIME(String.valueOf(simId), 0);

			}
		};
		// No listener is given for the cancel button, so cancelling changes nothing.
		UiHelper
				.showYesNoAlertDialog(
						getActivity(),
						getString(R.string.info_title),
						getString(R.string.flowsetting_operatorbind_unbind_message),
						getString(R.string.button_ok),
						getString(R.string.button_cancel),
						onYesClickListener, null);
	}

	private void addFlowPanel() {
		Resources resources = getResources();
		flowPanel = new SettingModuleLayout(getActivity());
		flowPanel.setTitle(resources.getString(R.string.flowsetting_title));
		// 面板项
		SumOption operatorOption = new SumOption();
		operatorOption.setName(resources
				.getString(R.string.flowsetting_operator_name));
		int simId = userConfig.getCurrentSim();
		// Captured once when the panel is built, so the operator dialog saves under the IMSI of
		// the SIM active at that time.
		final String imsi = SimInfoHolder.getInstance(getActivity()).imsis[simId];
		String province = SettingSwitches.readProvice(getActivity());
		String operator = SettingSwitches.readOperator(getActivity());
		// Operator label fallback: the saved operator first, then the SIM brand for this slot,
		// then "无卡". With both empty and a province of "广东", the label reads "广东-无卡".
		if (TextUtils.isEmpty(operator)) {
			operator = SimInfoHolder.getInstance(getActivity()).simBrands[simId];
		}
		operator = TextUtils.isEmpty(operator) ? "无卡" : operator;
		operatorOption.setValue(province + "-" + operator);
		operatorOption.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UiHelper.dialogSetImsiInfo(
						getActivity(),
						SettingSwitches.readProvice(getActivity()),
						SettingSwitches.readOperator(getActivity()),
						new OnImsiInfoSetListener() {

							@Override
							public void OnClick(String operator,
									String province) {
								// Province and operator are saved per IMSI and the label is
								// updated. The bind option is refreshed, and the user sync flag is
								// reset before the same MappManager chain that the unbind
								// confirmation runs.
								SettingSwitches.saveProvice(getActivity(),
										imsi, province);
								SettingSwitches.saveOperator(getActivity(),
										imsi, operator);

								operatorOption.setValue(province + "-"
										+ operator);
								setUserBindVisibility();
								userConfig.setUserSyncStatus(simId, false);
				                // 同步用户绑定状态改变
				                MappManager.getInstance().syncUserState(getActivity());
				                // 更新全局状态改变
				                MappManager.getInstance().updateConfig();
				                MappManager.getInstance().switchSpecialFunction();
				                //更新首页功能列表
				                ((MainActivity)getActivity()).getmMenu().updateMenuItemData();
							}
						});

			}
		});
		// The bind option must exist before setUserBindVisibility runs, or that call returns
		// without setting its label.
		initOperatorBindOption();
		setUserBindVisibility();
		SumOption operatorOptionAccountDay = new SumOption();
		operatorOptionAccountDay.setName(resources
				.getString(R.string.flowsetting_operator_name_account_day));
		// The account day is stored per SIM as a 1-based day and shown with a "日" suffix, for
		// example 15 shows "15日".
		int selectDay = userConfig.readCurrentDayAccount(simId);
		operatorOptionAccountDay.setValue(selectDay + "日");
		operatorOptionAccountDay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// One item per day of the month from ToolsUtils.getMonthDays: with 30 days the
				// items run "1日".."30日".
				int dayCount = ToolsUtils.getMonthDays();
				String[] dayItems = new String[dayCount];
				for (int i = 0; i < dayItems.length; i++) {
					dayItems[i] = String.valueOf(i + 1) + "日";
				}
				// Converts the stored 1-based day to the 0-based dialog index: day 15 selects
				// index 14, and a stored 0 stays at index 0.
				int index = userConfig.readCurrentDayAccount(simId);
				if (index > 0)
					--index;
				UiHelper
						.dialogSelectAccountDay(
								getActivity(),
								index,
								dayItems,
								new OnValueChangedListener() {
									@Override
									public void OnClick(String value) {
										// Only the label is updated in this callback; the value
										// comes from UiHelper.dialogSelectAccountDay.
										operatorOptionAccountDay
												.setValue(value + "日");
									}
								});
			}
		});
		// 自动校准状态
		final SwitchOption autoSwitchPannel = new SwitchOption();
		autoSwitchPannel.setName(resources.getString(R.string.flowsetting_auto_name));
		autoSwitchPannel.enabled = SettingSwitches.getSwitch(userConfig.readUserFlowAutoCorrectStatus());
		autoSwitchPannel.setOnClickListener(new SwitchClickListener(autoSwitchPannel){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// The calibration frequency item below depends on this switch's enabled flag at
				// click time.
				SettingSwitches.autoCorrectSwitchOperation(getActivity(), option.enabled);
			}
		});
		// 流量校准频率
		final SumOption calibraFrequency = new SumOption();
		calibraFrequency.setName(resources.getString(R.string.autocorrect_fre_name));
		int selectFrequency = userConfig.readAutoCorrectFrequency();
		// A stored frequency of 102 gives index 2, which shows "6小时一次".
		calibraFrequency.setValue(frequencyOptions[selectFrequency - 100]);
		calibraFrequency.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// While auto-calibration is off, tapping the frequency item does nothing.
						if (autoSwitchPannel.enabled) {
							int index = userConfig.readAutoCorrectFrequency() - 100;
							UiHelper
									.dialogSelectFrequency(
											getActivity(),
											index,
											frequencyOptions,
											new OnValueChangedListener() {
												@Override
												public void OnClick(String value) {
													// The dialog returns the stored-style value as text:
													// "101" parses to 101, minus 100 gives 1, which
													// shows "12小时一次".
													int tempV = Integer.parseInt(value);
													tempV-=100;
													calibraFrequency
															.setValue(frequencyOptions[tempV]);
													// 按新频率重新设定自动校准闹钟
													SettingSwitches.autoCorrectSwitchOperation(getActivity(), true);
												}
											});
						}

					}
				});

		//用户填写用量流量
		final SumOption usedMonthSumOption = new SumOption();
		// Monthly usage comes from the binder and is divided by 1024*1024 to show MB: 52428800
		// gives 50 before formatting.
		String usedMessage = ToolsUtils
				.getFloatFormate(trafficService
						.getTrafficUsedThisMonth(simId) / (1024f * 1024f));
		usedMonthSumOption.setName(resources.getString(R.string.flowsetting_usemonthflow_name));
		usedMonthSumOption.setValue(usedMessage + "MB");
		usedMonthSumOption.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog starts from the binder's current figure read at click time, not from
				// the label text.
				UiHelper.showSettingFlowDialog(getActivity(),
						resources.getString(R.string.dialog_flowsetting_usedmonthflow_title),
						ToolsUtils.getFloatFormate(trafficService.getTrafficUsedThisMonth(simId) / (1024f * 1024f)),
						new OnValueChangedListener() {
					@Override
					public void OnClick(String value) {
						// The entered text is parsed as a float and saved, the label is updated,
						// and setSaveTime stamps the current time for the current SIM. The
						// monthly-total item below follows the same steps with setMonthFlowValue.
						SettingSwitches.setUsedMonthFlowValue(getActivity(),
								Float.parseFloat(value));
						usedMonthSumOption.setValue(value + "MB");
						setSaveTime(getActivity());

					}
				});
				
			}
		});
		final SumOption monthSumOption = new SumOption();
		String message = ToolsUtils.getFloatFormate(trafficService
				.getTotalThisMonth(simId) / (1024f * 1024f));
		monthSumOption.setName(resources
				.getString(R.string.flowsetting_monthflow_name));
		monthSumOption
				.setValue(message + "MB");
		monthSumOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UiHelper
						.showSettingFlowDialog(
								getActivity(),
								resources
										.getString(R.string.dialog_flowsetting_monthflow_title),
								ToolsUtils
										.getFloatFormate(trafficService
												.getTotalThisMonth(simId) / (1024f * 1024f)),
								new OnValueChangedListener() {
									@Override
									public void OnClick(String value) {
										SettingSwitches.setMonthFlowValue(
												getActivity(),
												Float.parseFloat(value));
										monthSumOption.setValue(value + "MB");
										setSaveTime(getActivity());

									}
								});
			}

		});
		// The add order fixes the display order: operator, bind, account day, auto-calibration,
		// frequency, used this month, total this month.
		flowPanel.addOption(operatorOption);
		if (null != operatorBindOption)
			flowPanel.addOption(operatorBindOption);
		flowPanel.addOption(operatorOptionAccountDay);
		flowPanel.addOption(autoSwitchPannel);
		flowPanel.addOption(calibraFrequency);
		flowPanel.addOption(usedMonthSumOption);
		flowPanel.addOption(monthSumOption);
		panelContainer.addView(flowPanel.getView(), createPanelLayoutParams());
	}

	/**
	 * Returns a new params object on each call, wrapping content in both directions with the
	 * shared top margin.
	 */
	private LinearLayout.LayoutParams createPanelLayoutParams() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = topMargin;
		return layoutParams;
	}

	@Override
	public void onBinderChange(NetTrafficService.TrafficBinder binder) {
		trafficService = binder;
		checkPackageUsed();
	}

	@Override
	public void onPause() {
		UmengStats.onPause(getActivity());
		UmengStats.onPageEnd("SettingFragment");
		super.onPause();
	}

	/**
	 * 设定保存流量添加修改时间
	 */
	public void setSaveTime(Context context) {
		// Keyed by the SIM id as a string and set to the current time in milliseconds; the unbind
		// confirmation writes 0 under the same key.
		GprsPreference sharedPrefrence = GprsPreference.getInstance(context);
		AppPreferences mUserConfig = AppPreferences.getInstance(context);
		int simId = mUserConfig.getCurrentSim();
		sharedPrefrence.setGPRS_UPDATE_TIME("" + simId, System.currentTimeMillis());

	}

	// 休闲时光设置
	private void addLeisurePanel() {
		Resources resources = getResources();
		int simId = userConfig.getCurrentSim();
		// Leisure-time settings are stored per IMSI of the current SIM.
		String imsi = SimInfoHolder.getInstance(getActivity()).imsis[simId];

		leisurePanel = new SettingModuleLayout(getActivity());
		leisurePanel.setTitle(resources
				.getString(R.string.setting_leisure_time_panel_title));

		SwitchOption itemLeisureTimeSwitchOption = new SwitchOption();
		itemLeisureTimeSwitchOption.setName(resources
				.getString(R.string.setting_leisure_time_panel_item_set_name));
		itemLeisureTimeSwitchOption.enabled = SettingSwitches
				.getSwitch(userConfig.readOpenAutoLeisureTime(imsi));
		// 时间设置

		// 时间选择
		final SumOption itemTimeStart = new SumOption();
		itemTimeStart
				.setName(resources
						.getString(R.string.setting_leisure_time_panel_item_start_name));

		// Read once while building the panel; the picker's starting time comes from this value,
		// while the label shows what was saved.
		final String timeStart = userConfig.readAutoLeisureTimeStart(imsi);
		itemTimeStart.setValue(timeStart);
		itemTimeStart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The value is split on ":" and the first two parts feed the picker: "22:30:00"
				// gives hour 22 and minute 30. A value without a ":" would make the index 1 lookup
				// throw.
				String[] currentTime = timeStart.split(":");
				UiHelper.showTimePickerDialog(getActivity(),
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								// The picked time is stored as padded hour, ":", padded minute and
								// a fixed ":00" for seconds; the label is then re-read from
								// preferences. The end-time item below works the same way.
								String time = ToolsUtils.padingTime(hourOfDay)
										+ ":" + ToolsUtils.padingTime(minute)
										+ ":00";
								userConfig.saveAutoLeisureTimeStart(imsi, time);
								itemTimeStart.setValue(userConfig
										.readAutoLeisureTimeStart(imsi));
							}
						}, Integer.parseInt(currentTime[0]),
						Integer.parseInt(currentTime[1]));

			}
		});

		final SumOption itemTimeEnd = new SumOption();
		itemTimeEnd
				.setName(resources
						.getString(R.string.setting_leisure_time_panel_item_end_name));
		final String timeEnd = userConfig.readAutoLeisureTimeEnd(imsi);
		itemTimeEnd.setValue(timeEnd);
		itemTimeEnd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] currentTime = timeEnd.split(":");
				UiHelper.showTimePickerDialog(getActivity(),
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								String time = ToolsUtils.padingTime(hourOfDay)
										+ ":" + ToolsUtils.padingTime(minute)
										+ ":00";
								userConfig.saveAutoLeisureTimeEnd(imsi, time);
								itemTimeEnd.setValue(userConfig
										.readAutoLeisureTimeEnd(imsi));
							}
						}, Integer.parseInt(currentTime[0]),
						Integer.parseInt(currentTime[1]));

			}
		});

		itemLeisureTimeSwitchOption
				.setOnClickListener(new SwitchClickListener(
						itemLeisureTimeSwitchOption) {
					@Override
					public void onClick(View v) {
						super.onClick(v);
						// The new state is saved through getSwitchValue, and both time items are
						// enabled or disabled to match.
						userConfig.saveOpenAutoLeisureTime(imsi,
								SettingSwitches.getSwitchValue(option.enabled));
						if (option.enabled) {
							itemTimeStart.setEnable(true);
							itemTimeEnd.setEnable(true);
						} else {
							itemTimeStart.setEnable(false);
							itemTimeEnd.setEnable(false);
						}
					}
				});
		// Sets the same enabled state at build time that the switch listener applies on each
		// toggle.
		if (itemLeisureTimeSwitchOption.enabled) {
			itemTimeStart.setEnable(true);
			itemTimeEnd.setEnable(true);
		} else {
			itemTimeStart.setEnable(false);
			itemTimeEnd.setEnable(false);
		}
		leisurePanel.addOption(itemLeisureTimeSwitchOption);
		leisurePanel.addOption(itemTimeStart);
		leisurePanel.addOption(itemTimeEnd);
		panelContainer.addView(leisurePanel.getView(), createPanelLayoutParams());
	}

	private void addAutoOrderPanel() {
		Resources resources = getResources();
		int simId = userConfig.getCurrentSim();
		// Captured once, so the switch listener saves under the IMSI of the SIM active when the
		// panel was built.
		final String imsi = SimInfoHolder.getInstance(getActivity()).imsis[simId];
		autoOrderPanel = new SettingModuleLayout(getActivity());
		autoOrderPanel.setTitle(resources
				.getString(R.string.setting_auto_order_panel_title));

		SwitchOption itemOrderSwitchOption = new SwitchOption();
		itemOrderSwitchOption
				.setName(resources
						.getString(R.string.setting_auto_order_panel_item_set_name));
		itemOrderSwitchOption.enabled = SettingSwitches
				.getSwitch(userConfig.readOpenAutoOrder(imsi));

		final SumOption itemOrderAlert = new SumOption();
		itemOrderAlert
				.setName(resources
						.getString(R.string.setting_auto_order_panel_item_alert_name));
		final String[] items = resources.getStringArray(R.array.auto_order_alert_percent);
		// The stored alert index for this SIM picks a label from the string array, so it must be a
		// valid index into auto_order_alert_percent.
		itemOrderAlert.setValue(items[userConfig.readAutoPercentAlertIndex(simId)]);

		itemOrderAlert.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog position is used both as the label index and as the stored
						// index.
						itemOrderAlert.setValue(items[which]);
						userConfig.saveAutoOrderPercentAlertIndex(simId, which);
						SettingSwitches.saveAutoOrderBoltonOnChange(getActivity(), trafficService);
					}
				};
				UiHelper.showAlertDialog(getActivity(), getString(R.string.setting_auto_order_panel_alert_dialog_title), items, listener);

			}
		});

		// Assigned only here; onResume and MessageHandler both update this field's label.
		boltonOption = new SumOption();
		boltonOption
				.setName(resources
						.getString(R.string.setting_auto_order_panel_item_bolton_name));
		ProductSpec item = userConfig.readAutoOrderProductInfo(imsi);
		if (item != null) {
			String value = item.getProductVolume() + " " + item.getProductPrice();
			if (userConfig.readUseable() == false) {
				value += " 已失效";
			}
			boltonOption.setValue(value);
			SettingSwitches.saveAutoOrderBoltonOnChange(getActivity(), trafficService);
		} else {
			// With no saved product the label is cleared to an empty string.
			boltonOption.setValue("");
		}
		boltonOption.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Shows the loading view and starts the async product request; the result is
				// handled in MessageHandler.
				requestBoltonData(boltonOption);
			}
		});

		itemOrderSwitchOption
				.setOnClickListener(new SwitchClickListener(
						itemOrderSwitchOption) {
					@Override
					public void onClick(View v) {
						super.onClick(v);
						// Saves the new state per IMSI; the alert and bolton items are enabled
						// only while auto-order is on.
						userConfig.saveOpenAutoOrder(imsi,
								SettingSwitches.getSwitchValue(option.enabled));
						if (itemOrderSwitchOption.enabled) {
							itemOrderAlert.setEnable(true);
							boltonOption.setEnable(true);
						} else {
							itemOrderAlert.setEnable(false);
							boltonOption.setEnable(false);
						}
					}
				});
		// Gives the alert and bolton items the same enabled state at build time that the listener
		// sets on each toggle.
		if (itemOrderSwitchOption.enabled) {
			itemOrderAlert.setEnable(true);
			boltonOption.setEnable(true);
		} else {
			itemOrderAlert.setEnable(false);
			boltonOption.setEnable(false);
		}
		autoOrderPanel.addOption(itemOrderSwitchOption);
		autoOrderPanel.addOption(itemOrderAlert);
		autoOrderPanel.addOption(boltonOption);
		panelContainer.addView(autoOrderPanel.getView(), createPanelLayoutParams());
	}

	protected void requestBoltonData(final SumOption itemOrderBolton) {
		String loadingInfo = getResources().getString(R.string.bolt_loading_data);
		// Kept in a field so MessageHandler can dismiss it once the list arrives.
		loadingView = UiHelper.loadingLayoutShow(getActivity(), loadingInfo);
		requestProductList();	
	}

	// 请求差量包信息
	private void requestProductList() {
		// Builds the request from the current SIM: IMSI, the MDN saved for it, operator and
		// province codes, the version date, this month's byte totals from the binder, app version
		// and os 0.
		int simId = userConfig.getCurrentSim();
		String simImsiString = SimInfoHolder.getInstance(
				getActivity()).imsis[simId];
		String simMdnString = userConfig.getUserMDN(simImsiString);
		String versionDate = null;
		String simImsi = null;
		String simMdn = null;
		String operators = null;
		String province = null;
		long totalAmount = 0;
		long useAmount = 0;
		int carrierAuth = -1;
		int appVersion = MappManager.currentVersion;
		int os = 0;
		versionDate = userConfig.readVersionDate2();
		simImsi = simImsiString;
		simMdn = simMdnString;
		operators = userConfig.readSimOperatorCode(simImsiString);
		province = userConfig.readSimProvinceCode(simImsiString);

		// carrierAuth is 1 for a bound user and 0 otherwise.
		if (true == MappManager.isUserBind(getActivity())) {
			// 通过MDN返回信息
			carrierAuth = 1;
		} else {
			// 通过IMSI返回信息
			carrierAuth = 0;
		}
		// Raw values from the binder, not the MB figures shown in the flow panel.
		totalAmount = trafficService.getTotalThisMonth(simId);
		useAmount = trafficService.getTrafficUsedThisMonth(simId);
		// Each text field that is null or empty is sent as "", so none of the five is sent as
		// null.
		if (TextUtils.isEmpty(versionDate)) {
			versionDate = "";
		}
		if (TextUtils.isEmpty(simImsi)) {
			simImsi = "";
		}
		if (TextUtils.isEmpty(simMdn)) {
			simMdn = "";
		}
		if (TextUtils.isEmpty(operators)) {
			operators = "";
		}
		if (TextUtils.isEmpty(province)) {
			province = "";
		}
		ProductPackage2Request request = new ProductPackage2Request();
		request.setVersionDate(versionDate);
		request.setSimImsi(simImsi);
		request.setSimMdn(simMdn);
		request.setOperators(operators);
		request.setProvince(province);
		request.setTotalAmount(totalAmount);
		request.setUseAmount(useAmount);
		request.setAppVersion(appVersion);
		request.setOs(os);
		request.setCarrierAuth(carrierAuth);
		SimDataCache.getInstance(getActivity()).getProductInfo(
				request, new CacheCallback() {
					@Override
					public void OnCacheObject(Object object) {
						try {
							// Only the first package whose type is 2 is used; its products are
							// copied and the loop stops there. If no package has type 2 the list
							// stays empty, and MessageHandler then shows the no-bolton toast.
							List<ProductPackage2Item> productPackageInfo = (List<ProductPackage2Item>) object;
							List<ProductSpec> list = new ArrayList<ProductSpec>();
							for(int i=0;i<productPackageInfo.size();i++){
								ProductPackage2Item productPackage2Item = productPackageInfo.get(i);
								if(productPackage2Item.getPackageType()==2){
									List<ProductSpec> productInfo2List = productPackage2Item.getProductList();
									for(int j = 0;j<productInfo2List.size();j++){
										list.add(productInfo2List.get(j));
									}
									break;
								}
							}
							// The list is handed to the handler as a message; with no handler
							// after onStop the result is discarded.
							if (null != handler) {
								Message msg = handler.obtainMessage();
								msg.what = MSG_PRODUCT_LIST;
								msg.obj = list;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							// Any exception in the callback, for example a null object, is logged
							// and no message is posted.
							Logger2.printThrowable(e);
						}

					}
				});
	}

	private boolean containsProduct(List<ProductSpec> list,
			ProductSpec itemLocal) {
		// Matches by product id using equals; a null saved product or an empty list gives false.
		if (itemLocal == null)
			return false;
		for (int i = 0; i < list.size(); i++) {
			ProductSpec itemInfo2 = list.get(i);
			if (itemLocal.getProductId().equals(itemInfo2.getProductId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onStop() {
		// Pending product-list messages are removed and the handler dropped, so no dialog is built
		// after the fragment stops.
		if (null != handler) {
			handler.removeMessages(MSG_PRODUCT_LIST);
			handler = null;
		}
		super.onStop();
	}
	
	private void checkPackageUsed() {
		// Without a binder nothing is checked and hasPackageUsed keeps its value.
		if (trafficService != null) {
			int simId = userConfig.getCurrentSim();
			List<NetTrafficRecord.PackageUsage> packageInfos = trafficService.getAllPackageUsedData();
			for (int i = 0; i < packageInfos.size(); i++) {
				NetTrafficRecord.PackageUsage packageInfo = packageInfos.get(i);
				// A record counts only when it belongs to the current SIM and is of the free type;
				// the first match ends the scan.
				if (packageInfo.simId == simId
						&& NetTrafficRecord.PackageUsage.TYPE_FREE == packageInfo.type) {
					hasPackageUsed = true;
					break;
				}
			}
		}
	}
	
	// 自动断网开关
	private void addAutoDisconnectPanel() {
		Resources resources = getResources();
		// Built only when PROTECT_AUTO_DISCONNECT is on.
		disconnectPanel = new SettingModuleLayout(getActivity());
		disconnectPanel.setTitle(resources.getString(R.string.autodownline_title));
		// 超出是否自动断网全局开关
		final SwitchOption switchPannel = new SwitchOption();
		switchPannel.setName(resources.getString(R.string.autodownline_overflow_name));
		switchPannel.enabled = SettingSwitches.getSwitch(userConfig
				.getExcessDisconnectStatus());
		switchPannel.setOnClickListener(new SwitchClickListener(switchPannel) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				SettingSwitches.excessDisconnectSwitchOperation(
						getActivity(), option.enabled);
			}
		});
		// 超计划超出是否自动断网设置
		SumOption sumPannel = new SumOption();
		sumPannel
				.setName(resources.getString(R.string.autodownline_time_name));
		// This option shows no value; it only opens AutoDisconnectedActivity for the detailed
		// settings.
		sumPannel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), AutoDisconnectedActivity.class));
			}
		});
		// 国际漫游是否自动断网设置
		SwitchOption interPannel = new SwitchOption();
		interPannel.setName(resources.getString(R.string.autodownline_inter_name));
		interPannel.enabled = SettingSwitches.getSwitch(userConfig
				.readAutoDisconnectByInternationalRoamingPromptStatus());
		interPannel.setOnClickListener(new SwitchClickListener(interPannel) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// The international-roaming switch passes its new state to its own SettingSwitches
				// operation.
				SettingSwitches.interDownLineSwitchOperation(
						getActivity(), option.enabled);
			}
		});
		//面板项
		// 1.超出是否自动断网全局开关
		disconnectPanel.addOption(switchPannel);
		// 2.超计划超出是否自动断网设置
		disconnectPanel.addOption(sumPannel);
		// 3.国际超出是否自动断网设置
		disconnectPanel.addOption(interPannel);
		panelContainer.addView(disconnectPanel.getView(), createPanelLayoutParams());
	}
	
	// 流量提醒开关
	private void addPromptPanel() {
		Resources resources = getResources();
		// Built only when PROTECT_ALERT is on.
		promptPanel = new SettingModuleLayout(getActivity());
		promptPanel.setTitle(resources.getString(R.string.prompt_title));
		// 面板项
		// 1.月流量提醒
		final SumOption monthSumPannel = new SumOption();
		monthSumPannel.setName(resources
				.getString(R.string.prompt_month_name));
		// Thresholds are stored as text and shown with an "MB" suffix.
		String monthValue = userConfig.readUserMonthFlowValue();
		monthSumPannel.setValue(monthValue + "MB");

		monthSumPannel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog starts from the stored value read at click time. The new text
						// updates the label and is passed to SettingSwitches together with the
						// binder.
						UiHelper
								.showSettingFlowDialog(
										getActivity(),
										resources
												.getString(R.string.prompt_month_dilog_title),
										userConfig.readUserMonthFlowValue(),
										new OnValueChangedListener() {
											@Override
											public void OnClick(String value) {
												monthSumPannel.setValue(value+ "MB");
												SettingSwitches
														.monthPromptOnChange(
																getActivity(),
																trafficService,
																value);
											}
										});

					}
				});
		// 2.日流量提醒
		final SumOption daySumPannel = new SumOption();
		daySumPannel
				.setName(resources.getString(R.string.prompt_day_name));
		String dayValue = userConfig.readUserDayFlowValue();
		daySumPannel.setValue(dayValue + "MB");
		daySumPannel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the monthly threshold, using the daily value and dayPromptOnChange.
				UiHelper.showSettingFlowDialog(getActivity(), resources
						.getString(R.string.prompt_day_dilog_title),
						userConfig.readUserDayFlowValue(),
						new OnValueChangedListener() {
							@Override
							public void OnClick(String value) {
								daySumPannel.setValue(value + "MB");
								SettingSwitches.dayPromptOnChange(getActivity(),
										trafficService, value);
							}
						});

			}
		});
		// 3.3g网络变更提示
		SwitchOption net3gPromptOption = new SwitchOption();
		net3gPromptOption.enabled = SettingSwitches.getSwitch(userConfig.read3gChangePrompt());
		net3gPromptOption.setName(resources.getString(R.string.prompt_3gchange_name));
		net3gPromptOption.setOnClickListener(new SwitchClickListener(net3gPromptOption){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				SettingSwitches.change3gPromptSwitchOperation(getActivity(), option.enabled);
			}
		});
		// 4.月底流量消耗提示
		SwitchOption datePromptOption = new SwitchOption();
		datePromptOption.enabled = SettingSwitches.getSwitch(userConfig.readdatePrompt());
		datePromptOption.setName(resources.getString(R.string.prompt_date_name));
		datePromptOption.setOnClickListener(new SwitchClickListener(datePromptOption){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				SettingSwitches.endOfMonthPromptSwitchOperation(getActivity(), option.enabled);
			}
		});
		// 5.屏幕解锁流量提示
		SwitchOption lockPromptOption = new SwitchOption();
		lockPromptOption.enabled = SettingSwitches.getSwitch(userConfig.readStringLockPrompt());
		lockPromptOption.setName(resources.getString(R.string.prompt_lock_name));
		lockPromptOption.setOnClickListener(new SwitchClickListener(lockPromptOption){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				SettingSwitches.lockPromptSwitchOperation(getActivity(), option.enabled);
			}
		});
		// The daily item is added before the monthly one, so it appears first even though it is
		// built second.
		promptPanel.addOption(daySumPannel);
		promptPanel.addOption(monthSumPannel);
		promptPanel.addOption(net3gPromptOption);
		promptPanel.addOption(datePromptOption);
		promptPanel.addOption(lockPromptOption);
		panelContainer.addView(promptPanel.getView(), createPanelLayoutParams());
	}

	/**
	 * Handles MSG_PRODUCT_LIST on the looper it was created on in onStart, turning the fetched
	 * product list into a choice dialog.
	 */
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A detached fragment has no activity for dialogs or preferences, so the message is
			// ignored.
			if (null == getActivity()) {
				return;
			}
			// The loading view is dismissed before any branch, so it also closes when the list is
			// empty.
			UiHelper.loadingLayoutDismiss(loadingView);
			int simId = userConfig.getCurrentSim();
			String simImsiString = SimInfoHolder.getInstance( 
					getActivity()).imsis[simId];
			final List<ProductSpec> list = (List<ProductSpec>) msg.obj;
			
			// A null or empty list shows a toast and clears the saved auto-order product for this
			// IMSI.
			if (list == null || list.size() == 0) {
				UiHelper.showToast(getActivity(), "暂无叠加包");
				userConfig.saveAutoOrderProductInfo(simImsiString, null);
				return;
			}
			ProductSpec itemLocal = userConfig.readAutoOrderProductInfo(simImsiString);
			// A saved product missing from the fresh list is marked not usable, its label gets the
			// " 已失效" suffix and the change is passed to SettingSwitches. Nothing here sets the
			// flag back to true.
			if (itemLocal != null && !containsProduct(list, itemLocal)) {
				userConfig.saveUseable(false);
				boltonOption.setValue(itemLocal.getProductVolume()+" "+itemLocal.getProductPrice() + " 已失效");
				SettingSwitches.saveAutoOrderBoltonOnChange(getActivity(), trafficService);
			}
			// Position of the saved product in the list; -1 means no item is preselected in the
			// dialog.
			int index = -1;
			for (int i = 0; i < list.size(); i++) {
				ProductSpec itemInfo2 = list.get(i);
				if (itemLocal != null
						&& itemLocal.getProductId().equals(
								itemInfo2.getProductId())) {
					index = i;
					break;
				}
			}
			// Each entry reads as volume, a space, then price, the same format as the bolton
			// label.
			String[] itemStrings = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				ProductSpec item = list.get(i);
				itemStrings[i] = item.getProductVolume() + " "
						+ item.getProductPrice();
			}
			new AlertDialog.Builder(getActivity())
					.setTitle("叠加包")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(itemStrings, /* 选择列表 */
					index,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Choosing an item closes the dialog and opens BoltonDetailActivity
							// with "from" set to "setting" and the chosen ProductSpec. The choice
							// is not saved here.
							dialog.dismiss();
							ProductSpec item = list.get(which);
							Intent intent = new Intent(getActivity(),
									BoltonDetailActivity.class);
							intent.putExtra("from", "setting");
							intent.putExtra("intent_serializable_data",
									item);
							startActivity(intent);
						}
					}).setNegativeButton(getString(R.string.button_cancel), null)
					.show();
		}
	}

}
