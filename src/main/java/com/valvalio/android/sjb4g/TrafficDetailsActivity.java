/*
 * Shows a three-tab traffic details screen whose pages live in a LazyViewPager and whose tabs are
 * gated by a user-binding check read from MappManager. onCreate binds NetTrafficService, and only
 * onServiceConnected creates and attaches the TabPagerAdapter, so no pages exist before the
 * connection. Tab taps and page swipes both end in onClick: a swipe calls performClick on the
 * matching tab, which calls selectTab if the user is bound or opens a binding screen if not.
 * selectTab slides the indicator from the old index to the new one, and the highlight color is
 * applied when that animation ends. refreshTabs re-reads the binding state on create and resume
 * and makes the adapter recount its pages.
 */
package com.valvalio.android.sjb4g;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;
import com.valvalio.android.sjb4g.ui.LazyViewPager;
import com.valvalio.android.sjb4g.ui.UiHelper;

import unnamed.AppPreferences;
import unnamed.MappManager;

/**
 * '流量详情查询'Activity
 *
 */
public class TrafficDetailsActivity extends FragmentActivity implements
        ServiceConnection, View.OnClickListener {

    private TextView leftTab, centerTab, rightTab;
    private ImageView indicatorImage; // 指示条
    private LazyViewPager viewPager;
    private int indicatorWidth; // 滑动条宽度
    /**
     * Static, so it is shared by every instance of this activity; onCreate resets it to 0 and
     * selectTab compares against it.
     */
    public static int currentTabIndex = 0; // 当前选择项索引
    /**
     * Null until onServiceConnected assigns it.
     */
    public NetTrafficService.TrafficBinder binder;
    private TabPagerAdapter pagerAdapter;
    private int defaultTextColor; // tab默认文字颜色
    private int highlightColor = Color.WHITE; // tab高亮文字颜色
    /**
     * Written only by refreshTabs; onClick and TabPagerAdapter.getCount read it.
     */
    private boolean isUserBound = false; // 用户是否已绑定
    private AppPreferences configManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // Reset because the static field can still hold the tab index left by an earlier instance
        // of this activity.
        currentTabIndex = 0;
        configManager = AppPreferences.getInstance(this);
        defaultTextColor = getResources().getColor(R.color.conmmd_black);
        // Binding completes asynchronously, so the ViewPager has no adapter until
        // onServiceConnected runs.
        bindService(new Intent(this, NetTrafficService.class), this,
                Context.BIND_AUTO_CREATE); // 绑定流量服务
        initTitleBar(); // 初始化标题
        bindViews(); // 绑定视图
        // Swipes are turned into tab clicks, so a swipe passes the same binding check as a tap.
        viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        leftTab.performClick();
                        break;
                    case 1:
                        centerTab.performClick();
                        break;
                    case 2:
                        rightTab.performClick();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

        });
        leftTab.setOnClickListener(this);
        centerTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);

        // Delayed by 50 ms so layout has run and leftTab reports a real width; until this runs
        // indicatorWidth is 0 and any indicator animation would not move.
        indicatorImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 初始化指示条宽度
                indicatorWidth = leftTab.getWidth();
                ViewGroup.LayoutParams lp = indicatorImage.getLayoutParams();
                lp.width = indicatorWidth;
                lp.height = leftTab.getHeight();
                indicatorImage.setLayoutParams(lp);

            }
        }, 50);
        // Runs before the service connects, so only the tab colors change here; pagerAdapter is
        // still null.
        refreshTabs();
    }

    @Override
    protected void onResume() {
        // With the switch off the tab strip is hidden, and getCount also returns 1, leaving only
        // the month page.
        if (true != configManager.readFunctionSwitch("ADVANCED_FLOW_DETAIL")) {
            findViewById(R.id.linearlayout).setVisibility(View.GONE);
        }
        // Re-reads the binding state, so returning from the screen opened by gotoBindPage unlocks
        // the tabs.
        refreshTabs();
        super.onResume();
    }

    /** 刷新tab */
    private void refreshTabs() {
        isUserBound = MappManager.isUserBind(this);
        // Unbound users see the center and right tabs in the package-name color; the left tab
        // keeps its color.
        if (!isUserBound) {
            // 未绑定处理
            centerTab.setTextColor(getResources().getColor(
                    R.color.color_font_package_name));
            rightTab.setTextColor(getResources().getColor(
                    R.color.color_font_package_name));
        } else {
            centerTab.setTextColor(defaultTextColor);
            rightTab.setTextColor(defaultTextColor);
        }
        // notifyDataSetChanged makes the ViewPager call getCount again, so the page count switches
        // between 1 and 3 as the binding state changes.
        if (pagerAdapter != null)
            pagerAdapter.notifyDataSetChanged();
    }

    private void selectTab(int index) {
        // Equal indexes stop here, which also ends the loop setCurrentItem starts: onPageSelected
        // calls performClick, which calls selectTab with the index already stored.
        if (currentTabIndex != index) {
            TextView currentTextView = getTabView(currentTabIndex);
            currentTextView.setTextColor(defaultTextColor);// 恢复默认字体颜色
            // Runs before currentTabIndex is updated, because animateIndicator uses the old index
            // as the start position.
            animateIndicator(index); // 选中指示条动画
            // Must be stored before setCurrentItem so the onPageSelected callback it triggers sees
            // an equal index.
            currentTabIndex = index;// 更新索引
            viewPager.setCurrentItem(currentTabIndex);
        }
    }

    private void animateIndicator(final int index) {
        // Moves from the old index times the width to the new index times the width, with no
        // vertical change; with width 120, going from tab 0 to tab 2 slides from x 0 to x 240.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.ABSOLUTE, currentTabIndex * indicatorWidth,
                Animation.ABSOLUTE, currentTabIndex * indicatorWidth
                        + (index - currentTabIndex) * indicatorWidth,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(200);
        // Keeps the indicator drawn at the end position after the animation, because the view's
        // layout position never changes and the next animation starts from the computed old
        // offset.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // All three tabs are reset first so only the tab at the captured index ends up
                // highlighted.
                resetTabColors();
                TextView choice = getTabView(index);
                choice.setTextColor(highlightColor);
            }
        });
        indicatorImage.startAnimation(animation);
    }

    /** 重置tab颜色 */
    private void resetTabColors() {
        leftTab.setTextColor(defaultTextColor);
        centerTab.setTextColor(defaultTextColor);
        rightTab.setTextColor(defaultTextColor);
    }

    /** 获取索引对应的视图 */
    private TextView getTabView(int index) {
        TextView t;
        switch (index) {
            case 0:
                t = leftTab;
                break;
            case 1:
                t = centerTab;
                break;
            case 2:
                t = rightTab;
                break;
            default:
                // Any index outside 0 to 2 falls back to the left tab.
                t = leftTab;
                break;
        }
        return t;
    }

    /** 绑定控件 */
    private void bindViews() {
        leftTab = (TextView) findViewById(R.id.textview_left);
        centerTab = (TextView) findViewById(R.id.textview_center);
        rightTab = (TextView) findViewById(R.id.textview_right);
        indicatorImage = (ImageView) findViewById(R.id.imageview_action);
        viewPager = (LazyViewPager) findViewById(R.id.viewpager);
    }

    /** 初始化标题 */
    private void initTitleBar() {
        // This activity is passed as the click listener, which is how the title's back button
        // reaches onClick.
        UiHelper.commondTitleBarConfiguration(this,
                getString(R.string.flow_detail_name),
                R.drawable.button_back_selector, 0, this, this);
        findViewById(R.id.iv_line).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Each tab id checks isUserBound; ids not listed are ignored.
        switch (v.getId()) {
            case R.id.textview_left:
                if (isUserBound) {
                    selectTab(0);
                } else {
                    gotoBindPage();
                }
                break;
            case R.id.textview_center:
                if (isUserBound) {
                    selectTab(1);
                } else {
                    gotoBindPage();
                }
                break;
            case R.id.textview_right:
                if (isUserBound) {
                    selectTab(2);
                } else {
                    gotoBindPage();
                }
                break;
            case R.id.commond_imagebutton_title_leftbutton:
                finish();
                break;
        }
    }

    private void gotoBindPage() {
        Intent intent = null;
        // The SERVICE_CODE switch decides which binding screen opens.
        if (AppPreferences.getInstance(this).readFunctionSwitch("SERVICE_CODE")) {
            // 带服务密码
            intent = new Intent(this, BindServicePasswordActivity.class);
        } else {
            intent = new Intent(this, BindActivity.class);
        }
        startActivity(intent);
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Three slots, one per tab, all starting null.
         */
        private Fragment[] fragments;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new Fragment[3];
        }

        @Override
        public Fragment getItem(int position) {
            // The ViewPager only asks for positions below getCount, which is at most 3, so the
            // index stays within the array.
            Fragment fragment = fragments[position];
            if (fragment == null) {
                switch (position) {
                    case 0:
                        fragment = new TrafficMonthFragment();
                        break;
                    case 1:
                        fragment = new TrafficCostFragment();
                        break;
                    case 2:
                        fragment = new TrafficHistoryFragment();
                        break;
                }

            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Three pages only when the advanced switch is on and the user is bound; otherwise one
            // page, the month view.
            return configManager.readFunctionSwitch("ADVANCED_FLOW_DETAIL")&&isUserBound ? 3 : 1;
        }
    }

    @Override
    public void onServiceConnected(ComponentName cn, IBinder arg1) {
        // The service's binder is cast to TrafficBinder; another binder type would throw here.
        binder = (NetTrafficService.TrafficBinder) arg1;
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // isUserBound was already set by refreshTabs in onCreate, so getCount reports the right
        // page count at first attach.
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate.
        unbindService(this);
        super.onDestroy();
    }

}
