/*
 * Shows a protection score out of 100 for the user's traffic settings and runs a two-stage
 * scan-then-optimize flow over them. onCreate binds NetTrafficService, and onServiceConnected
 * fills hideApps and dayApps with up to three heavy apps each, adds summary panels and scores. In
 * state 0 the main button fades the layout out and starts a worker thread that posts progress to
 * ProgressHandler, while a chain of MSG_NEXT_ITEM messages adds app rows, a switch panel and a sum
 * panel one animation at a time. When that progress ends, state becomes 1, and the next press
 * clicks each off switch in switchPanel as the bar advances. updateScore recomputes from the
 * stored settings and both lists after every toggle, dialog and resume.
 */
package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalio.android.sjb4g.SettingModuleLayout.AppSumOption;
import com.valvalio.android.sjb4g.SettingModuleLayout.ProtectAppOption;
import com.valvalio.android.sjb4g.SettingModuleLayout.SumOption;
import com.valvalio.android.sjb4g.SettingModuleLayout.SwitchOption;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficRecord;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;
import com.valvalio.android.sjb4g.ui.UiHelper;
import com.valvalio.android.sjb4g.ui.UiHelper.OnValueChangedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.FlowRecordComparator;
import unnamed.Logger2;
import unnamed.MappManager;
import unnamed.SettingSwitches;
import unnamed.ToolsUtils;
import unnamed.UmengStats;

public class ProtectActivity extends Activity implements ServiceConnection,
		OnClickListener {

	private static final String TAG = "ProtectActivity";

	/**
	 * Source of every switch state and flow limit read here, and the store that updateScore writes
	 * the score back to.
	 */
	private AppPreferences settingsStore;

	private Button mainButton;

	private LinearLayout mainLayout;

	private ImageView faceImage;

	private TextView countText;

	private ProgressBar progressBar;

	private ActivityManager activityManager;

	private ApplicationInfo appInfo;

	private PackageManager packageManager;

	private int margin;

	/**
	 * 100 minus deductions, written only by updateScore while the service is bound; by the
	 * deductions there it ranges from -8 to 100.
	 */
	private int score;

	/**
	 * 0 until the scan's progress ends, then 1; only MSG_END changes it, so it never returns to 0
	 * within one instance.
	 */
	private int state;

	/**
	 * Set when an app row opens the system details screen and consumed by the next onResume, which
	 * drops that app from its list so it no longer costs score.
	 */
	private PendingAppOperation pendingOperation;

	/**
	 * One shared comparator that filterTopApps reconfigures with setSortParam before each sort, so
	 * the two sorts must not overlap.
	 */
	private FlowRecordComparator trafficComparator = new FlowRecordComparator();

	/**
	 * Null before onServiceConnected and after a disconnect; updateScore does nothing while it is
	 * null.
	 */
	private NetTrafficService.TrafficBinder trafficService;

	private ProgressHandler progressHandler = new ProgressHandler();

	/**
	 * At most three apps, from the all-time list, whose hidden mobile traffic on the current SIM
	 * passes isAboveThreshold; each one costs 5 points.
	 */
	private List<NetTrafficRecord.AppTraffic> hideApps = new ArrayList<NetTrafficRecord.AppTraffic>();
	/**
	 * At most three apps from today's list, each using at least a tenth of today's traffic on the
	 * current SIM; each costs 5 points.
	 */
	private List<NetTrafficRecord.AppTraffic> dayApps = new ArrayList<NetTrafficRecord.AppTraffic>();

	/**
	 * Both are built only during the scan animation; switchPanel's row order is the order that
	 * optimize clicks through.
	 */
	private SettingModuleLayout sumPanel;
	private SettingModuleLayout switchPanel;

	/**
	 * False from MSG_START to MSG_END, so option taps that open screens or dialogs are ignored
	 * while the bar runs.
	 */
	private boolean clickable = true;
	private final String version = "0.0";

	private TextView descriptionView;

	/**
	 * Binding comes first, but the connection callback arrives later on the main thread, so the
	 * layout holds only its static views until onServiceConnected adds panels.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newprotect);
		bindService(new Intent(this, NetTrafficService.class), this,
				BIND_AUTO_CREATE);

		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		settingsStore = AppPreferences.getInstance(this);
		initViews();
	}

	/**
	 * Caches views and resources; margin is read here because buildLayoutParams and
	 * animateAddChild both rely on it. The title bar's left button routes to onClick, which
	 * finishes the activity.
	 */
	private void initViews() {

		packageManager = getPackageManager();

		faceImage = (ImageView) findViewById(R.id.imageview_face);
		mainLayout = (LinearLayout) findViewById(R.id.linearlayout_main);
		mainButton = (Button) findViewById(R.id.button_main);
		countText = (TextView) findViewById(R.id.textview_count);

		countText.setTypeface(MappManager.getInstance().typeface);
		mainButton.setOnClickListener(this);
		// Full opacity at rest; MSG_START drops it to 50 while work runs.
		mainButton.getBackground().setAlpha(255);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		margin = (int) getResources()
				.getDimension(R.dimen.protect_setting_margin);

		UiHelper.commondTitleBarConfiguration(this,
				getString(R.string.protect_title),
				R.drawable.button_back_selector, 0, this, null);
		findViewById(R.id.iv_line).setVisibility(View.INVISIBLE);

		descriptionView = (TextView) findViewById(R.id.tv_protect_des);
	}

	/**
	 * Called once the traffic lists are filled: app panels come first, then the auto-disconnect
	 * and prompt entries, each shown only when its function switch is on.
	 */
	private void addSettingPanels() {

		Resources resources = getResources();

		addAppPanels();

		boolean enableAutoDisconnect = settingsStore
				.readFunctionSwitch("PROTECT_AUTO_DISCONNECT");
		boolean enableAlert = settingsStore
				.readFunctionSwitch("PROTECT_ALERT");

		if (enableAutoDisconnect) {
			SettingModuleLayout disConnectPanel = new SettingModuleLayout(this);
			disConnectPanel.setTitle(resources
					.getString(R.string.protect_autodisconnect_title));
			SumOption disConnectOption = new SumOption();
			disConnectOption.setName(resources
					.getString(R.string.protect_autodisconnect_name));
			disConnectOption.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Taps are ignored while a scan or optimize runs.
					if (clickable) {
						startActivity(new Intent(ProtectActivity.this,
								AutoDiscconnectedOptionActivity.class));
					}
				}
			});
			disConnectPanel.addOption(disConnectOption);
			mainLayout.addView(disConnectPanel.getView(), buildLayoutParams());

		}

		if (enableAlert) {
			SettingModuleLayout promptPanel = new SettingModuleLayout(this);
			promptPanel.setTitle(resources
					.getString(R.string.protect_prompt_title));
			SumOption promptOption = new SumOption();
			promptOption.setName(resources
					.getString(R.string.protect_prompt_name));
			promptOption.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (clickable) {
						startActivity(new Intent(ProtectActivity.this,
								PromptActivity.class));
					}
				}
			});
			promptPanel.addOption(promptOption);
			mainLayout.addView(promptPanel.getView(), buildLayoutParams());
		}
	}

	/**
	 * Returns false and adds nothing for a null or empty list. Otherwise it builds one panel whose
	 * icon slots 0 to 2 take the first three apps; a package that can't be found leaves its slot
	 * unset and the loop goes on. Tapping the row opens FlowEstimateActivity sorted by the same
	 * mode.
	 */
	private boolean addAppPanel(final boolean isHide,
			List<NetTrafficRecord.AppTraffic> appTrafficList) {

		if (null == appTrafficList || appTrafficList.size() == 0) {
			return false;
		}

		Resources resources = getResources();
		SettingModuleLayout panel = new SettingModuleLayout(this);

		String title = "";
		if (isHide) {
			title = resources.getString(R.string.protect_sub_app1_title);
		} else {
			title = resources.getString(R.string.protect_sub_app2_title);
		}

		panel.setTitle(title);
		ProtectAppOption imageViewOption = new ProtectAppOption();

		for (int i = 0, size = appTrafficList.size(); i < size; i++) {

			try {
				// appInfo is a shared field that each lookup overwrites.
				appInfo = packageManager
						.getApplicationInfo(appTrafficList.get(i).packageName,
								PackageManager.GET_ACTIVITIES);
				Drawable dra = appInfo.loadIcon(packageManager);
				switch (i) {
				case 0:
					imageViewOption.setFirstBg(dra);
					break;
				case 1:
					imageViewOption.setSecondBg(dra);
					break;
				case 2:
					imageViewOption.setThirdBg(dra);
					break;
				default:
					break;
				}

			} catch (NameNotFoundException e) {
				continue;
			}
		}

		imageViewOption.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openFlowEstimate(isHide);
			}
		});

		panel.addOption(imageViewOption);
		mainLayout.addView(panel.getView(), buildLayoutParams());

		return true;
	}

	/**
	 * Starts the item chain; each added panel's final animation posts the next MSG_NEXT_ITEM, so
	 * panels appear one after another.
	 */
	private void startItemAnimations() {
		progressHandler.sendEmptyMessage(ProgressHandler.MSG_NEXT_ITEM);
	}

	/**
	 * Adds a row only for each feature that is currently off, so every row starts switched off.
	 * Each toggle saves the setting through SettingSwitches and rescores. Row order matters,
	 * because optimize clicks rows by position.
	 */
	private SettingModuleLayout buildSwitchPanel() {
		Resources resources = getResources();

		switchPanel = new SettingModuleLayout(this);
		switchPanel.setTitle(resources.getString(R.string.exam_switch_title));

		boolean enableTimedDisconnect = settingsStore
				.readFunctionSwitch("PROTECT_TIMED_DISCONNECT");

		boolean excess = SettingSwitches.getSwitch(settingsStore
				.getExcessDisconnectStatus());
		if (!excess) {
			SettingModuleLayout.SwitchOption switchOption = new SettingModuleLayout.SwitchOption();
			switchOption.setName(resources
					.getString(R.string.autodownline_overflow_name));
			// Inside this branch excess is false, so the row starts off.
			switchOption.enabled = excess;
			switchOption
					.setOnClickListener(new SettingModuleLayout.SwitchClickListener(
							switchOption) {
						@Override
						public void onClick(View v) {
							super.onClick(v);
							SettingSwitches.excessDisconnectSwitchOperation(
									ProtectActivity.this, option.enabled);
							updateScore();
						}
					});
			switchPanel.addOption(switchOption);
		}

		boolean internationalRoaming = SettingSwitches
				.getSwitch(settingsStore
						.readAutoDisconnectByInternationalRoamingPromptStatus());

		if (!internationalRoaming) {
			SettingModuleLayout.SwitchOption switchOption = new SettingModuleLayout.SwitchOption();
			switchOption.setName(resources
					.getString(R.string.autodownline_inter_name));
			switchOption.enabled = SettingSwitches
					.getSwitch(settingsStore
							.readAutoDisconnectByInternationalRoamingPromptStatus());
			switchOption
					.setOnClickListener(new SettingModuleLayout.SwitchClickListener(
							switchOption) {
						@Override
						public void onClick(View v) {
							super.onClick(v);
							SettingSwitches.interDownLineSwitchOperation(
									ProtectActivity.this, option.enabled);
							updateScore();
						}
					});
			switchPanel.addOption(switchOption);
		}

		// The timed-disconnect row needs both its function switch on and the feature itself off.
		if (true == enableTimedDisconnect) {
			boolean autoDownLine = SettingSwitches.getSwitch(settingsStore
					.readAutoDisconnectStatus());

			if (!autoDownLine) {
				SettingModuleLayout.SwitchOption switchOption = new SettingModuleLayout.SwitchOption();
				switchOption.setName(resources
						.getString(R.string.autodownline_setting_mode_name));
				switchOption.enabled = autoDownLine;
				switchOption
						.setOnClickListener(new SettingModuleLayout.SwitchClickListener(
								switchOption) {
							@Override
							public void onClick(View v) {
								super.onClick(v);
								SettingSwitches.autoDisconnectionSwitchOperation(
										ProtectActivity.this, option.enabled);
								updateScore();
							}
						});
				switchPanel.addOption(switchOption);
			}
		}

		// Read once here: it decides whether the three prompt rows start disabled and whether a
		// master row is appended last.
		boolean promptSwitch = SettingSwitches.getSwitch(settingsStore
				.readUserFlowPromptStatus());

		boolean net3gChange = SettingSwitches.getSwitch(settingsStore
				.read3gChangePrompt());
		SwitchOption net3gPromptOption = null;
		if (!net3gChange) {
			net3gPromptOption = new SettingModuleLayout.SwitchOption();
			net3gPromptOption.enabled = net3gChange;
			net3gPromptOption.setName(resources
					.getString(R.string.prompt_3gchange_name));
			net3gPromptOption
					.setOnClickListener(new SettingModuleLayout.SwitchClickListener(
							net3gPromptOption) {
						@Override
						public void onClick(View v) {
							super.onClick(v);
							SettingSwitches.change3gPromptSwitchOperation(
									ProtectActivity.this, option.enabled);
							updateScore();
						}
					});
			switchPanel.addOption(net3gPromptOption);

			// A prompt row stays greyed out until the master flow prompt row is turned on.
			if (!promptSwitch) {
				net3gPromptOption.setEnable(false);
			}
		}

		boolean date = SettingSwitches.getSwitch(settingsStore
				.readdatePrompt());
		SwitchOption datePromptOption = null;
		if (!date) {
			datePromptOption = new SettingModuleLayout.SwitchOption();
			datePromptOption.enabled = date;
			datePromptOption.setName(resources
					.getString(R.string.prompt_date_name));
			datePromptOption
					.setOnClickListener(new SettingModuleLayout.SwitchClickListener(
							datePromptOption) {
						@Override
						public void onClick(View v) {
							super.onClick(v);
							SettingSwitches.endOfMonthPromptSwitchOperation(
									ProtectActivity.this, option.enabled);
							updateScore();
						}
					});
			switchPanel.addOption(datePromptOption);

			if (!promptSwitch) {
				datePromptOption.setEnable(false);
			}
		}

		boolean lock = SettingSwitches.getSwitch(settingsStore
				.readStringLockPrompt());
		SwitchOption lockPromptOption = null;
		if (!lock) {
			lockPromptOption = new SettingModuleLayout.SwitchOption();
			lockPromptOption.enabled = lock;
			lockPromptOption.setName(resources
					.getString(R.string.prompt_lock_name));
			lockPromptOption
					.setOnClickListener(new SettingModuleLayout.SwitchClickListener(
							lockPromptOption) {
						@Override
						public void onClick(View v) {
							super.onClick(v);
							SettingSwitches.lockPromptSwitchOperation(
									ProtectActivity.this, option.enabled);
							updateScore();
						}
					});
			switchPanel.addOption(lockPromptOption);

			if (!promptSwitch) {
				lockPromptOption.setEnable(false);
			}
		}

		// The master row exists only while the master prompt is off; the captured sub-rows are
		// null when their feature was already on and no row was made.
		if (!promptSwitch) {
			final SwitchOption subNetOption = net3gPromptOption;
			final SwitchOption subDateOption = datePromptOption;
			final SwitchOption subLockOption = lockPromptOption;
			SwitchOption switchPannel = new SettingModuleLayout.SwitchOption();
			switchPannel.setName(resources.getString(R.string.prompt_name));
			switchPannel.enabled = promptSwitch;
			switchPannel
					.setOnClickListener(new SettingModuleLayout.SwitchClickListener(
							switchPannel) {
						@Override
						public void onClick(View v) {
							super.onClick(v);
							SettingSwitches.flowPromptSwitchOperation(
									ProtectActivity.this, option.enabled);

							// Turning the master off while a sub-row is on first clicks that
							// sub-row, so its own listener saves it as off; then setEnable mirrors
							// the master state.
							if (subNetOption != null && !(option.enabled)
									&& subNetOption.enabled) {
								subNetOption.getView().performClick();
							}

							if (subNetOption != null) {
								subNetOption.setEnable(option.enabled);
							}

							if (subDateOption != null && !(option.enabled)
									&& subDateOption.enabled) {
								subDateOption.getView().performClick();
							}

							if (subDateOption != null) {
								subDateOption.setEnable(option.enabled);
							}

							if (subLockOption != null && !(option.enabled)
									&& subLockOption.enabled) {
								subLockOption.getView().performClick();
							}

							if (subLockOption != null) {
								subLockOption.setEnable(option.enabled);
							}
							updateScore();
						}
					});
			switchPanel.addOption(switchPannel);
		}

		return switchPanel;
	}

	/**
	 * Adds rows only for limits still unset: a month value that parses to zero, or a day value
	 * exactly "0.0". A tap works only while clickable and with the master prompt on; it opens a
	 * dialog prefilled with the stored value, then marks the row done, hands the value and
	 * trafficService to SettingSwitches and rescores.
	 */
	private SettingModuleLayout buildSumPanel() {
		final Resources resources = getResources();

		sumPanel = new SettingModuleLayout(this);
		sumPanel.setTitle(resources.getString(R.string.exam_sum_title));

		String valueMonth = settingsStore.readUserMonthFlowValue();
		float sumMonth = (float) 0.0;
		// readUserMonthFlowValue must return a string that Float.parseFloat accepts.
		sumMonth = Float.parseFloat(valueMonth);

		if ((float) 0.0 == sumMonth) {
			final SettingModuleLayout.ArrowSumOption monthSumPannel = new SettingModuleLayout.ArrowSumOption();
			monthSumPannel.setName(resources.getString(R.string.prompt_month_name));
			
			monthSumPannel.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if (clickable) {
						if (SettingSwitches.getSwitch(settingsStore.readUserFlowPromptStatus())) {
							UiHelper.showSettingFlowDialog(ProtectActivity.this, 
								resources.getString(R.string.prompt_month_dilog_title),
								settingsStore.readUserMonthFlowValue(),
								new OnValueChangedListener() {
	
									public void OnClick(String r) {
										monthSumPannel.settingOptionOver();
										SettingSwitches.monthPromptOnChange(
												ProtectActivity.this, trafficService, r);
										updateScore();
									}
								});
						}
					}
				}
			});
			sumPanel.addOption(monthSumPannel);
		}

		String valueDay = settingsStore.readUserDayFlowValue();
		// updateScore deducts 9 while this string is "0.0", and 15 while the month value is "0.0".
		if (valueDay.equals("0.0")) {
			final SettingModuleLayout.ArrowSumOption daySumPannel = new SettingModuleLayout.ArrowSumOption();
			daySumPannel.setName(resources.getString(R.string.prompt_day_name));
			daySumPannel.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if (clickable) {
						if (SettingSwitches.getSwitch(settingsStore.readUserFlowPromptStatus())) {
							UiHelper.showSettingFlowDialog(ProtectActivity.this, 
								resources.getString(R.string.prompt_day_dilog_title), 
								settingsStore.readUserDayFlowValue(),
								new OnValueChangedListener() {
	
									public void OnClick(String r) {
										daySumPannel.settingOptionOver();
										SettingSwitches.dayPromptOnChange(ProtectActivity.this,
												trafficService, r);
										updateScore();
									}
								});
						}
					}
				}
			});
			sumPanel.addOption(daySumPannel);
			
		}

		return sumPanel;
	}

	/**
	 * The scan begins with the fade; runScan runs from the fade's end, once the old panels are
	 * removed.
	 */
	private void startScan() {
		fadeOutLayout();
	}

	/**
	 * Duration grows with the app count; the progress bar and the item animations run at the same
	 * time.
	 */
	private void runScan() {

		int examTime = computeExamTime();
		runProgress(examTime);
		// runProgress queues MSG_START before this MSG_NEXT_ITEM on the same main-thread queue, so
		// lastStep is set before the first item is built.
		startItemAnimations();
	}

	private void runOptimize() {
		runProgress(3000);
	}

	/**
	 * Positions at or past the row count are ignored, and a row already on is never clicked, so
	 * optimize only turns features on.
	 */
	private void clickOption(int position) {
		if (position < switchPanel.size()) {
			SettingModuleLayout.SettingOption option = switchPanel
					.getOption(position);
			if (option instanceof SettingModuleLayout.SwitchOption) {
				if (!(((SettingModuleLayout.SwitchOption) option).enabled)) {
					option.view.performClick();
				}
			}
		}
	}

	/**
	 * A worker thread posts 101 progress values, 0 to 100, sleeping totalTime / 100 ms after each
	 * (integer division), then posts MSG_END. For 3000 ms that is 30 ms per step, about 3.03 s in
	 * all. The handler was created on the main thread, so all view updates happen there; an
	 * interrupt is logged and the loop continues.
	 */
	private void runProgress(final int totalTime) {
		progressHandler.sendEmptyMessage(ProgressHandler.MSG_START);
		new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i <= 100; i++) {
					progressHandler.sendProgress(i);
					try {
						Thread.sleep(totalTime / 100);
					} catch (InterruptedException e) {
						Logger2.printThrowable(e);
					}
				}

				progressHandler.sendEmptyMessage(ProgressHandler.MSG_END);
			}
		}).start();
	}

	/**
	 * In state 0 a full score of 100 shows a toast instead of scanning, but the event is counted
	 * either way. In state 1 optimize runs; MSG_END disables the button afterwards, so it runs
	 * once.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_main:
			switch (state) {
			case 0:
				if (score == 100) {
					UiHelper.showToast(
							this,
							getResources().getString(
									R.string.protect_bg_optimizin_message));
				} else {
					startScan();
				}
				UmengStats.onEnvent(this, "event_protect_test");
				break;
			case 1:
				runOptimize();
				UmengStats.onEnvent(this, "event_protect_optimize");
				break;
			default:
				break;
			}
			break;

		case R.id.commond_imagebutton_title_leftbutton:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Empty lists add no panel.
	 */
	private void addAppPanels() {

		addAppPanel(true, hideApps);
		addAppPanel(false, dayApps);
	}

	/**
	 * idx spans both lists: indices below hideApps.size() pick hidden apps, the rest pick dayApps
	 * at idx - hideSize. With 2 hidden and 3 day apps, 0 and 1 are hidden, and 2, 3 and 4 map to
	 * day apps 0, 1 and 2, matching lastStep = 4. A missing package falls back to the default icon
	 * and the package name.
	 */
	private SettingModuleLayout buildAppPanel(int idx) {
		SettingModuleLayout panel = new SettingModuleLayout(this);
		panel.setTitle("");
		List<NetTrafficRecord.AppTraffic> operationList;
		NetTrafficRecord.AppTraffic operationApp;

		int content = 0;

		int hideSize = hideApps.size();
		if (idx < hideSize) {
			operationList = hideApps;
			operationApp = operationList.get(idx);
			content = R.string.exam_sum_appdhide_content;
		} else {
			operationList = dayApps;
			operationApp = dayApps.get(idx - hideSize);
			content = R.string.exam_sum_app_content;
		}

		final AppSumOption option = new AppSumOption();
		String packageName = operationApp.packageName;

		try {
			appInfo = packageManager.getApplicationInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			option.setDrawable(appInfo.loadIcon(packageManager));
			option.setName(appInfo.loadLabel(packageManager).toString());
		} catch (NameNotFoundException e) {
			Logger2.printThrowable(e);
			option.setDrawable(packageManager.getDefaultActivityIcon());
			option.setName(packageName);
		}

		option.setContent(getResources().getString(content));
		final List<NetTrafficRecord.AppTraffic> tmpList = operationList;
		final NetTrafficRecord.AppTraffic tmpApp = operationApp;

		option.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// During the scan state is 0, so these rows do nothing until the scan has
				// finished.
				if (state != 0) {
					pendingOperation = new PendingAppOperation();
					pendingOperation.app = tmpApp;
					pendingOperation.apps = tmpList;
					pendingOperation.option = option;
					ToolsUtils.showInstalledAppDetails(ProtectActivity.this,
							tmpApp.packageName);
				}
			}
		});
		panel.addOption(option);
		panel.getView().setTag("clear");
		return panel;
	}

	/**
	 * Sorts a copy so the service's list keeps its order, with mode 1 for hidden traffic and 0 for
	 * today. It then takes the leading items while each passes the threshold, stopping at the
	 * first failure or after three, so the result is a prefix of at most three. Any exception is
	 * logged, and the apps gathered so far are returned.
	 */
	private List<NetTrafficRecord.AppTraffic> filterTopApps(
			List<NetTrafficRecord.AppTraffic> src, boolean sortByHide,
			int simIndex) {
		ArrayList<NetTrafficRecord.AppTraffic> topApps = new ArrayList<NetTrafficRecord.AppTraffic>();
		try {
			trafficComparator.setSortParam(sortByHide ? 1 : 0, simIndex);
			List<NetTrafficRecord.AppTraffic> array = new ArrayList<NetTrafficRecord.AppTraffic>();
			array.addAll(src);
			Collections.sort(array, trafficComparator);
			int size = array.size();
			if (size == 0) {
				return topApps;
			}
			for (int i = 0; i < size; i++) {
				NetTrafficRecord.AppTraffic item = array.get(i);
				boolean isAbove = i < 3
						&& isAboveThreshold(item, simIndex, sortByHide);
				if (isAbove) {
					topApps.add(item);
				} else {
					return topApps;
				}
			}
			return topApps;
		} catch (Exception ex) {
			Logger2.printThrowable(ex);
		}
		return topApps;
	}

	/**
	 * Hidden mode: up plus down hidden traffic on the SIM must reach 10485.76. Day mode: the app
	 * needs a tenth of today's total, and a total of 10240 or less is replaced by 1048576. With
	 * 5,000,000 used the bar is 500,000; with 8,000 used it is 104,857.6. simIndex must be a valid
	 * index into the flow arrays.
	 */
	private boolean isAboveThreshold(NetTrafficRecord.AppTraffic item, int simIndex,
			boolean isHide) {
		if (isHide) {
			if ((item.hide_mobileRecord.up_flow[simIndex]
					+ item.hide_mobileRecord.down_flow[simIndex] >= 10485.76)) {
				return true;
			} else {
				return false;
			}
		} else {
			long flow = trafficService.getTrafficUsedToday(simIndex);
			if (flow <= 10 * 1024) {
				flow = 1024 * 1024;
			}

			if ((item.mobileRecord.up_flow[simIndex]
					+ item.mobileRecord.down_flow[simIndex]) >= flow * 0.1) {
				return true;
			} else {
				return false;
			}
		}

	}

	/**
	 * For example, 2 hidden and 3 day apps give 3200 + 2500 = 5700 ms, or 57 ms per progress step.
	 */
	private int computeExamTime() {
		int time = 3200;
		time += dayApps.size() * 500 + hideApps.size() * 500;
		return time;
	}

	/**
	 * A new object on each call, with the shared top margin, so no two children share one.
	 */
	private LinearLayout.LayoutParams buildLayoutParams() {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		p.topMargin = margin;
		return p;
	}

	/**
	 * The pending app is removed before rescoring, so its 5 points come back straight away: 70
	 * with it becomes 75, and the face image turns to the high one. The removal happens on any
	 * return, whatever was done on the details screen.
	 */
	@Override
	protected void onResume() {
		if (pendingOperation != null) {
			pendingOperation.apps.remove(pendingOperation.app);
			pendingOperation.option.settingOptionOver();
			pendingOperation = null;
		}
		updateScore();
		UmengStats.onResume(this);

		updateInstallDays();
		super.onResume();
	}

	@Override
	protected void onPause() {
		UmengStats.onPause(this);
		super.onPause();
	}

	/**
	 * Clearing queued messages stops pending progress or item steps from touching views after the
	 * activity is gone.
	 */
	@Override
	protected void onDestroy() {
		unbindService(this);
		progressHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Lists are filtered for the SIM that is current at connect time, then panels are added and
	 * the score is computed.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		trafficService = (NetTrafficService.TrafficBinder) service;
		int simIndex = settingsStore.getCurrentSim();
		hideApps = filterTopApps(trafficService.getAppTraffics(), true,
				simIndex);
		dayApps = filterTopApps(trafficService.getAppTrafficsForDay(), false,
				simIndex);
		addSettingPanels();
		updateScore();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// updateScore stops changing anything from here on; the lists and panels keep their last
		// values.
		trafficService = null;
	}

	/**
	 * Deducts 20 for auto-disconnect, 8 for roaming and 20 for excess when each is off. With the
	 * master flow prompt off it deducts 30 in all; with it on, 3 each for the 3G and date prompts,
	 * 9 for an unset day limit and 15 for an unset month limit. Each listed app costs 5. Example:
	 * everything on and both limits set, with 1 hidden and 2 day apps, gives 85; anything below 75
	 * shows the low face.
	 */
	private void updateScore() {
		if (trafficService != null) {
			score = 100;

			deductScoreIfOff(settingsStore.readAutoDisconnectStatus(), 20);
			deductScoreIfOff(settingsStore
					.readAutoDisconnectByInternationalRoamingPromptStatus(), 8);
			deductScoreIfOff(settingsStore.getExcessDisconnectStatus(), 20);

			String r = settingsStore.readUserFlowPromptStatus();
			if (!SettingSwitches.getSwitch(r)) {
				deductScoreIfOff(r, 30);
			} else {
				deductScoreIfOff(settingsStore.read3gChangePrompt(), 3);
				deductScoreIfOff(settingsStore.readdatePrompt(), 3);

				int scoreDay;
				if ((settingsStore.readUserDayFlowValue()).equals("0.0")) {
					scoreDay = 9;
				} else {
					scoreDay = 0;
				}
				score -= scoreDay;

				int scoreMonth;
				if ((settingsStore.readUserMonthFlowValue()).equals("0.0")) {
					scoreMonth = 15;
				} else {
					scoreMonth = 0;
				}
				score -= scoreMonth;
			}

			int size = hideApps.size();
			score -= size * 5;
			int daySize = dayApps.size();
			score -= daySize * 5;
			if (score < 75) {
				faceImage.setBackgroundResource(R.drawable.button_bg_protect_low);
			} else {
				faceImage.setBackgroundResource(R.drawable.button_bg_protect_high);
			}
			countText.setText(String.valueOf(score));
			settingsStore.setScore(score);
		}
	}

	/**
	 * key is the stored switch value rather than a preference name; SettingSwitches.getSwitch
	 * turns it into on or off.
	 */
	private void deductScoreIfOff(String key, int minusScore) {
		boolean result = SettingSwitches.getSwitch(key);
		if (!result) {
			score -= minusScore;
		}
	}

	/**
	 * A 500 ms fade to transparent. On its end the fill-after alpha is cleared, so new children
	 * are visible, and the emptied layout starts the scan.
	 */
	private void fadeOutLayout() {
		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setDuration(500);
		anim.setFillAfter(true);
		mainLayout.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				mainLayout.removeAllViews();
				mainLayout.clearAnimation();
				runScan();
			}
		});
	}

	/**
	 * The child is measured unconstrained to get its height, then added invisible at the bottom.
	 * The layout animation slides the children down by height plus margin over 200 ms, bottom
	 * first, with a 10% stagger. When it ends, the held translations are cleared, the child moves
	 * to the top and scales up from its centre over 400 ms, and then posts the next item, so the
	 * newest panel sits on top.
	 */
	private void animateAddChild(final View child) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		child.measure(w, h);
		final int length = child.getMeasuredHeight();
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,
				0,
				Animation.RELATIVE_TO_SELF,
				0,
				Animation.RELATIVE_TO_PARENT,
				0,
				Animation.ABSOLUTE,
				length + margin);
		ta.setFillAfter(true);
		ta.setDuration(200);
		LayoutAnimationController layoutAnim = new LayoutAnimationController(ta);
		layoutAnim.setOrder(LayoutAnimationController.ORDER_REVERSE);
		layoutAnim.setDelay(0.1f);

		mainLayout.addView(child, buildLayoutParams());
		child.setVisibility(View.INVISIBLE);

		mainLayout.setLayoutAnimation(layoutAnim);
		mainLayout.setLayoutAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				int size = mainLayout.getChildCount();
				for (int i = 0; i < size; i++) {
					View view = mainLayout.getChildAt(i);
					view.clearAnimation();
				}
				mainLayout.removeView(child);
				child.setVisibility(View.VISIBLE);
				mainLayout.addView(child, 0, buildLayoutParams());
				ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1,
						Animation.RELATIVE_TO_SELF, 0.5F,
						Animation.RELATIVE_TO_SELF, 0.5F);
				anim.setDuration(400);
				anim.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						child.clearAnimation();
						progressHandler
								.sendEmptyMessage(ProgressHandler.MSG_NEXT_ITEM);
					}
				});
				child.startAnimation(anim);
			}

		});
		mainLayout.startLayoutAnimation();
	}

	/**
	 * Sort type 1 opens the hidden-traffic ranking and 2 opens today's.
	 */
	private void openFlowEstimate(boolean isHide) {
		Intent flowIntent = new Intent(this, FlowEstimateActivity.class);
		if (isHide) {
			flowIntent.putExtra("FLOW_SORT_TYPE", 1);
		} else {
			flowIntent.putExtra("FLOW_SORT_TYPE", 2);

		}
		startActivity(flowIntent);
	}

	/**
	 * Keeps the row, its list and the app between leaving for the system details screen and the
	 * next onResume.
	 */
	private class PendingAppOperation {
		AppSumOption option;
		List<NetTrafficRecord.AppTraffic> apps;
		NetTrafficRecord.AppTraffic app;
	}

	/**
	 * Runs on the main thread that created it; step and lastStep drive the panel sequence, and the
	 * other messages switch the button and the state.
	 */
	private class ProgressHandler extends Handler {
		static final int MSG_START = 1;
		static final int MSG_PROGRESS = 2;
		static final int MSG_END = 3;
		static final int MSG_NEXT_ITEM = 4;
		static final String KEY_TIME = "time";

		/**
		 * Counts handled item messages and is never reset, so the panel sequence plays once.
		 */
		private int step = 0;
		/**
		 * Index of the last app row; it is -1 with no apps, so step 0 goes straight to the switch
		 * panel.
		 */
		private int lastStep = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START:
				clickable = false;
				mainButton
						.setBackgroundResource(R.drawable.button_bg_medical_ing);
				final int resId;
				if (state == 0) {
					resId = R.string.protect_bg_ing;
					// With 2 hidden and 3 day apps this is 4, so steps 0 to 4 are app rows, 5 is
					// the switch panel and 6 is the sum panel.
					lastStep = hideApps.size() + dayApps.size() - 1;
				} else {
					resId = R.string.protect_bg_oping;
					// Optimize dims the panels to 20% while it runs.
					AlphaAnimation anim = new AlphaAnimation(1, 0.2F);
					anim.setDuration(1000);
					anim.setFillAfter(true);
					mainLayout.startAnimation(anim);
				}
				mainButton.setText(getResources().getString(resId));
				mainButton.getBackground().setAlpha(50);
				mainButton.setEnabled(false);
				break;

			case MSG_PROGRESS:
				int time = msg.getData().getInt(KEY_TIME);
				progressBar.setProgress(time);

				// Optimize splits 0 to 100 into one slice per row. With 3 rows, part is 33, and
				// values 0, 33, 66 and 99 click positions 0 to 3, the last one being out of range
				// and ignored.
				if (state == 1) {
					if (switchPanel != null) {
						int size = switchPanel.size();
						if (size != 0) {
							int part = 100 / size;
							if (time % part == 0) {
								int number = time / part;
								clickOption(number);
							}
						}
					}
				}
				break;

			case MSG_END:
				clickable = true;
				final int resId2;
				// The scan's end enables optimize; the optimize end restores the panels, rescores
				// and leaves the button disabled.
				if (state == 0) {
					state = 1;
					resId2 = R.string.protect_bg_optimizin;
					mainButton.setEnabled(true);
					mainButton.getBackground().setAlpha(255);
				} else {
					resId2 = R.string.protect_bg_optimizin_finish;
					mainLayout.clearAnimation();
					AlphaAnimation anim = new AlphaAnimation(0.2F, 1);
					anim.setDuration(500);
					anim.setFillAfter(true);
					mainLayout.startAnimation(anim);
					updateScore();
					mainButton.getBackground().setAlpha(50);
					mainButton.setEnabled(false);
				}
				mainButton.setText(getResources().getString(resId2));
				// Empties the bar for the next run.
				progressBar.setProgress(0);
				break;

			case MSG_NEXT_ITEM:
				// App panels come first, then the switch panel, then the sum panel.
				if (step <= lastStep) {
					SettingModuleLayout panel = buildAppPanel(step);
					animateAddChild(panel.getView());
				} else if (step == (lastStep + 1)) {
					SettingModuleLayout appPanel = buildSwitchPanel();
					int counts = appPanel.getOptionSize();
					if (counts != 0) {
						animateAddChild(appPanel.getView());
					} else {
						// The message is posted before the ++step below, so it is handled with the
						// next step and the chain skips an empty panel.
						sendEmptyMessage(ProgressHandler.MSG_NEXT_ITEM);
					}
				} else if (step == (lastStep + 2)) {
					SettingModuleLayout sumPanel = buildSumPanel();
					int counts = sumPanel.getOptionSize();
					if (counts != 0) {
						animateAddChild(sumPanel.getView());
					} else {
						sendEmptyMessage(ProgressHandler.MSG_NEXT_ITEM);
					}
				} else {
					break;
				}
				++step;
				break;
			}
		}

		/**
		 * Called from the worker thread; the value travels in the message's bundle under KEY_TIME.
		 */
		void sendProgress(int time) {
			Bundle b = new Bundle();
			b.putInt(KEY_TIME, time);
			Message msg = obtainMessage();
			msg.setData(b);
			msg.what = MSG_PROGRESS;
			sendMessage(msg);
		}
	}

	/**
	 * Fills the resource's format placeholder with the day count, as a long, between now and the
	 * stored first-install date.
	 */
	private void updateInstallDays() {

		String strDeString = getString(R.string.protect_des_distance_time_from_fisrt_install);
		long l = ToolsUtils.getDistancelastDay(ToolsUtils.getCurrentTime(),
				settingsStore.readTimeFirstInstallDate());
		strDeString = String.format(strDeString, l);
		descriptionView.setText(strDeString);
	}
}
