/*
 * Hosts the main screen: a sliding menu that swaps page fragments, a bound traffic-monitoring
 * service, and dialogs raised by notification intents. onCreate binds NetTrafficService, and only
 * when the binder arrives does onServiceConnected choose the first page, show any dialog carried
 * by the launch intent and register the update receiver, so page refreshes wait for the binder.
 * Each resume runs a chain of server syncs: SIM registration or a config update, an update check,
 * an SMS template refresh, a usage upload, user state and ads. Page fragments go on the back stack
 * under their own tag, and getCurrentFragmentTag reads the top entry's name, which back handling
 * and refreshes rely on. Background threads download the home page and eraser pictures into
 * private files whose names are kept in AppPreferences.
 */
package com.valvalio.android.sjb4g;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.valvalio.android.sjb4g.db.DBUtils;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;
import com.valvalio.android.sjb4g.nettraffic.SmsTemplateDatabase;
import com.valvalio.android.sjb4g.ui.UiHelper;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdManager;
import unnamed.AppPreferences;
import unnamed.BaseResponse;
import unnamed.LogManager;
import unnamed.Logger2;
import unnamed.MappManager;
import unnamed.MobileDataHelper;
import unnamed.PickDataUploader;
import unnamed.ProductSpec;
import unnamed.PushSettings;
import unnamed.RegisterRequest;
import unnamed.RegisterResponse;
import unnamed.SimInfoHolder;
import unnamed.SmsTemplateRequest;
import unnamed.SmsTemplateResponse;
import unnamed.SmsTemplateRule;
import unnamed.TaskListener;
import unnamed.ToolsUtils;
import unnamed.UmengStats;
import unnamed.WallpaperRequest;
import unnamed.WallpaperResponse;

/**
 * Acts as its own ServiceConnection, so the binder callbacks below drive the first page switch
 * rather than onCreate.
 */
public class MainActivity extends FragmentActivity implements ServiceConnection {
    private static final String LOG_TAG = "MainActivity";
    /**
     * Intent extra read by readActivityParam; only the value 1 arms checkPending.
     */
    public static final String ACTIVITY_PARAM_KEY = "ACTIVITY_PARAM";

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected;
     * refreshCurrentFragment checks it before handing it to fragments.
     */
    public NetTrafficService.TrafficBinder trafficBinder;
    private MainSlidingMenu slidingMenu;
    /**
     * Stays null until the service connects, which is why onDestroy checks it before
     * unregistering.
     */
    private BroadcastReceiver updateReceiver;

    private static final String HOME_PAGE_TAG = "HomePageFragment";
    /**
     * True until the home page is shown for the first time; onPause and switchPageFragment pass it
     * to HomePageFragment.flagOnceAgain.
     */
    private boolean firstShow = true;

	/**
	 * 1 is the value of Context.BIND_AUTO_CREATE, so binding creates the service if it is not
	 * already running.
	 */
	public static final int BIND_AUTO_CREATE_FLAG = 1;
	
	private AppPreferences prefs;
	private SimInfoHolder simInfo;
	/**
	 * One-shot flag set from the launch or new intent and consumed by the next switchPageFragment
	 * call, which clears it whichever page is shown.
	 */
	private boolean checkPending = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent must be read before any page switch, because switchPageFragment consumes
        // checkPending.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        readActivityParam(this.getIntent());

        // prefs is set here and used by ensureFloatService and requestHomePage, so this must run
        // before both.
        initStores();

        bindService(new Intent(this, NetTrafficService.class),
                this, BIND_AUTO_CREATE_FLAG);

        // The menu must exist before the service connects, since onServiceConnected selects pages
        // through it.
        initSlidingMenu();
        ensureFloatService();
        requestHomePage();
    }

    private void initStores() {
        prefs = AppPreferences.getInstance(this);
        simInfo = SimInfoHolder.getInstance(this);
        recordFirstInstall();
    }

    /**
     * Any value other than 1, including a missing extra (default 0), leaves checkPending false.
     */
    private void readActivityParam(Intent intent) {
        try {
            int param = intent.getIntExtra( ACTIVITY_PARAM_KEY, 0 );
            checkPending = (1 == param);
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Unlike onCreate, a new intent is handled at once, because the service is normally
    	// already bound by then.
    	readActivityParam(intent);
    	selectStartPage(intent);
    	handleNotification(intent);
    	ensureFloatService();
    }
    
    @Override
    protected void onResume() {
    	// The server syncs start before the superclass resume; any failure inside them is caught
    	// and logged, so resuming goes on regardless.
    	syncOnResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The receiver is only unregistered if the service connection registered one.
        unbindService(this);
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
        super.onDestroy();
    }
    
    // 让不同的Fragment在用户第一次显示时做特殊处理
    @Override
    protected void onPause() {
        // Gives the home fragment the current firstShow value so it can tell later displays from
        // the first.
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(HOME_PAGE_TAG);
        if (fragment != null)
            ((HomePageFragment) fragment).flagOnceAgain(firstShow);
        super.onPause();
    }

    /**
     * 返回主页面是否连续返回3秒后清除
     */
    private boolean exitArmed = false;
    /**
     * Any message clears exitArmed; handleExit posts one 3000 ms after the first back press, so
     * the window to confirm exit closes by itself.
     */
    private Handler exitHandler = new Handler() {
        public void handleMessage(Message msg) {
            exitArmed = false;
        }
    };

    private void initSlidingMenu() {
        slidingMenu = new MainSlidingMenu(this);
        // The sliding menu is attached to this activity.
        slidingMenu.attachToActivity(this, 0);
    }

    /**
     * Returns true only when the intent names a start page, so onServiceConnected falls back to
     * the home page when the extra is missing or empty.
     */
    private boolean selectStartPage(Intent intent) {
        if (intent != null) {
            String tag = intent
                    .getStringExtra("intent_name_startpage");
            if (!TextUtils.isEmpty(tag)) {
                // The tag is turned into a menu position, and the menu selection leads to the page
                // switch.
                slidingMenu.onSelectMenuItemChange(FragmentNavigator
                        .getFragmentPositionInMenu(tag));
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses a dialog by the notification action extra; 0 (also the default when the extra is
     * missing) and any unlisted value show nothing.
     */
    private void handleNotification(Intent intent) {
        if (intent != null) {
            int notificationAction = intent.getIntExtra(
                    "intent_name_notification_action", 0);
            String title = getString(R.string.notification_title);
            String message = "";
            switch (notificationAction) {
                // Action 1: with the DISCONNECT_WHEN_EXCEED switch on, a three-button dialog
                // offers to add a package or to turn mobile data back on, and the case ends here.
                case 1: {
                    if (AppPreferences.getInstance(this)
                            .readFunctionSwitch("DISCONNECT_WHEN_EXCEED")) {
                        message = getString(R.string.notification_used);
                        UiHelper.showAlertDialog(this, title, message,
                                getString(R.string.notification_button_add),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        openBoltonActivity();
                                    }
                                }, getString(R.string.notification_button_connection),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        try {
                                            // Failures to change mobile data are swallowed, so the
                                            // dialog simply closes.
                                            MobileDataHelper.setMobileDataEnabled(MainActivity.this, true);
                                        } catch (Exception e) {
                                            // ignore
                                        }
                                    }
                                }, getString(R.string.notification_button_know), null);
                        break;
                    }
                    // With DISCONNECT_WHEN_EXCEED off, case 1 continues here: the dialog offers to
                    // add a package and, if PROTECT_AUTO_DISCONNECT is on, also to turn mobile
                    // data off.
                    message = getString(R.string.notification_flow_empty_message2);
                    String btnAddLabel = getString(R.string.notification_button_add);
                    String btnDisconnectionLabel = getString(R.string.notification_button_disconnection);
                    String btnKnowLabel = getString(R.string.notification_button_know);
                    DialogInterface.OnClickListener btnAdd = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            openBoltonActivity();
                        }
                    };

                    DialogInterface.OnClickListener btnDisconnection = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            try {
                                MobileDataHelper.setMobileDataEnabled(MainActivity.this, false);
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    };

                    boolean enableAutoDisconnect = prefs
                            .readFunctionSwitch("PROTECT_AUTO_DISCONNECT");
                    // Three buttons when auto-disconnect protection is on; otherwise only add and
                    // acknowledge.
                    if (enableAutoDisconnect) {
                        UiHelper.showAlertDialog(this, title, message,
                                btnAddLabel, btnAdd,
                                btnDisconnectionLabel, btnDisconnection,
                                btnKnowLabel, null);
                    } else {
                        UiHelper.showYesNoAlertDialog(this, title, message,
                                btnAddLabel, btnKnowLabel,
                                btnAdd, null);
                    }
                    break;
                }
                // Action 3: the first button jumps to the eraser page when FLOW_ERASER is on,
                // otherwise it opens the package screen; its label follows the same switch.
                case 3:
                    boolean enableFlowEraser = prefs
                            .readFunctionSwitch("FLOW_ERASER");
                    int correctValueId = R.string.notification_button_add;
                    if (enableFlowEraser)
                        correctValueId = R.string.notification_button_eraser;
                    message = getString(R.string.notification_month_dialog_message);
                    String btnCorrectValueLabel = getString(correctValueId);
                    String btnDisconnectionLabel = getString(R.string.notification_button_disconnection);
                    String btnKnowLabel = getString(R.string.notification_button_know);

                    DialogInterface.OnClickListener btnCorrectValue = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // enableFlowEraser is read once when the dialog is built, so toggling
                            // the switch later does not change what this button does.
                            if (enableFlowEraser)
                                onSelectMenuItemChange("EraserTrafficFragment");
                            else
                                openBoltonActivity();
                        }
                    };

                    DialogInterface.OnClickListener btnDisconnection = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            try {
                                MobileDataHelper.setMobileDataEnabled(MainActivity.this, false);
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    };

                    boolean isDisconnectedWhenExceed = prefs
                            .readFunctionSwitch("PROTECT_AUTO_DISCONNECT");
                    // As in case 1, the disconnect button appears only when
                    // PROTECT_AUTO_DISCONNECT is on.
                    if (isDisconnectedWhenExceed) {
                        UiHelper.showAlertDialog(this, title, message,
                                btnCorrectValueLabel, btnCorrectValue,
                                btnDisconnectionLabel, btnDisconnection,
                                btnKnowLabel, null);
                    } else {
                        UiHelper.showYesNoAlertDialog(this, title, message,
                                btnCorrectValueLabel, btnKnowLabel,
                                btnCorrectValue, null);
                    }
                    break;
                // Action 4: the variables declared under case 3 are reused, since all cases share
                // one switch scope; each is assigned here before use.
                case 4:
                    message = getString(R.string.notification_day_dialog_message);
                    String btnDetailLabel = getString(R.string.notification_button_detail);
                    btnDisconnectionLabel = getString(R.string.notification_button_disconnection);
                    btnKnowLabel = getString(R.string.notification_button_know);
                    DialogInterface.OnClickListener btnDetail = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Intent intent = new Intent(
                                    MainActivity.this,
                                    FlowEstimateActivity.class);
                            // Sort type 2 is passed to FlowEstimateActivity for this detail view;
                            // case 5 passes 0.
                            intent.putExtra(
                                    "FLOW_SORT_TYPE",
                                    2);
                            startActivity(intent);
                        }
                    };

                    DialogInterface.OnClickListener btnDetail2 = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            try {
                                MobileDataHelper.setMobileDataEnabled(MainActivity.this, false);
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    };

                    isDisconnectedWhenExceed = prefs
                            .readFunctionSwitch("PROTECT_AUTO_DISCONNECT");
                    if (isDisconnectedWhenExceed) {
                        UiHelper.showAlertDialog(this, title, message,
                                btnDetailLabel, btnDetail, btnDisconnectionLabel,
                                btnDetail2, btnKnowLabel, null);
                    } else {
                        UiHelper.showYesNoAlertDialog(this, title, message,
                                btnDetailLabel, btnKnowLabel, btnDetail,
                                null);
                    }
                    break;
                // Action 2: an empty middle label with a null listener leaves only confirm and
                // cancel, where confirm opens the package screen.
                case 2:
                    message = getString(R.string.notification_inter);
                    UiHelper.showAlertDialog(this, title, message,
                            getString(R.string.notification_button_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    openBoltonActivity();
                                }
                            }, "", null, getString(R.string.notification_button_canel),
                            null);
                    break;
                case 5:
                    // Action 5: the app label from the intent is put before a fixed message, and
                    // the package extra is captured for the three buttons.
                    message = intent
                            .getStringExtra("intent_name_notification_action_prompt_app")
                            + getString(R.string.notification_app_dialog_message);
                    final String pkg = intent.getStringExtra("intent_name_notification_action_prompt_app_package");
                    UiHelper.showAlertDialog(this, title, message,
                            getString(R.string.notification_button_appmanager),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    ToolsUtils.showInstalledAppDetails(
                                            MainActivity.this,
                                            pkg);
                                }
                            },
                            getString(R.string.notification_button_appuninstall),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    try {
                                        // Failures to open the uninstall screen are swallowed.
                                        ToolsUtils.showDeleteAppUI(MainActivity.this, pkg);
                                    } catch (Exception e) {
                                        // ignore
                                    }
                                }
                            }, getString(R.string.notification_button_appsetting),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent = new Intent(
                                            MainActivity.this,
                                            FlowEstimateActivity.class);
                                    intent.putExtra(
                                            "FLOW_SORT_TYPE",
                                            0);
                                    startActivity(intent);
                                }
                            });
                    break;
                // Action 6: the bind screen opens only when no user is bound, with FROM set to 1.
                case 6:
                    if (!MappManager.isUserBind(MainActivity.this)) {
                        showBindActivity(1);
                    }
                    break;
                case 7:
                    // Action 7: the remaining amount (0 if missing) fills the format placeholder
                    // in the month-end message, and the button opens FindActivity.
                    float residue = intent.getFloatExtra("intent_name_notification_action_prompt_residue_value", 0f);
                    message = String.format(getString(R.string.notification_end_of_month_dialog_message), residue);
                    DialogInterface.OnClickListener onYesClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(MainActivity.this, FindActivity.class));
                        }
                    };
                    UiHelper.showYesNoAlertDialog(MainActivity.this,
                            title, message, getString(R.string.notification_button_look),
                            getString(R.string.notification_button_know),
                            onYesClickListener, null);
                    break;
                // Action 8: the product is read from the intent as a Serializable and passed
                // straight to the order dialog.
                case 8:
                	ProductSpec productInfo = (ProductSpec) intent.getSerializableExtra(
                			"intent_name_notification_action_prompt_autoorder_product");
                	new BoltonOrderDialog(this, productInfo, 0, null).showDialogOrderBoltonPackage();
                	break;
            }
        }
    }

    /**
     * 强行调转到某个页面
     */
    public void onSelectMenuItemChange(final String fragmentTag) {
        // Goes through the menu, like selectStartPage, so the menu highlight and the page stay in
        // step.
        slidingMenu.onSelectMenuItemChange(FragmentNavigator
                .getFragmentPositionInMenu(fragmentTag));
    }

    /**
     * Reuses a fragment already registered under the tag, otherwise asks FragmentNavigator for a
     * new one.
     */
    public void switchPageFragment(final String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = FragmentNavigator.mainFragmentFactory(this, tag);
        }
        // The home page receives the one-shot values; after this call firstShow is false for good,
        // and checkPending is false whichever branch ran.
        if (HOME_PAGE_TAG.equals(tag)) {
            ((HomePageFragment) fragment).flagOnceAgain(firstShow);
            firstShow = false;
            ((HomePageFragment) fragment).setPendingCheck(checkPending);
            checkPending = false;
        }
        else if (true == checkPending) {
        	checkPending = false;
        	// On any other page a pending check runs directly through MappManager instead of being
        	// passed to a fragment.
        	MappManager.getInstance().checkData(this, null);
        }
        ft.replace(android.R.id.content, fragment, tag);
        // The tag becomes the back stack entry name; getCurrentFragmentTag depends on this, and
        // each switch adds one entry.
        ft.addToBackStack(tag);
        ft.commit();
        // The event is reported after the commit is queued.
        reportMenuEvent(tag);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is stored first so the fragments chosen next can use it at once.
        trafficBinder = (NetTrafficService.TrafficBinder) service;
        if (!selectStartPage(getIntent())) {
            switchPageFragment(HOME_PAGE_TAG);
        }
        // The launch intent's notification is handled only now, after the first page is in place.
        handleNotification(getIntent());
        // Runs on each connection, so refreshes start only once a binder exists.
        receiveBreadcast();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the binder stops refreshCurrentFragment until the next connection.
        trafficBinder = null;
    }

	/**
	 * Only the stored status "1" starts the service with the float-window action; any other value,
	 * including null, does nothing.
	 */
	private void ensureFloatService() {
		String status = prefs.readUserDropzoneStatus();
		if ("1".equals(status)) {
			Intent netService = new Intent(this, NetTrafficService.class);
			netService.setAction("action_float_window_change");
			startService(netService);
		}
	}
	
	/**
	 * Looks up the fragment by tag and gives it the current binder through notifyBinderChange.
	 */
	private void refreshCurrentFragment(String currentFragmentTag) {
        if(trafficBinder != null) {
        	// 在onServiceConnect之前不做刷新
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(currentFragmentTag);
            notifyBinderChange(fragment);
        }
    }

    private void notifyBinderChange(Fragment fragment) {
        // Fragments that don't implement BinderChangeListener are skipped; instanceof is already
        // false for null.
        if(fragment != null && fragment instanceof BinderChangeListener)
            ((BinderChangeListener)fragment).onBinderChange(trafficBinder);
    }

    @Override
    public void onBackPressed() {
        // A MessageFragment on top may consume the press; otherwise the menu state and whether
        // home is current pick one of four actions.
        if(!dispatchBackPressed()) {
            boolean isRoot = getCurrentFragmentTag().equals(HOME_PAGE_TAG);
            boolean isMenuShowing = slidingMenu.isMenuShowing();
            // Example: menu open on the settings page selects home in the menu, then closes the
            // menu 100 ms later.
            if (isMenuShowing && !isRoot) {
                slidingMenu.selectMenuByTag(HOME_PAGE_TAG);
                slidingMenu.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slidingMenu.showContent();
                    }
                }, 100);
            } else if (isMenuShowing && isRoot) {
                slidingMenu.showContent();
            } else if (!isMenuShowing && !isRoot) {
                slidingMenu.showMenu();
            } else if (!isMenuShowing && isRoot) {
                handleExit();
            }
        }
    }

    public String getCurrentFragmentTag() {
        FragmentManager fm = getSupportFragmentManager();
        // The count minus one indexes the top entry; with an empty stack n is -1 and the result is
        // "", which never equals the home tag.
        int n = fm.getBackStackEntryCount() - 1;
        return n >= 0 ? fm.getBackStackEntryAt(n).getName() : "";
    }

    public void toggleMenu() {
        if (slidingMenu != null)
            slidingMenu.toggle();
    }

    /**
     * Two presses within 3 seconds exit: the first only arms the flag and shows a toast, the
     * second uploads data with code 0 and finishes.
     */
    private void handleExit() {
        if (exitArmed) {
            PickDataUploader.getInstance(this).sendPickData2Server(0);
            finish();
        } else {
            exitArmed = true;
            Toast.makeText(this, getString(R.string.app_exit),
                    Toast.LENGTH_SHORT).show();
            exitHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }
    
    /**
     * The current SIM index selects the IMSI; a failure anywhere, such as an index outside imsis,
     * skips every later step in the chain.
     */
    private void syncOnResume() {
        try {
        	int simId = prefs.getCurrentSim();
	        String imsi = SimInfoHolder.getInstance(this).imsis[simId];
        	// Unregistered SIMs register first; registered ones refresh their config instead.
        	if (true != prefs.isSimLogin(imsi)) {
	            registerSim();
	        }
        	else {
	        	MappManager.getInstance().updateConfig();
	        }
	        MappManager.getInstance().checkUpdate(this);
	        updateSmsTemplates();
            PickDataUploader.getInstance(this).sendPickData2Server(9);
	        MappManager.getInstance().syncUserState(this);	
	        AdManager.getInstance(this).loadData();
        }
        catch (Exception e) {
            Logger2.printThrowable(e);
        }  
    }

    /**
     * 弹出登陆界面
     */
    public void showBindActivity(int code) {
        Intent intent;
        if (AppPreferences.
                getInstance(this).readFunctionSwitch("SERVICE_CODE")) {
            intent = new Intent(this, BindServicePasswordActivity.class);
        } else {
            intent = new Intent(this, BindActivity.class);
        }
        intent.putExtra("FROM", code);
        startActivity(intent);
    }
    
    /**
     * Sends the MDN when one is stored; otherwise the operator and province codes let the server
     * place the SIM.
     */
    private void registerSim() {
        try {
        	int simId = prefs.getCurrentSim();
	        String imsi = SimInfoHolder.getInstance(this).imsis[simId];
	        String mdn = prefs.getUserMDN(imsi);
	        String operatorCode = prefs.readSimOperatorCode(imsi);
	        String provinceCode = prefs.readSimProvinceCode(imsi);
	        String imei = simInfo.lastImsi;
	        
	        RegisterRequest request = new RegisterRequest();
	        request.setImsi(imsi);
	        HashMap<String, String> params = new HashMap<String, String>(); 
			if (!TextUtils.isEmpty(mdn)) {
				params.put("mdn", mdn);
			}
			else {
				params.put("operators", operatorCode);
				params.put("province", provinceCode);
			}
			params.put("channelid", MappManager.channelId);
			// A failed package lookup throws into the outer catch, so no request is sent.
			PackageInfo pak = getPackageManager().getPackageInfo(getPackageName(), 0);
			params.put("version", String.valueOf(pak.versionCode));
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
	            		// Only error code 0 counts as success; the cast assumes the server answers
	            		// a RegisterRequest with a RegisterResponse.
	            		if (0L == response.getErrorCode()) {
	            			RegisterResponse registerResponse = (RegisterResponse) response;
	            			String uid = registerResponse.getUid();
	            			// The uid is saved under the SIM index and the login flag under the
	            			// IMSI; on the next resume syncOnResume takes the config-update path.
	            			prefs.saveAppUserId(simId, uid);
	            			prefs.setSimLogin(imsi, true);
	                        
	            			HashMap<String, String> config = registerResponse.getParams();
	            			// An empty config map leaves the current config as it is.
	            			if (config.size() > 0) {
	            				MappManager.getInstance().updateConfig(null, config);
	            			}
	            			else {
	            				Logger2.debug(LOG_TAG, "no new config");
	            			}
	            		}
	            		else {
	            			Logger2.debug(LOG_TAG, "network ---> register error");
	            		}
	            	}
	            	catch (Exception e) {
	                    Logger2.printThrowable(e);
	                }  
	            }
	        });
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }  
    }

    /**
     * Asks for templates newer than the stored version date, falling back to a fixed earliest date
     * when none is stored.
     */
    private void updateSmsTemplates() {
        try {
            SmsTemplateDatabase smsTemplate = SmsTemplateDatabase.getInstance(this);
            String versionDate = smsTemplate.getVersion();
            if(null == versionDate || 0 == versionDate.length()) {
                versionDate = "1970-01-01 00:00:00";
            }
            SmsTemplateRequest request = new SmsTemplateRequest();
            // The request version is fixed at "200" and does not depend on the package version
            // code.
            request.setVersion("200");
            request.setVersionDate(versionDate);
            int simId = prefs.getCurrentSim();
            String imsi = SimInfoHolder.getInstance(this).imsis[simId];
            String province = prefs.readSimProvinceCode(imsi);
            String operatorCode = prefs.readSimOperatorCode(imsi);
            String operatorName = ToolsUtils.getOperatorsNameByCode(operatorCode);
            request.setSimImsi(simInfo.imsis[simId]);
            request.setSimMdn(simInfo.mdns[simId]);
            request.setOperators(operatorName);
            // The province code is turned into a name, stored in the holder's slot for this SIM
            // and sent as the province.
            simInfo.simOperators[simId] = ToolsUtils.getProvinceNameByCode(province);
            request.setProvince(simInfo.simOperators[simId]);
            request.setBand(0);

            MappManager.getInstance().callMapp(request, new TaskListener() {

                @Override
                public void after(BaseResponse response) {
                    // A null response is ignored, and so is any non-zero error code; the stored
                    // templates then stay as they are.
                    if(response != null) {
                        try {
                            SmsTemplateResponse getSmsTemplateResponse = (SmsTemplateResponse) response;
                            if(0L == getSmsTemplateResponse
                                    .getErrorCode()) {
                                String areaId = String
                                        .valueOf(getSmsTemplateResponse.getAreaId());
                                String band = String.valueOf(getSmsTemplateResponse.getBand());
                                String versionDate = getSmsTemplateResponse
                                        .getVersionDate();
                                List<SmsTemplateRule> templateList = getSmsTemplateResponse
                                        .getTemplateSeqList();
                                // The response's area, band and version date are stored along with
                                // the template list, so the next request starts from this version
                                // date.
                                smsTemplate.updateTemplates(areaId, band,
                                        versionDate, templateList);
                            }
                        } catch (Exception e) {
                            Logger2.printThrowable(e);
                        }
                    }
                }

                @Override
                public void before() {

                }
            });
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
    }

    
	/**
     * 以下为收到新短信更新时的广播接收
     */
    public final void receiveBreadcast() {
        // Only the SHOW_NOTIFICATION_UPDATEUI action is handled; a connectivity broadcast matches
        // the filter but fails the action check and does nothing.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                int updateMode = intent.getIntExtra(
                        "SMS_UPDATEUI_MODE", 0);
                if ("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI".equals(action)) {
                    // Mode -1 reports a failed SMS check: within 3 days of the stored day count
                    // the operator is shown as busy, after that as failed. Example: current day
                    // 12, stored 10 gives 2, so busy.
                    if (updateMode == -1) { 
                        String infoString;
                        int dayAccount = prefs
                                .readCurrentDayAccount(prefs.getCurrentSim());
                        int currentDay = ToolsUtils
                                .getCurrentDay();
                        if (currentDay - dayAccount <= 3) {
                            infoString = getString(R.string.sms_checker_state_operator_busy);
                        } else {
                            infoString = getString(R.string.sms_checker_state_failed);
                        }

                        UiHelper
                                .showToast(getApplicationContext(), infoString);
                    } else if (updateMode == 1) {
                        String currentFragmentTag = getCurrentFragmentTag();
                        MainActivity.this.refreshCurrentFragment(currentFragmentTag);
                    }
                    // a push message is stored before this broadcast (no mode): update the unread badge
                    slidingMenu.setMessageCount(getNumUnReadMessage());
                }

            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered with the activity context, so onDestroy must unregister it.
        registerReceiver(updateReceiver, intentFilter);
    }
    
    public MainSlidingMenu getmMenu() {
        return slidingMenu;
    }
    
    /**
	 * @Description: 得到未读消息数目
	 */
	public int getNumUnReadMessage(){
		// Counts messages whose status is 0; an empty list gives 0.
		List<PushSettings> list = DBUtils.getPushMessage(this);
		int unReadtotalMessage = 0;
		for(int i=0;i<list.size();i++){
			PushSettings msg = list.get(i);
			if (msg.status == 0) unReadtotalMessage ++;
		}
		return unReadtotalMessage;
	}

    // ////////////////首页背景加载相关
    private void requestHomePage() {
        // The stored page name is sent as the id.
        String id = getLocalPageName();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        int simId = AppPreferences.getInstance(this).getCurrentSim();
	    String simImsi = SimInfoHolder.getInstance(this).imsis[simId];
        WallpaperRequest request = new WallpaperRequest();
        request.setId(id);
        request.setChannelId(MappManager.channelId);
        request.setHeightpx(mDisplayMetrics.heightPixels);
        request.setWidthpx(mDisplayMetrics.widthPixels);
        request.setImsi(simImsi);
        request.setOs(0);
        // The type is set only when FLOW_ERASER is on; otherwise it is left unset.
        if (true == prefs.
                readFunctionSwitch("FLOW_ERASER")) {
            request.setType(1);
        } // type 默认不传; 开启流量擦除时为 1
        PackageInfo pack;
        // 200 is kept as the version if the package lookup fails.
        int versionCode = 200;
        try {
            pack = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionCode = pack.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
        }
        request.setVersion(versionCode);
        MappManager.getInstance().callMapp(request, new TaskListener() {
            @Override
            public void after(BaseResponse response) {
                // Only a non-null response with error code 0 starts downloads; each runs on its
                // own thread.
                if (response != null
                        && response.getErrorCode() == 0L) {
                    try {
                        startDownLoadHomePageFromServer(((WallpaperResponse) response)
                                .getUrl());
                        if (true == prefs.
                                readFunctionSwitch("FLOW_ERASER")) {
                            Map<Integer, String> list = ((WallpaperResponse) response)
                                    .getList();
                            // Key 1 of the returned map holds the eraser picture address, and it
                            // is fetched only while FLOW_ERASER is on.
                            if (list != null && list.containsKey(1)) { // type1
                                String picUrl = list.get(1);
                                startDownLoadPicFromServer(picUrl);
                            }
                        }
                    } catch (Exception e) {
                        Logger2.printThrowable(e);
                    }
                }
            }

            @Override
            public void before() {
            }
        });
    }

    /**
     * Runs on a new thread so the network read stays off the main thread; on failure the stored
     * name and old file are left untouched.
     */
    public void startDownLoadHomePageFromServer(final String url) {

        new Thread() {
            public void run() {
                try {
                    String picId = downloadFile(url);
                    if (picId != null) {
                        String localName = getLocalPageName();
                        deleteFile(localName); // 删除旧的文件
                        // The new file's name becomes the stored page name, which the next
                        // requestHomePage sends as its id.
                        prefs.putLoadPageName(picId);
                    }
                } catch (Exception e) {
                    Logger2.printThrowable(e);
                }
            }
        }.start();
    }

    /**
     * Same flow as the home page download, but tracked under the eraser picture name.
     */
    public void startDownLoadPicFromServer(final String url) {
        new Thread() {
            public void run() {
                try {
                    // As in the home page download, the old file is deleted and the name replaced
                    // only when a new file was saved; a file saved under the old name is kept.
                    String picId = downloadFile(url);
                    if (picId != null) {
                        String localName = prefs.getEraserPicName();
                        if (!picId.equals(localName))
                            deleteFile(localName); // 删除旧的文件
                        prefs.putEraserPicName(picId);
                    }
                } catch (Exception e) {
                    Logger2.printThrowable(e);
                }
            }
        }.start();
    }

    private String getLocalPageName() {
        return prefs.getLoadPageName();
    }

    /**
     * Saves the URL's target as a private file named after the text after the last '/'; e.g.
     * "x/y/pic.png" gives "pic.png". Returns that name only if the whole stream was copied, and
     * null for an empty URL or any error.
     */
    private String downloadFile(String url) {
        String picId = null;
        if (!TextUtils.isEmpty(url)) {
            String id = url.substring(url.lastIndexOf("/") + 1);
            java.io.FileOutputStream fout = null;
            java.io.InputStream inputStream = null;
            try {
                URL connectUrl = new URL(url);
                inputStream = connectUrl.openStream();
                // MODE_PRIVATE replaces any existing file of the same name.
                fout = openFileOutput(id, MODE_PRIVATE);
                int data = inputStream.read();
                while (data != -1) {
                    fout.write(data);
                    data = inputStream.read();
                    fout.flush();
                }
                picId = id;
            } catch (Exception e) {
                Logger2.printThrowable(e);
            } finally {
                // Both streams are closed whether or not the copy worked; errors while closing are
                // only logged.
                try {
                    if (inputStream != null)
                        inputStream.close();
                    if (fout != null)
                        fout.close();
                } catch (Exception e) {
                    Logger2.printThrowable(e);
                }
            }
        }
        return picId;
    }
    
    private void reportMenuEvent(String tag) {
        // Only these five tags are reported; any other page switch sends no event.
        if (HOME_PAGE_TAG.equals(tag)) {
        	UmengStats
                    .onEnvent(this, "event_menu_home");
        } else if ("BoltonFragment".equals(tag)) {
        	UmengStats
                    .onEnvent(this, "event_menu_bolton");
        } else if ("MessageFragment".equals(tag)) {
        	UmengStats
                    .onEnvent(this, "event_menu_message");
        } else if ("SettingFragment".equals(tag)) {
        	UmengStats
        	.onEnvent(this, "event_menu_set");
        } else if ("AboutFragment".equals(tag)) {
        	UmengStats
                    .onEnvent(this, "event_menu_about");
        }
    }

    /**
     * The install date is written only while none is stored, so the install event is logged once
     * per data lifetime.
     */
    private void recordFirstInstall() {
        String timeString = prefs.readTimeFirstInstallDate();
        if(TextUtils.isEmpty(timeString)) {
            prefs.saveTimeFirstInstall(ToolsUtils.getCurrentTime());
            logInstallEvent(getString(R.string.event_log_sjb_installed));
        }
    }

    private void openBoltonActivity() {
        startActivity(new Intent(this, BoltonActivity.class));
    }

    private void logInstallEvent(String action) {
        LogManager logManager = new LogManager(this);
        // The install event is logged with type 1 and no extra data.
        logManager.logEvent(1,
                action, null);
    }

    /**
     * Only a MessageFragment on top can consume the back press; anything else returns false and
     * lets onBackPressed decide.
     */
    private boolean dispatchBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(getCurrentFragmentTag());
        if(fragment != null && fragment instanceof MessageFragment)
            return ((MessageFragment)fragment).onBackPressed();
        return false;
    }
}
