/*
 * Drives the home screen for the selected SIM: a water-bottle view of the share of the monthly
 * package left, beating used and unused figures, and a pull-to-refresh traffic check. Package data
 * comes from the traffic service binder and is copied into a map keyed by package type; the type-0
 * entry becomes the current package that the title, numbers and water level all read. A check runs
 * checkData off the main thread, then reports through the handler twice: once with checkData's
 * return status, and once with the listener's final result. Sliding-menu, scroll and pull
 * callbacks pause the water animation while something moves and restore it afterwards.
 */
package com.valvalio.android.sjb4g;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficRecord.AppTraffic;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficRecord.PackageUsage;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;
import com.valvalio.android.sjb4g.nettraffic.SmsCheckManager.CheckListener;
import com.valvalio.android.sjb4g.ui.FlowWaterSurfaceView;
import com.valvalio.android.sjb4g.ui.FlowWaterSurfaceView.WaterStateListener;
import com.valvalio.android.sjb4g.ui.LoadingLayoutInterface;
import com.valvalio.android.sjb4g.ui.NumberBeatTextView;
import com.valvalio.android.sjb4g.ui.PullToRefreshBase;
import com.valvalio.android.sjb4g.ui.PullToRefreshBase.Mode;
import com.valvalio.android.sjb4g.ui.PullToRefreshBase.OnPullEventListener;
import com.valvalio.android.sjb4g.ui.PullToRefreshBase.OnRefreshEndScrollListener;
import com.valvalio.android.sjb4g.ui.PullToRefreshBase.OnRefreshListener;
import com.valvalio.android.sjb4g.ui.PullToRefreshBase.State;
import com.valvalio.android.sjb4g.ui.PullToRefreshScrollView;
import com.valvalio.android.sjb4g.ui.UiHelper;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.SlidingMenu.OnCloseListener;
import com.slidingmenu.lib.SlidingMenu.OnClosedListener;
import com.slidingmenu.lib.SlidingMenu.OnOpenListener;
import com.slidingmenu.lib.SlidingMenu.OnOpenedListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppPreferences;
import unnamed.GprsPreference;
import unnamed.Logger2;
import unnamed.MappManager;
import unnamed.SimInfoHolder;
import unnamed.ToolsUtils;
import unnamed.UmengStats;

/**
 * The fragment is its own listener for clicks, binder changes, pull-to-refresh events and
 * sliding-menu open/close events, so each callback below changes shared fields such as
 * currentPackage, trafficBinder and the guide views.
 */
public class HomePageFragment extends Fragment implements OnClickListener,
        BinderChangeListener, OnRefreshListener<ScrollView>,
        OnPullEventListener<ScrollView>, OnRefreshEndScrollListener,OnCloseListener,OnClosedListener,OnOpenListener,OnOpenedListener{
    public static final String PAGE_NAME = "HomePageFragment";
    private View rootView;

    private RelativeLayout leftButtonLayout;

    private ImageButton rightButton;
    private LinearLayout findButton;

    private View tipsView;

    private ImageView usedTipsImage;

    private PullToRefreshScrollView pullRefreshView;
    private RelativeLayout usedLayout;
    private RelativeLayout unusedTitleLayout;
    /**
     * Bridge to the traffic service; it may be null until onBinderChange supplies one, and
     * loadPackages, updateWaterLevel and updateTextTips return early while it is null.
     */
    private NetTrafficService.TrafficBinder trafficBinder;

    private FlowWaterSurfaceView waterView;

    private NumberBeatTextView usedText;

    private NumberBeatTextView unusedText;

    /**
     * Copy of the package whose type key is 0 in packageMap; it stays null when the current SIM
     * has no such package, and every reader then falls back to zero traffic.
     */
    private PackageUsage currentPackage;

    /**
     * Holds the copies made by loadPackages for the current SIM only, keyed by package type, so a
     * later usage with the same type replaces an earlier one.
     */
    private Map<Integer, PackageUsage> packageMap = new HashMap<Integer, PackageUsage>();
    // 是否需要检测流量
    private boolean checkPending = false;
    // 是否需要动画
    private boolean animateOnCreate = false;

    private SlidingMenu slidingMenu;

    /**
     * These values are message what codes for the handler, not a stored state: 0 reports
     * checkData's status, 1 refreshes the numbers, and 2 reports the listener's final result.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_CHECKING = 1;
    private static final int STATE_DONE = 2;

    /**
     * Both limits are 300 seconds, so bound and unbound users currently wait the same time between
     * checks in requestCheck.
     */
    private static final long CHECK_INTERVAL_SECONDS = 5 * 60;
    private static final long PULL_INTERVAL_SECONDS = 5 * 60;

    private AppPreferences prefs;

    private ImageView animImage;

    private ImageView messageMark;

    private RelativeLayout pullGuideLayout;

    private ImageView pullGuideIcon;

    private TextView pullGuideText;

    /**
     * Counter-clockwise spin (360 to 0 degrees) about the icon's centre, 500 ms per turn and
     * repeating forever; it is started on a successful check and cleared when the result arrives.
     */
    private RotateAnimation loadingAnimation;



    private ImageButton eraserButton;

    /**
     * Read by updateWaterLevel on the next resume or binder change: when true and the SIM has been
     * updated before, the intro animation plays instead of setting the level directly.
     */
    public void flagOnceAgain(boolean animate){
        this.animateOnCreate = animate;
    }

    /**
     * Consumed by runPendingCheck during onResume, which clears it before deciding whether the
     * check is allowed, so a pending request is tried at most once.
     */
    public void setPendingCheck(boolean pending) {
        checkPending = pending;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        prefs = AppPreferences.getInstance(getActivity());

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_homepage, null);
        // rootView must be assigned before initViews, because initTopBar looks its views up
        // through rootView rather than through the parameter.
        rootView = view;
        initViews(view);
        return rootView;
    }

    /**
     * Binds every view, then wires listeners; the water view starts invisible and initWaterState
     * makes it visible, while onBinderChange may run before any binder exists and then only does
     * nothing.
     */
    private void initViews(View view) {
        initTopBar();

        waterView = (FlowWaterSurfaceView) view.findViewById(R.id.surfaceview_bottle);
        waterView.setVisibility(View.INVISIBLE);
        usedTipsImage = (ImageView) view.findViewById(R.id.imageview_tips_used);
        usedText = (NumberBeatTextView) view.findViewById(R.id.textview_use);
        unusedText = (NumberBeatTextView) view.findViewById(R.id.textview_unused);
        pullRefreshView = (PullToRefreshScrollView) view.findViewById(R.id.pullview_refresh);
        usedLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_used);
        unusedTitleLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_unusedtitle);
        animImage = (ImageView) view.findViewById(R.id.imageview_image);
        tipsView = view.findViewById(R.id.textview_tips);

        initPullRefresh();

        waterView.setOnClickListener(this);
        view.findViewById(R.id.relativelayout_used).setOnClickListener(this);
        view.findViewById(R.id.relativelayout_unusedtitle).setOnClickListener(this);

        view.findViewById(R.id.iv_line).setVisibility(View.INVISIBLE);

        // 根据自定义字体Typeface设置NumberBeatTextView字体
        Typeface typeFace = MappManager.getInstance().fontLowvetica;
        if (typeFace != null) {
            usedText.setTypeface(typeFace);
            unusedText.setTypeface(typeFace);
        }

        // 初始化引导下拉动画
        pullGuideLayout = (RelativeLayout) view.findViewById(R.id.guide_pull_down);
        pullGuideIcon = (ImageView)view.findViewById(R.id.iv_guide_down_icon);
        pullGuideText = (TextView)view.findViewById(R.id.tv_guide);
        // Built once here and reused by showCheckState, so starting it again restarts the same
        // animation object.
        loadingAnimation = new RotateAnimation(360,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setDuration(500);
        loadingAnimation.setFillAfter(true);

        initWaterState();

        // 获取与Service的桥接
        onBinderChange(((MainActivity)getActivity()).trafficBinder);

        // The sliding menu is owned by the activity; registering all four listeners lets the water
        // animation pause while the menu moves and restore once it settles.
        slidingMenu = ((MainActivity) getActivity()).getmMenu();
        slidingMenu.setOnOpenedListener(this);
        slidingMenu.setOnOpenListener(this);
        slidingMenu.setOnClosedListener(this);
        slidingMenu.setOnCloseListener(this);
        pullRefreshView.setOnPullEventListener(this);

        pullRefreshView.setRefreshEndScrollListener(this);
    }

    /**
     * Only finds the title-bar views and makes this fragment their click handler; the actions
     * themselves live in handleClick.
     */
    private void initTopBar() {
        messageMark = (ImageView) rootView.findViewById(R.id.iv_message_mark);
        // left button
        leftButtonLayout = (RelativeLayout) rootView.findViewById(R.id.left_button);

        rightButton = (ImageButton) rootView.findViewById(R.id.commond_imagebutton_title_Rightbutton);
        findButton = (LinearLayout) rootView.findViewById(R.id.commond_find_button);
        eraserButton=(ImageButton) rootView.findViewById(R.id.ibt_enter_eraser);

        findButton.setOnClickListener(this);
        leftButtonLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
    }
    /**
     * Pull starts only from the top; the labels come from resources and the last-updated label
     * from the correction time string, which updateWaterLevel later refreshes.
     */
    private void initPullRefresh() {
        // 设置下拉刷新模式
        pullRefreshView.setMode(Mode.PULL_FROM_START);

        Resources res = getResources();
        // 设置下拉刷新标签
        LoadingLayoutInterface load = pullRefreshView.getLoadingLayoutProxy();
        load.setPullLabel(res.getString(R.string.homepage_refresh_pull));
        load.setRefreshingLabel(res.getString(R.string.homepage_refresh_refreshing));
        load.setReleaseLabel(res.getString(R.string.homepage_refresh_release));

        // 设置监听器
        pullRefreshView.setOnRefreshListener(this);
        // 设置上次更新时间
        String label = MappManager.getInstance()
                .getCorrectionTimeString(getActivity());
        load.setLastUpdatedLabel(label);

    }

    /**
     * Order matters: loadPackages must run before updateTitle and updateWaterLevel because both
     * read currentPackage, and requestCheck(false) runs last so only a pending update flag can
     * start a check on resume.
     */
    @Override
    public void onResume() {
        Log.e(PAGE_NAME, "onResume");
        if (waterView != null) {
            waterView.resume();
        }
        loadPackages();
        updateTitle();
        updateProtectIcon();
        openSmsParseResultIfNeeded();
        updateWaterLevel();
        runPendingCheck();
        UmengStats.onResume(getActivity());
        UmengStats.onPageStart(PAGE_NAME);
        updateMessageMark();
        updateTextTips();

        // With byPull false no pull toast is shown and a check starts only if
        // MappManager.updateCheckPending is set, although the missing-SIM toast can still appear
        // here.
        requestCheck(false);
        super.onResume();
    }

    private void updateTitle() {
        String name = resolveTitle();
        TextView titleName = (TextView) rootView
                .findViewById(R.id.commond_textview_title_name);
        titleName.setText(name);
    }

    /**
     * Starts from the default title, takes the package name when one is loaded, and is overwritten
     * by the alternate title whenever the SMS_CALIBRATE switch is off, so the package name only
     * shows while that switch is on.
     */
    private String resolveTitle() {
        String name = getString(R.string.homepage_name);
        if (currentPackage != null) {
            name = currentPackage.name;
        }
        boolean smsCalibrateOn=AppPreferences.getInstance(getActivity()).readFunctionSwitch(
                "SMS_CALIBRATE");

        if(!smsCalibrateOn){
            name = getString(R.string.homepage_name_tj);
        }


        // Only SIM ids 0 and 1 get a card suffix; any other id keeps the bare name, and nothing is
        // appended when hasSimCard is false.
        if (MappManager.hasSimCard) {
            int simid = prefs.getCurrentSim();
            switch (simid) {
                case 0:
                    name += getString(R.string.homepage_name_card1_title);
                    break;
                case 1:
                    name += getString(R.string.homepage_name_card2_title);
                    break;
            }
        }
        return name;
    }

    /**
     * A score of 75 shows the high-protection icon and 74 shows the low one; the score is read
     * fresh on every resume.
     */
    private void updateProtectIcon() {
        int score = prefs.getScore();
        if (score >= 75) {
            rightButton.setImageResource(R.drawable.button_bg_protect_high);
        } else {
            rightButton.setImageResource(R.drawable.button_bg_protect_low);
        }
    }

    /**
     * The dot is shown for any non-zero unread count; the count is also pushed to the sliding menu
     * whenever the activity is present, including a count of zero.
     */
    private void updateMessageMark(){
        MainActivity activity = (MainActivity) getActivity();
        if(activity != null && activity.getNumUnReadMessage() != 0){
            messageMark.setVisibility(View.VISIBLE);
        }else{
            messageMark.setVisibility(View.INVISIBLE);
        }
        if(activity != null){
            activity.getmMenu().setMessageCount(activity.getNumUnReadMessage());
        }

    }

    /**
     * A non-zero receiver mode means an SMS parse result is waiting, so its mode and value are
     * passed as extras to the result screen; NEW_TASK is set on the intent, which the activity
     * context would not otherwise need.
     */
    private void openSmsParseResultIfNeeded() {
        Context context = getActivity();
        int updateMode = GprsPreference.getInstance(context)
                .getGprsReceiverSetMode();
        long value = GprsPreference.getInstance(context).getGprsReceiverSetValue();
        if (updateMode != 0) {
            Intent intentt = new Intent(context, SmsParseResultActivity.class);
            intentt.putExtra("SMS_UPDATEUI_MODE", updateMode);
            intentt.putExtra("SMS_UPDATEUI_VALUE", value);
            intentt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentt);
        }
    }

    /**
     * Stops the water animation when the fragment leaves the screen; onResume resumes it.
     */
    @Override
    public void onStop() {
        Log.e(PAGE_NAME, "onStop");
        waterView.stop();
        super.onStop();
    }

    /**
     * 加载当前卡上的套餐数据
     **/
    private void loadPackages() {
        // Without a binder the previous map and currentPackage are kept unchanged, because the
        // clear below is skipped.
        if (trafficBinder == null) {
            return;
        }
        packageMap.clear();
        int currentSimID = prefs.getCurrentSim();
        List<PackageUsage> usages = trafficBinder.getAllPackageUsedData();
        for (int i = 0; i < usages.size(); i++) {
            PackageUsage usage = usages.get(i);
            // Only usages of the selected SIM are copied; copying keeps the service's objects
            // untouched when the display name is set below.
            if (usage.simId == currentSimID) {
                PackageUsage copyUsage = new PackageUsage();
                copyUsage.type = usage.type;
                copyUsage.month_used = usage.month_used;
                copyUsage.month_amound = usage.month_amound;
                copyUsage.simId = usage.simId;
                // The short names are used when hasSimCard is true and the full names otherwise;
                // any type other than free-time or local gets the basic package name.
                if(copyUsage.type==PackageUsage.TYPE_BASECOMMOND){
                    copyUsage.name = MappManager.hasSimCard ? getString(R.string.short_basic_package_name)
                            : getString(R.string.basic_package_name);
                }else if(PackageUsage.TYPE_FREE == copyUsage.type){
                    copyUsage.name = MappManager.hasSimCard ? getString(R.string.short_freetime_package_name)
                            : getString(R.string.freetime_package_name);
                }else if (PackageUsage.TYPE_LOCAL == copyUsage.type) {
                    copyUsage.name = MappManager.hasSimCard ? getString(R.string.short_local_package_name)
                            : getString(R.string.local_package_name);
                }else{
                    copyUsage.name = MappManager.hasSimCard ? getString(R.string.short_basic_package_name)
                            : getString(R.string.basic_package_name);
                }

                Logger2.debug(
                        PAGE_NAME,
                        String.format(
                                "load: name=%s, type=%d, simId=%d, total=%d, used=%d",
                                copyUsage.name, copyUsage.type, copyUsage.simId,
                                copyUsage.month_amound, copyUsage.month_used));
                packageMap.put(copyUsage.type, copyUsage);
            }

        }
        // Returns null when no usage with type key 0 was copied, which leaves the title at its
        // default and the traffic values at zero.
        currentPackage = packageMap.get(0);
    }

    /**
     * Chooses between the intro animation and a direct update, then syncs the pull guide and the
     * last-updated label; lastUpdateTime 0 is treated as "never corrected".
     */
    private void updateWaterLevel() {
        if (trafficBinder == null) {
            return;
        }
        int currentSimID = prefs.getCurrentSim();
        long lastUpdateTime = GprsPreference.getInstance(getActivity())
                .getGPRS_UPDATE_TIME(String.valueOf(currentSimID));
        // The animation needs both the flag and a previous update; a first-time SIM (time 0)
        // always takes the direct path.
        if (animateOnCreate&&0 < lastUpdateTime) {
            startCreateAnimation();
        } else {
            // Dividing by 1048576 (2^20) scales the stored counts, so 52428800 becomes 50.0; these
            // locals only feed the water ratio, since updateNumbers recomputes its own.
            float used = currentPackage != null ? currentPackage.month_used
                    / 1048576.0F : 0;
            float total = currentPackage != null ? currentPackage.month_amound
                    / 1048576.0F : 0;
            updateNumbers();
            // With no recorded update the bottle is shown as uncorrected and no water level is
            // set.
            if (0 == lastUpdateTime) {
                waterView.correct(false);
            } else {
                waterView.correct(true);
                // The fraction left: total 100 and used 25 give (100 - 25) / 100 = 0.75; a zero
                // total gives 0 to avoid dividing by zero.
                float water=total != 0 ? (total - used) / total : 0;
                waterView.setWaterPer(water);
            }
        }

        // Once a pull has been done the guide stays hidden; until then it is forced back to the
        // pull-down text.
        if(prefs.hasShownPullguide()){
            pullGuideLayout.setVisibility(View.GONE);
        }else{
            // The text comparison keeps an already-showing pull guide from being reset; when it
            // holds another text, such as the refreshing state, it is switched back and the
            // spinning icon is stopped.
            if(true
                    != pullGuideText.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.homepage_guide_pull_down))){
                pullGuideText.setText(R.string.homepage_guide_pull_down);
                pullGuideIcon.setImageResource(R.drawable.guide_down);
                pullGuideIcon.clearAnimation();
                pullGuideLayout.setVisibility(View.VISIBLE);
            }
        }

        // Refreshes the header's last-updated label, since a check may have changed the correction
        // time after initPullRefresh set it.
        String time = MappManager.getInstance().getCorrectionTimeString(getActivity());
        pullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(time);
    }

    /**
     * Unused traffic is clamped at 0 before display. The eraser button is shown only when the
     * FLOW_ERASER switch is on and total - used ≤ -0.1.
     */
    private void updateNumbers (){
        float used = currentPackage != null ? currentPackage.month_used
                / 1048576.0F : 0;
        float total = currentPackage != null ? currentPackage.month_amound
                / 1048576.0F : 0;
        float unused = total - used;
        if (0 > unused) {
            unused = 0;
        }
        usedText.beatNumber(ToolsUtils.getFloatFormate(used, 1));
        unusedText.beatNumber(ToolsUtils.getFloatFormate(unused, 1));

        boolean FLOW_ERASER_isOn = prefs.readFunctionSwitch("FLOW_ERASER");
        // The unclamped difference decides, since unused itself is never negative after the clamp.
        if(FLOW_ERASER_isOn)
            if (total - used <= -0.1) {
                eraserButton.setVisibility(View.VISIBLE);
            } else {
                eraserButton.setVisibility(View.INVISIBLE);
            }
        else
        {
            eraserButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called once from initViews and presumably again by the activity when the service connects,
     * so each call reloads packages and redraws the level for the new binder, which may be null.
     */
    @Override
    public void onBinderChange(NetTrafficService.TrafficBinder binder) {
        trafficBinder = binder;
        loadPackages();
        updateWaterLevel();
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    /**
     * Dispatches on the clicked view's id; ids not listed fall through to the default and do
     * nothing.
     */
    private void handleClick(View v) {
        switch (v.getId()) {
            case R.id.commond_imagebutton_title_Rightbutton:
                startActivity(new Intent(getActivity(),
                        ProtectActivity.class));
                UmengStats.onEnvent(getActivity(), "event_clickProtectTraffic");
                break;
            case R.id.left_button:
                ((MainActivity) getActivity()).toggleMenu();
                break;
            case R.id.surfaceview_bottle:// 进入流量详情
                UmengStats.onEnvent(getActivity(), "event_onClickFlowDetail");
                openTrafficDetails();
                // The bottle tip is dismissed only on its first click: the preference is saved,
                // the tip hidden, and updateTextTips may then show the used-traffic tip it had
                // been holding back.
                if (waterView.showTips()) {
                    prefs.saveBottleTips();
                    waterView.setShowTips(false);
                    tipsView.setVisibility(View.GONE);
                    updateTextTips();
                }

                break;
            case R.id.commond_find_button:
                startActivity(new Intent(getActivity(),
                        FindActivity.class));
                UmengStats.onEnvent(getActivity(), "event_menu_find");
                break;
            case R.id.relativelayout_used:
                UmengStats.onEnvent(getActivity(), "event_home_flow_sort");
                openFlowSort(false);
                // Opening the sort screen also dismisses the used-traffic tip for good by saving
                // the preference.
                if(usedTipsImage.getVisibility() == View.VISIBLE){
                    prefs.saveTextTips();
                    usedTipsImage.setVisibility(View.GONE);
                }

                break;
            case R.id.relativelayout_unusedtitle:
                UmengStats.onEnvent(getActivity(), "event_home_bolton_flow");
                MainActivity activity = (MainActivity) getActivity();

                activity.startActivity(new Intent(getActivity(), BoltonActivity.class));
                break;
            // Opens the eraser screen by tag through the navigator; the button is only visible
            // when updateNumbers finds usage over the package.
            case R.id.ibt_enter_eraser:
                FragmentNavigator.startFragmentOrActivityByTag(getActivity(),
                        "com.valvalio.android.sjb4g.MainActivity", "EraserTrafficFragment");
                break;
            default:
                break;
        }
    }

    private void openTrafficDetails() {
        Intent intent = new Intent(getActivity(),
                TrafficDetailsActivity.class);
        startActivity(intent);
    }

    /**
     * Extra FLOW_SORT_TYPE is 1 for the alarm path and 0 otherwise; every call in this file passes
     * false.
     */
    private void openFlowSort(boolean isFromAlarm) {
        Intent intent = new Intent(getActivity(),
                FlowEstimateActivity.class);
        if (isFromAlarm) {
            intent.putExtra("FLOW_SORT_TYPE", 1);
        } else {
            intent.putExtra("FLOW_SORT_TYPE", 0);
        }
        startActivity(intent);
    }

    /**
     * Runs at most once per setPendingCheck(true), and only when the FREE_SMS_CHECK switch is on
     * or the user is bound.
     */
    private void runPendingCheck() {
        if (true == checkPending) {
            checkPending = false;

            boolean isAllowed=false;
            boolean freeSmsCheckIsOn = prefs.readFunctionSwitch(
                    "FREE_SMS_CHECK");
            if(true == freeSmsCheckIsOn){
                isAllowed=true;
            }
            if(true == MappManager.isUserBind(getActivity())){
               isAllowed=true;
            }

            if(true == isAllowed ){
                // Unlike requestCheck, this call runs on the caller's thread, which here is
                // onResume; its status is still routed through the handler so it is reported the
                // same way.
                int status = MappManager.getInstance().checkData(
                    getActivity(), checkListener);
                Message msg = handler.obtainMessage();
                msg.arg1 = status;
                msg.what = STATE_IDLE;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * The bottle tip takes precedence: while it is pending the used-traffic tip is not considered,
     * and otherwise updateTextTips decides.
     */
    private void initWaterState() {
        waterView.setVisibility(View.VISIBLE);
        if (prefs.readBottleTips()) {
            waterView.setShowTips(true);
            tipsView.setVisibility(View.VISIBLE);
        } else {
            updateTextTips();
        }
    }

    /**
     * Returns early with no binder, while the bottle tip is pending, or once the text tip was
     * dismissed; otherwise it shows the used tip when any app's mobile traffic on the current SIM
     * exceeds 100.
     */
    private void updateTextTips(){
        if(trafficBinder == null){
            return ;
        }
        if(prefs.readBottleTips()){
            return;
        }
        if(!prefs.readTextTips()){
            return;
        }
        List<AppTraffic> list = trafficBinder.getAppTraffics();
        int currentSimId = prefs.getCurrentSim();
        int length = list.size();
        for(int i=0;i<length;i++){
            AppTraffic traffic = list.get(i);
            // The flow arrays are indexed by SIM id, so an app with up 60 and down 50 (110) on the
            // selected SIM is enough to show the tip.
            if(traffic.mobileRecord.up_flow[currentSimId]+traffic.mobileRecord.down_flow[currentSimId]>100){
                usedTipsImage.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onPause() {
        Log.e(PAGE_NAME, "onPause");
        UmengStats.onPause(getActivity());
        UmengStats.onPageEnd(PAGE_NAME);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.e(PAGE_NAME, "onDestroy");
        super.onDestroy();
    }


    // -------------------------刷新代码--------------------------------------
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // requestCheck(true) either starts a check or completes the refresh itself with a toast,
        // so the pull indicator never waits on a check that never starts.
        requestCheck(true);
        // The first pull marks the guide as seen; the guide is hidden only if it still shows the
        // pull-down text, so a refreshing spinner set by showCheckState stays visible.
        if(!prefs.hasShownPullguide()){
            prefs.setHasShownPullguide(true);
            if(true == pullGuideText.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.homepage_guide_pull_down))){
                pullGuideLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Gates a traffic check on the current SIM. Only toasts, and ends a pull refresh, when the SIM
     * slot has no IMSI. Bound users and unbound users each need more than five minutes (300 s) since the last
     * update time. A check is also allowed by the FREE_SMS_CHECK switch. It only starts when
     * pulled or when MappManager.updateCheckPending is set. Called from onResume with byPull
     * false, so resume never shows the pull toasts.
     */
    private void requestCheck(boolean byPull) {
        boolean canCheck = false;
        int simId = prefs.getCurrentSim();
        String message = "";
        // A SIM slot with an empty or null IMSI skips every check and goes straight to the
        // insert-SIM toast below.
        if (true != TextUtils.isEmpty(SimInfoHolder.getInstance(getActivity().getApplicationContext()).imsis[simId])) {
            long lastTime = 0;
            // A NumberFormatException while reading the stored time leaves lastTime at 0, which
            // makes the interval huge and allows the check.
            try {
                lastTime = GprsPreference.getInstance(getActivity())
                        .getGPRS_UPDATE_TIME(String.valueOf(simId));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            long currentTime = System.currentTimeMillis();
            // Milliseconds become whole seconds: a last update 299000 ms ago gives 299 and is
            // refused, while 301000 ms gives 301 and passes the 300-second limit.
            long interval = (currentTime - lastTime) / 1000;

            if(true == MappManager.isUserBind(getActivity())){
            	if(interval > CHECK_INTERVAL_SECONDS){
            		canCheck = true;
            	}
            }else{
            	if(interval > PULL_INTERVAL_SECONDS){
            		canCheck = true;
            	}
            }
            boolean freeSmsCheckIsOn = prefs.readFunctionSwitch(
                    "FREE_SMS_CHECK");
            boolean isCheckAllowed = false;
            if(true == freeSmsCheckIsOn ){
                isCheckAllowed = true;
            }
            if(true == MappManager.isUserBind(getActivity()))
            {
                isCheckAllowed = true;
            }

            // The statistics event is logged whenever the check is due and allowed, even when no
            // check is started because neither a pull nor a pending update asked for one.
            if(true == isCheckAllowed)
            {
                if(canCheck) {
                    UmengStats.onEnvent(getActivity(),
                            "event_clickCorrectionSms");
                }
                if (true == canCheck && (byPull || MappManager.updateCheckPending)) {
                    // checkData runs on a new thread; its status is sent to the handler, which
                    // shows it and completes the pull refresh on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int status = MappManager.getInstance().checkData(
                                    getActivity(), checkListener);
                            Message msg = handler.obtainMessage();
                            msg.arg1 = status;
                            msg.what = STATE_IDLE;
                            handler.sendMessage(msg);
                        }
                    }).start();
                }
            } else {
                // A not-allowed pull is reported and completed here and returns, so the
                // too-frequently message below cannot also appear.
                if(byPull) {
                    message = getString(R.string.homepage_refresh_notallowed);
                    UiHelper.showToast(getActivity(), message);
                    pullRefreshView.onRefreshComplete();
                    return;
                }
            }


            // Reached when the check is allowed but not yet due; the pull indicator is completed
            // here because no check will post a message.
            if (!canCheck && byPull) {
                message = getString(R.string.homepage_refresh_too_frequently);
                UiHelper.showToast(getActivity(), message);
                pullRefreshView.onRefreshComplete();
            }
            return;
        }else{
            // Builds the prompt from the slot status when hasSimCard is true and from an empty
            // string otherwise; the pull refresh is completed only when this call came from a
            // pull.
            String mess=MappManager.hasSimCard?String.format("在卡槽%d中", SimInfoHolder.getInstance(getActivity()).simStatus[simId]):"";
            message=String.format("请%s插入sim卡", mess);
            UiHelper.showToast(getActivity(), message);
            if (byPull) {
                pullRefreshView.onRefreshComplete();
            }
        }
    }

    /**
     * Created without a Looper, so it posts to the thread that constructs the fragment, which
     * keeps every view update in handleMessage on that thread even when checkData ran elsewhere.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // checkData's status arrives here; the pull refresh is always completed at this
                // point, whatever the status.
                case STATE_IDLE:
                    showCheckState(msg.arg1);
                    pullRefreshView.onRefreshComplete();
                    break;
                // Sent with what 1 by the water view when the intro animation ends, so the numbers
                // beat only after the bottle has filled.
                case STATE_CHECKING:
                    updateNumbers();
                    break;
                case STATE_DONE:
                    showCheckResult(msg.arg1);
                    break;
            }
        };
    };

    /**
     * The final result is delivered on whatever thread the check job uses; it is forwarded as what
     * 2 so showCheckResult runs on the handler's thread.
     */
    CheckListener checkListener = new CheckListener() {

        @Override
        public void onCheckJobFinished(int result) {
            Message msg = handler.obtainMessage();
            msg.arg1 = result;
            msg.what = STATE_DONE;
            handler.sendMessage(msg);
        }

    };

    /**
     * used and total are captured before the animations start, so the water refreshes to the level
     * that was current when the intro began.
     */
    public void startCreateAnimation() {
        final float used = currentPackage != null ? currentPackage.month_used
                / 1048576.0F : 0;
        final float total = currentPackage != null ? currentPackage.month_amound
                / 1048576.0F : 0;
        // The intro runs in two stages: a 1000 ms fade of the placeholder image, then, when it
        // ends, the real layouts slide and fade in while the water fills.
        AlphaAnimation al = createFadeAnimation(1000);
        al.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The layouts were hidden before the fade started and are made visible only here,
                // just before their own entry animations begin.
                animImage.setVisibility(View.GONE);
                usedLayout.setVisibility(View.VISIBLE);
                unusedTitleLayout.setVisibility(View.VISIBLE);
                // Each layout gets its own set because one Animation instance should not drive two
                // views; fillAfter keeps them at their final position and full opacity.
                AnimationSet set = new AnimationSet(false);
                set.addAnimation(createFadeAnimation(500));
                set.addAnimation(createSlideAnimation());
                set.setFillAfter(true);
                set.setDuration(1000);
                usedLayout.startAnimation(set);
                AnimationSet set1 = new AnimationSet(false);
                set1.addAnimation(createFadeAnimation(500));
                set1.addAnimation(createSlideAnimation());
                set1.setFillAfter(true);
                set1.setDuration(1000);
                unusedTitleLayout.startAnimation(set1);

                waterView.setVisibility(View.VISIBLE);
                // The listener chains the water animation to the number update through the
                // handler's what 1 message.
                waterView.setWaterStateListener(new WaterStateListener() {

                    @Override
                    public void onWaterAnimationEnd() {
                        handler.sendEmptyMessage(1);
                    }
                });
                waterView.correct(true);
                // Animates to the fraction left, e.g. 30 of 120 used gives 0.75; a zero total
                // gives 0.
                waterView.refreshWater(total != 0 ? (total - used) / total : 0);
            }
        });
        // Everything but the placeholder is hidden first so the fade-in shows only the image.
        usedLayout.setVisibility(View.INVISIBLE);
        unusedTitleLayout.setVisibility(View.INVISIBLE);
        waterView.setVisibility(View.INVISIBLE);
        animImage.setVisibility(View.VISIBLE);
        animImage.startAnimation(al);
    }

    /**
     * Fades from fully transparent to opaque and holds the final alpha after finishing.
     */
    private AlphaAnimation createFadeAnimation(long duration) {
        AlphaAnimation al = new AlphaAnimation(0, 1);
        al.setDuration(duration);
        al.setFillAfter(true);
        return al;
    }

    /**
     * Starts one parent height below the view's own position (RELATIVE_TO_PARENT 1.0) and slides
     * up to its place with no horizontal movement, over 500 ms.
     */
    private TranslateAnimation createSlideAnimation() {
        TranslateAnimation tr = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_PARENT, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        tr.setDuration(500);
        tr.setFillAfter(true);
        return tr;
    }

    /**
     * Reports checkData's immediate status; it returns when the fragment is detached, and statuses
     * other than the three listed produce no toast.
     */
    private void showCheckState(int result) {
        if (getActivity() == null) {
            return;
        }
        String message = "";
        switch (result) {
            case CheckListener.RESULT_NO_DATA:
                message = getString(R.string.sms_checker_state_result_inv);
                UiHelper.showToast(getActivity(), message);
                break;
            case CheckListener.RESULT_BUSY:
                message = getString(R.string.sms_checker_state_busy);
                UiHelper.showToast(getActivity(), message);
                break;
            // On success the guide switches to the refreshing text with the spinning icon, unless
            // it already shows that text, so the animation is not restarted.
            case CheckListener.RESULT_SUCCESS:
                if(true != pullGuideText.getText().toString()
                        .equalsIgnoreCase(getActivity().getString(R.string.homepage_refresh_refreshing))){
                    pullGuideText.setText(R.string.homepage_refresh_refreshing);
                    pullGuideIcon.setImageResource(R.drawable.guide_checking);
                    pullGuideLayout.setVisibility(View.VISIBLE);
                    pullGuideIcon.startAnimation(loadingAnimation);
                }
                break;
        }
    }

    /**
     * Reports the listener's final result; the spinner and guide are reset first so a later
     * pull-down guide starts from its idle look.
     */
    private void showCheckResult(int result) {
        if (getActivity() == null) {
            return;
        }
        // Resets the guide only while it is visible; updateWaterLevel shows it again on a later
        // resume when the guide has not been seen yet.
        if(pullGuideLayout.getVisibility() == View.VISIBLE){
            pullGuideIcon.clearAnimation();
            pullGuideLayout.setVisibility(View.GONE);
            pullGuideText.setText(R.string.homepage_refresh_pull);
            pullGuideIcon.setImageResource(R.drawable.guide_down);
        }
        String message = "";
        // The bound-user messages apply only when a pending update also triggered the check;
        // otherwise the unbound texts are used.
        boolean isUserBind = MappManager.isUserBind(getActivity()) && MappManager.updateCheckPending;
        switch (result) {
            case CheckListener.RESULT_SUCCESS:
                if(isUserBind){
                    int simId = prefs.getCurrentSim();
                    String imsi = SimInfoHolder.getInstance(getActivity()).imsis[simId];
                    String provider_code = prefs.readSimOperatorCode(imsi);
                    String location_code = prefs.readSimProvinceCode(imsi);
                    String location = ToolsUtils.getProvinceNameByCode(location_code);
                    String provider = ToolsUtils.getOperatorsNameByCode(provider_code);
                    provider = provider.replace("中国","");

                    // The provider and province codes are concatenated and compared as one string;
                    // a match picks the alternate success message, and any other pair fills the
                    // location and operator into the standard one.
                    String graceful = "10086079";
                    String key = provider_code+location_code;
					if(graceful.equals(key)){
						message = getActivity().getString(R.string.sms_checker_state_success_graceful);
					}else{
						String success = getActivity().getString(R.string.sms_checker_state_success);
						message = String.format(success,location,provider);
					}
					UiHelper.showOperatorToastView(getActivity(), message, provider_code);
                }
                break;
            case CheckListener.RESULT_ABNORMAL_STOP:
                if(isUserBind){
                    message = getActivity().getString(R.string.sms_checker_state_server_out);
                }else{
                    message = getActivity().getString(R.string.sms_checker_state_failed);
                }
                UiHelper.showToast(getActivity(), message);
                break;
            case CheckListener.RESULT_NO_DATA:
            	if(isUserBind){
            		message = getActivity().getString(R.string.sms_checker_state_net_error);
            	}else{
                    // The message is set only when the stored day value is within 3 of today, e.g.
                    // day 10 against 8 gives 2 and picks the operator-busy text.
                    int days = prefs.readCurrentDayAccount(prefs.getCurrentSim());
                    int currentDay = ToolsUtils.getCurrentDay();
            		if( (currentDay - days) <= 3){
						message = getActivity().getString(R.string.sms_checker_state_operator_busy); 
					}
            	}
				UiHelper.showToast(getActivity(), message);
                break;
            case CheckListener.RESULT_SEND_FAILED:
            case CheckListener.RESULT_ERROR:
                if(isUserBind){
                    message = getActivity().getString(R.string.sms_checker_state_net_error);
                }else{
                    message = getActivity().getString(R.string.sms_checker_state_send_failed);
                }
                UiHelper.showToast(getActivity(), message);
                break;
        }
    }

    /**
     * Opening and closing the menu pause the water animation while it slides; onClosed and
     * onOpened restore it once the menu settles.
     */
    @Override
    public void onClose() {
        waterView.pause();
    }

    @Override
    public void onClosed() {
        waterView.restore();
    }

    @Override
    public void onOpen() {
        waterView.pause();
    }

    @Override
    public void onOpened() {
        waterView.restore();
    }

    /**
     * Scroll callbacks follow the same rule: pause while scrolling and restore when scrolling
     * finishes after a refresh.
     */
    @Override
    public void onScrollFinish() {
        waterView.restore();
    }

    @Override
    public void onScroll() {
        waterView.pause();
    }

    /**
     * Pulling pauses the water animation, while RESET and REFRESHING restore it; any other state
     * leaves it unchanged.
     */
    @Override
    public void onPullEvent(PullToRefreshBase<ScrollView> refreshView,
                            State state, Mode direction) {
        switch(state){
            case RESET:
                Log.e(PAGE_NAME, "RESET");
                waterView.restore();
                break;
            case PULL_TO_REFRESH:
                Log.e(PAGE_NAME, "PULL_TO_REFRESH");
                waterView.pause();
                break;
            case REFRESHING:
                Log.e(PAGE_NAME, "REFRESHING");
                waterView.restore();
                break;

        }
    }

}
