/*
 * Shows data add-on packages as a paged carousel, where each page carries a horizontal row of
 * purchasable products. Once a traffic binder is present, refresh reads this month's total and
 * used traffic for the current SIM. It then builds a ProductPackage2Request from SIM preferences
 * and passes it to SimDataCache, whose callback posts the result through a Handler that draws the
 * pages and indicator dots or shows the empty view. In main mode the binder and sliding menu come
 * from MainActivity, and menu touch mode follows the selected page. In recommend mode only the
 * first package is kept and the back button finishes the activity. Tapping a product opens
 * BoltonDetailActivity with that product.
 */
package com.valvalio.android.sjb4g;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;
import com.valvalio.android.sjb4g.ui.BoltonHorizontalScrollView;
import com.valvalio.android.sjb4g.ui.JazzyViewPager;
import com.valvalio.android.sjb4g.ui.OutlineContainer;
import com.valvalio.android.sjb4g.ui.UiHelper;

import java.util.List;
import java.util.regex.Pattern;

import unnamed.AppPreferences;
import unnamed.Logger2;
import unnamed.MappManager;
import unnamed.ProductPackage2Item;
import unnamed.ProductPackage2Request;
import unnamed.ProductSpec;
import unnamed.SimDataCache;
import unnamed.SimInfoHolder;
import unnamed.ToolsUtils;
import unnamed.UmengStats;

/**
 * Implementing BinderChangeListener lets the host hand over a new binder; onBinderChange only
 * stores it, so nothing reloads until refresh is called again.
 */
public class BoltonFragment extends Fragment implements OnClickListener,
        BinderChangeListener {

    public static final String FRAGMENT_NAME = "BoltonFragment";
    
    /**
     * Request code used when opening the product detail screen; onActivityResult only forwards to
     * the superclass, so detail results are not acted on here.
     */
    public static final int REQUEST_DETAIL = 1000;

    /**
     * Modes for setType: TYPE_MAIN ties the fragment to MainActivity and its sliding menu, while
     * TYPE_RECOMMEND shows a single package with a back button.
     */
    public static final int TYPE_MAIN = 0;
    public static final int TYPE_RECOMMEND = 1;
    public static final String EXTRA_FROM_TYPE = "FROM_TYPE";

    private static final String LOG_TAG = "Bolt_On_Home_Activity_tag";
    /**
     * Source of the current SIM index and of the per-IMSI MDN, operator and province codes; it is
     * set in init, so it is null until onCreate has run.
     */
    private AppPreferences simInfo;

    private JazzyViewPager viewPager;
    /**
     * Index of the selected page, read by updateTouchMode and by product clicks to find the
     * package a tapped cell belongs to; reset to 0 whenever new packages are shown.
     */
    private int pagerIndex = 0;
    private LinearLayout indicatorLayout;
    /**
     * Last non-null list delivered by the cache, or null before the first one; it feeds the pages
     * and decides whether a tap on the frame retries loading.
     */
    private List<ProductPackage2Item> productPackages;
    /**
     * Byte counts for this month, clamped to zero or more by loadTrafficStats; the total and used
     * figures go into the product request, and the remainder fills the type 0 page text.
     */
    private long totalAmount = 0L;
    private long useAmount = 0L;
    private long remainAmount = 0L;

    /**
     * Stays null until MainActivity supplies one or onBinderChange runs; while it is null, refresh
     * does nothing.
     */
    private NetTrafficService.TrafficBinder trafficBinder;

    /**
     * Only set in main mode, from MainActivity in init, so every touch-mode change is skipped in
     * recommend mode.
     */
    private MainSlidingMenu slidingMenu;

    private View rootView;

    /**
     * Must be set through setType before onCreate, because init, onCreateView and initViews all
     * branch on it.
     */
    private int type = TYPE_MAIN; 

    /**
     * Loading overlay shown for each request and dismissed by the handler once the cache answers.
     */
    private View loadingView;

	 public void setType(int type) {
        this.type = type;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // init runs here, before any view exists, so it only fetches preferences and the sliding
        // menu.
        init();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's own layout parameters are not resolved
        // against container.
        rootView =  inflater.inflate(R.layout.fragment_bolton, null);
        
        if(type == TYPE_MAIN){
            // In main mode the host must be MainActivity, or the cast throws. The binder must be
            // read before initViews, because initViews calls refresh, which needs it.
            trafficBinder = ((MainActivity) getActivity()).trafficBinder;
        }
        
        initViews(rootView);
        
        // A tap anywhere on the frame retries loading, but only while no packages have been shown
        // (see onClick).
        rootView.findViewById(R.id.frame_bolton).setOnClickListener(this);
        
        return rootView;
    }
    
    @Override
    public void onBinderChange(NetTrafficService.TrafficBinder binder) {
        this.trafficBinder = binder;
    }
    
    /**
     * refresh data
     */
    public void refresh() {
        // Traffic stats must load before products, because requestProductInfo copies totalAmount
        // and useAmount into the request.
        if (trafficBinder != null) {
            hideEmptyView();
            loadTrafficStats();
            loadProducts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengStats.onResume(getActivity());
        UmengStats.onPageStart(FRAGMENT_NAME);
        
        // Restores the page-dependent touch mode that onPause reset to 1.
        updateTouchMode();
    }
    
    /**
     * The sliding menu gets touch mode 1 on page 0 and mode 2 on any later page. This is the same
     * rule onPageSelected applies, and it only acts in main mode when a menu was found.
     */
    private void updateTouchMode() {
        Logger2.info(LOG_TAG, "PagerIndex:" + pagerIndex);
        
        if (slidingMenu != null && type == TYPE_MAIN) {
            if (pagerIndex > 0) {
                slidingMenu.setTouchModeAbove(2);
            } else {
                slidingMenu.setTouchModeAbove(1);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengStats.onPause(getActivity());
        
        // On pause the menu goes back to mode 1 whatever page is shown; onPageEnd is reported only
        // in main mode.
        if(slidingMenu != null && type == TYPE_MAIN){
            slidingMenu.setTouchModeAbove(1);
            UmengStats.onPageEnd(FRAGMENT_NAME);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Picks the title text and left icon by mode, wires up the pager and dot row, then tries a
     * first load.
     */
    private void initViews(View main) {
        String title = "";
        int icon = 0;
        
        switch (type) {
        case TYPE_MAIN:
            title = getActivity().getString(R.string.bolton_name);
            icon = R.drawable.button_menu_selector;
            break;
        case TYPE_RECOMMEND:
            title = getActivity().getString(R.string.bolton_name_recommend);
            icon = R.drawable.button_back_selector;
            break;
        default:
            break;
        }
        
        // This fragment is passed as click listener, so the title bar's left button arrives in
        // onClick.
        UiHelper.commondTitleBarConfiguration(main, title, icon,
                0, this, this);

        indicatorLayout = (LinearLayout) rootView
                .findViewById(R.id.bolt_on_home_bottom_layout);
        viewPager = (JazzyViewPager) rootView
                .findViewById(R.id.bolt_on_home_viewpager);

        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        viewPager.setPageMargin((int) getResources().getDimension(
                R.dimen.commond_pagedview_margin_width));

        // Loads at once if a binder is already present; otherwise the pager stays empty until
        // refresh is called again.
        refresh();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // The left title button toggles the menu in main mode and closes the activity in recommend
        // mode.
        case R.id.commond_imagebutton_title_leftbutton:

            switch (type) {
            case TYPE_MAIN:
                ((MainActivity) getActivity()).toggleMenu();
                break;
            case TYPE_RECOMMEND:
                finishActivity();
                break;
            default:
                break;
            }
            break;
        case R.id.frame_bolton:
            // Retries only when nothing has loaded yet, so a tap on a filled screen never triggers
            // a new request.
            if(productPackages == null || productPackages.size() == 0) {
                refresh();
            }
            
            break;
        default:
            break;
        }
    }


    private void finishActivity() {
        getActivity().finish();
    }

    /**
     * In main mode, picks up the sliding menu from MainActivity; with no activity the menu stays
     * null, and touch-mode updates are skipped.
     */
    public void init() {
        simInfo = AppPreferences.getInstance(getActivity());

        if(type == TYPE_MAIN){
            MainActivity mMainActivity = (MainActivity) getActivity();
            if (mMainActivity != null) {
                slidingMenu = mMainActivity.getmMenu();
            }
        }
    }

    private void loadTrafficStats() {
        // simId selects the per-SIM traffic figures here and, in requestProductInfo, the entry of
        // SimInfoHolder's IMSI array.
        int simId = simInfo.getCurrentSim();
        
        // Each binder getter is called twice, once for the test and once for the value, and a
        // negative result becomes 0.
        totalAmount = trafficBinder.getTotalThisMonth(simId) < 0 ? 0 : trafficBinder.getTotalThisMonth(simId);
        
        useAmount = trafficBinder.getTrafficUsedThisMonth(simId) < 0 ? 0 : trafficBinder.getTrafficUsedThisMonth(simId);
        
        // Remaining is total minus used, floored at 0. A total of 1,073,741,824 with 536,870,912
        // used leaves 536,870,912; if used exceeds total, the result is 0 rather than negative.
        remainAmount = totalAmount - useAmount;
        remainAmount = remainAmount >= 0 ? remainAmount : 0;
    }

    /**
     * Scales remainAmount to the largest binary unit not above it and prefixes a fixed label. For
     * example, 1,572,864 lies between MB and GB, so it becomes 1.5 with unit MB, while 500 stays
     * 500 with unit B.
     */
    private String formatRemaining() {
        String resultRealUnit = "MB";
        double resultRealTemp = remainAmount * 1.0;

        // Zero takes its own branch, so it reads as 0 MB rather than 0 B.
        if (remainAmount == 0) {
            resultRealUnit = "MB";
            resultRealTemp = remainAmount * 1.0;
        } else if (remainAmount >= 1 && remainAmount < KB) {
            resultRealUnit = "B";
            resultRealTemp = (remainAmount * 1.0) / 1;
        } else if (remainAmount >= KB && remainAmount < MB) {
            resultRealUnit = "KB";
            resultRealTemp = (remainAmount * 1.0) / KB;
        } else if (remainAmount >= MB && remainAmount < GB) {
            resultRealUnit = "MB";
            resultRealTemp = (remainAmount * 1.0) / MB;
        } else if (remainAmount >= GB) {
            resultRealUnit = "GB";
            resultRealTemp = (remainAmount * 1.0) / GB;
        }

        return "您当前剩余"
                + ToolsUtils.getFloatFormate((float) resultRealTemp)
                + resultRealUnit;
    }

    /**
     * A null list leaves the current pages untouched. Otherwise the adapter is replaced, the pager
     * returns to page 0, and one indicator dot is built per package.
     */
    private void showPackages(List<ProductPackage2Item> list) {

        if (null != list) {
            productPackages = list;

            // The listener is attached after setCurrentItem(0), so pagerIndex is reset by hand to
            // match page 0.
            pagerIndex = 0;

            viewPager.setAdapter(new BoltonPagerAdapter(list));
            viewPager.setCurrentItem(0);
            viewPager.setOnPageChangeListener(new PageChangeListener());

            indicatorLayout.removeAllViews();

            for (int i = 0; i < productPackages.size(); i++) {
                ImageView imageItem = new ImageView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 0, 10, 0);
                imageItem.setLayoutParams(params);
                imageItem.setTag(Integer.valueOf(i));
                imageItem.setBackgroundResource(R.drawable.bg_selector);
                indicatorLayout.addView(imageItem);
            }

            // The first dot is highlighted to match page 0; onPageSelected later moves the
            // highlight, relying on one dot per page.
            if (indicatorLayout.getChildCount() > 0) {
                indicatorLayout
                        .getChildAt(0)
                        .setBackgroundResource(R.drawable.bg_selector_h);
            }
            
            // With zero or one package the dots are hidden; INVISIBLE keeps the row's space in the
            // layout.
            if(productPackages != null && productPackages.size() <= 1) {
            	indicatorLayout.setVisibility(View.INVISIBLE);
            }
            
           
        }
    }

    private void loadProducts() {
        requestProductInfo();
    }

    /**
     * Binary units used by formatRemaining: MB is 1,048,576 bytes and GB is 1,073,741,824 bytes.
     */
    private static final long KB = 1024;
    private static final long MB = KB * KB;
    private static final long GB = KB * MB;

    private void requestProductInfo() {
    	int simId = simInfo.getCurrentSim();
    	// imsis is indexed by the current SIM. A null entry becomes the empty string, so the MDN,
    	// operator and province lookups still receive a key.
    	String simImsiString = SimInfoHolder.getInstance(getActivity()).imsis[simId];
    	
    	if (simImsiString == null)
            simImsiString = "";
        
        String simMdnString = simInfo.getUserMDN(simImsiString);
        
        int currentVersionCode = MappManager.currentVersion;
        String versionDate = simInfo.readVersionDate2();
        String simImsi = simImsiString;
        String simMdn = simMdnString;
        String operators = simInfo.readSimOperatorCode(simImsiString);
        String province = simInfo.readSimProvinceCode(simImsiString);
        int os = 0;
        // carrierAuth is 1 when the user is bound and 0 otherwise, and os is always sent as 0.
        int carrierAuth = MappManager.isUserBind(getActivity()) == true ? 1 : 0;;
        // Snapshots the traffic fields that loadTrafficStats has just filled during refresh.
        long totalAmount1 = totalAmount;
        long useAmount1 = useAmount;
        int appVersion = currentVersionCode;
      
        // TextUtils.isEmpty is true for null, so every string setter below receives at least the
        // empty string, never null.
        if (TextUtils.isEmpty(versionDate))
            versionDate = "";
        if (TextUtils.isEmpty(simImsi))
            simImsi = "";
        if (TextUtils.isEmpty(simMdn))
            simMdn = "";
        if (TextUtils.isEmpty(operators))
            operators = "";
        if (TextUtils.isEmpty(province))
            province = "";

        
        ProductPackage2Request request = new ProductPackage2Request();
        request.setVersionDate(versionDate);
        request.setSimImsi(simImsi);
        request.setSimMdn(simMdn);
        request.setOperators(operators);
        request.setProvince(province);
        
        request.setTotalAmount(totalAmount1);
        request.setUseAmount(useAmount1);
        
        request.setAppVersion(appVersion);
        request.setOs(os);
        request.setCarrierAuth(carrierAuth);
        
        String loadingInfo = getResources().getString(R.string.bolt_loading_data);
        // The returned view is kept so the handler can dismiss this overlay when the result
        // arrives.
        loadingView = UiHelper.loadingLayoutShow(rootView, loadingInfo);
        
        // The callback only posts the result to the handler, so views are changed on the handler's
        // thread. An exception thrown while posting is logged and dropped.
        SimDataCache.getInstance(getActivity()).getProductInfo(request,
                new SimDataCache.CacheCallback() {
                    @Override
                    public void OnCacheObject(Object object) {
                        try {
                            refreshTreadView(object);
                        } catch (Exception e) {
                            Logger2.printThrowable(e);
                        }
                    }
                });
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, and each message is handled
     * on that thread.
     */
    private Handler handler = new Handler() {
    	
        public void handleMessage(Message msg) {
            // Once the fragment is detached, the whole message is ignored, including dismissing
            // the loading view.
            if (getActivity() != null) {
            	
                if (msg.obj != null) {
                    // obj must be a List of ProductPackage2Item. Any other type throws here on the
                    // handler thread, outside the callback's try block.
                    List<ProductPackage2Item> productPackageInfo = (List<ProductPackage2Item>) msg.obj;
                    
                    productPackageInfo = keepFirstPackage(productPackageInfo);

                    showPackages(productPackageInfo);
                } else {
                    // A null result only updates the empty view, which checks productPackages. If
                    // an earlier load filled it, the old pages stay and the empty icon stays
                    // hidden.
                    updateEmptyView();
                }
                
                UiHelper.loadingLayoutDismiss(loadingView);
            }
        }

        /**
         * if type is RECOMMEND, then keep first package, remove others
         */
		private List<ProductPackage2Item> keepFirstPackage(
				List<ProductPackage2Item> productPackageInfo) {
			
			// Edits the list in place: in recommend mode a list of three packages becomes a list
			// holding only the first. The list must therefore support clear and add.
			if(TYPE_RECOMMEND == type && productPackageInfo != null && productPackageInfo.size() > 0) {
				
				ProductPackage2Item itemPackage2 = productPackageInfo.get(0);
				productPackageInfo.clear();
				productPackageInfo.add(itemPackage2);
			}
			
			return productPackageInfo;
		}
    };

    /**
     * Can be called from any thread, because it only hands the object to the handler as a message.
     */
    public void refreshTreadView(Object productPackageInfo) {

    	 final Message msg = handler.obtainMessage();
         msg.obj = productPackageInfo;
         handler.sendMessage(msg);
    }

    private class PageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pageIndex) {
            // The old dot, found through pagerIndex, is cleared before pagerIndex is overwritten;
            // this needs an indicator child for every page index.
            indicatorLayout
                    .getChildAt(pagerIndex)
                    .setBackgroundResource(R.drawable.bg_selector);
            indicatorLayout.getChildAt(pageIndex).setBackgroundResource(
                    R.drawable.bg_selector_h);
            pagerIndex = pageIndex;
            
            Logger2.info(LOG_TAG, "PagerIndex:" + pagerIndex);
            
            if (slidingMenu != null && type == TYPE_MAIN) {
                if (pageIndex > 0) {
                    slidingMenu.setTouchModeAbove(2);
                }
                else {
                    slidingMenu.setTouchModeAbove(1);
                }
            }
        }
    }

    private void applyTypeface(TextView tv) {

        if (MappManager.getInstance().fontLowvetica != null) {
            tv.setTypeface(MappManager.getInstance().fontLowvetica);
        }
    }

    /**
     * Its own list only drives getCount. instantiateItem reads the fragment's productPackages, and
     * showPackages sets both to the same list.
     */
    private class BoltonPagerAdapter extends PagerAdapter {

        List<ProductPackage2Item> packages;

        public BoltonPagerAdapter(List<ProductPackage2Item> list) {
            packages = list;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // A page may be an OutlineContainer wrapped around the item view, so its first child
            // is compared with the object that instantiateItem returned.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Removes the view the pager recorded for this position through setObjectForPosition,
            // rather than using obj.
            container.removeView(viewPager.findViewFromObject(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return packages.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {

            View pagerItemView = null;

            ProductPackage2Item productPackage2Item = productPackages
                    .get(position);
            if (productPackage2Item != null) {
                pagerItemView = View.inflate(getActivity(),
                        R.layout.bolt_on_pager_item_view, null);
                
                TextView topTextView = (TextView) pagerItemView
                        .findViewById(R.id.bolt_on_pager_item_top_textview);
                TextView bottomTextView = (TextView) pagerItemView
                        .findViewById(R.id.bolt_on_pager_item_bottom_textview);

                // 套餐名称
                TextView nameTextView = (TextView) pagerItemView
                        .findViewById(R.id.bolt_on_pager_item_top_packagename_textview);
                // 套餐描述
                TextView descTextView = (TextView) pagerItemView
                        .findViewById(R.id.bolt_on_pager_item_top_packagedesc_textview);
                ImageView packageImageView = (ImageView) pagerItemView
                        .findViewById(R.id.bolt_on_pager_item_top_imageview);
                
                ImageView tagImageView = (ImageView) pagerItemView.findViewById(R.id.bolt_on_pager_item_top_tag_imageview);

                topTextView.setText(productPackage2Item.getTopTitle());
                bottomTextView.setText(productPackage2Item.getBottomTitle());
                nameTextView.setText(productPackage2Item.getPackageName());
                descTextView.setText(productPackage2Item.getPackageDesc());
                
                // Defaults kept by cases that set no tag, and by the default branch.
                int imageResId = R.drawable.bolt_on_package_type0_icon;
                int imageTagResId = R.drawable.bolt_on_right_top_tag_bg;
                
                // 套餐类型
                int type = productPackage2Item.getPackageType() % 100;

                switch (type) {
                case 0:
                    imageResId = R.drawable.bolt_on_package_type0_icon;

                    // type 0 shows the remaining traffic instead of the package description
                    descTextView.setText(formatRemaining());
                    break;
                case 1:
                    imageResId = R.drawable.bolt_on_package_type1_icon;
                    imageTagResId = R.drawable.bolt_on_right_top_package_tag_bg;
                    break;
                case 2:
                    imageResId = R.drawable.bolt_on_package_type2_icon;
                    break;
                case 3:
                    imageResId = R.drawable.bolt_on_package_type3_icon;
                    imageTagResId = R.drawable.bolt_on_right_top_package_tag_bg;
                    break;
                case 4:
                    imageResId = R.drawable.bolt_on_package_type4_icon;
                    break;
                case 5:
                    imageResId = R.drawable.bolt_on_package_type5_icon;
                    imageTagResId = R.drawable.bolt_on_right_top_package_tag_bg;
                    break;
                case 6:
                    imageResId = R.drawable.bolt_on_package_type6_icon;
                    imageTagResId = R.drawable.bolt_on_right_top_integral_bg;
                    break;
                case 7:
                    imageResId = R.drawable.bolt_on_package_type7_icon;
                    imageTagResId = R.drawable.bolt_on_right_top_package_tag_bg;
                    break;
                case 8:
                    imageResId = R.drawable.bolt_on_package_type8_icon;
                    imageTagResId = R.drawable.bolt_on_right_top_package_tag_bg;
                    break;
                case 9:
                    imageResId = R.drawable.bolt_on_package_type9_icon;
                    imageTagResId = R.drawable.bolt_on_right_top_package_tag_bg;
                    break;
                case 10:
                    imageResId = R.drawable.bolt_on_package_type9_icon;
                    imageTagResId = R.drawable.bolt_on_right_top_tag_bg;
                    break;
                case 11:
                    imageResId = R.drawable.bolt_on_package_type11_icon;
                    imageTagResId = R.drawable.bolt_on_right_top_tag_bg;
                    break;
                case 12:
                    imageResId = R.drawable.bolt_on_package_type12_icon;
                    imageTagResId = R.drawable.bolt_on_right_top_tag_bg;
                    break;
                // Unknown types fall back to the type 0 icon and default tag, but unlike case 0
                // they keep the package description.
                default:
                    imageResId = R.drawable.bolt_on_package_type0_icon;
                    break;
                }

                packageImageView.setImageResource(imageResId);
                tagImageView.setImageResource(imageTagResId);

                List<ProductSpec> productInfo2List = productPackage2Item
                        .getProductList();
                
                if (productInfo2List != null) {

                    // One listener is shared by all cells on the page; each cell identifies itself
                    // by the index stored in its tag.
                    BoltonClickListener boltOnClickListener = new BoltonClickListener();

                    BoltonHorizontalScrollView horizontalScrollView = (BoltonHorizontalScrollView) pagerItemView
                            .findViewById(R.id.bolt_on_pager_item_bottom_horizontalScrollView);
                    horizontalScrollView.setViewPager(viewPager);
                    LinearLayout horizontalLayout = (LinearLayout) pagerItemView
                            .findViewById(R.id.bolt_on_pager_item_bottom_horizontalScrollView_layout);

                    for (int j = 0; j < productInfo2List.size(); j++) {
                        View gridItemView = View.inflate(getActivity(),
                                R.layout.bolt_on_grid_item_view, null);

                        TextView sizeTextView = (TextView) gridItemView
                                .findViewById(R.id.bolt_on_grid_item_size_textview);

                        TextView priceTextView = (TextView) gridItemView
                                .findViewById(R.id.bolt_on_grid_item_price_textview);
                        
                        TextView sizeTextViewUint = (TextView) gridItemView
                                .findViewById(R.id.bolt_on_grid_item_size_textview_unit);
                        

                        ProductSpec productInfo2Item = productInfo2List.get(j);

                        applyTypeface(sizeTextView);
                        
                        if (productInfo2Item != null) {

                            // Splits a volume string such as 500MB into the number 500 and the
                            // unit MB (see parseVolume).
                            ItemData itemDataName = parseVolume(productInfo2Item
                                    .getProductVolume());
                            
                            sizeTextView.setText(itemDataName.volume + "");
                            sizeTextViewUint.setText(itemDataName.unit);
                            priceTextView
                                    .setText(productInfo2Item.getProductPrice());
                        } else {
                            sizeTextView.setText("未知");
                            priceTextView.setText("未知");
                        }

                        // Every cell is a square d pixels wide and high.
                        int d = (int) getActivity()
                                .getResources()
                                .getDimension(
                                        R.dimen.bolt_on_gird_item_bottom_height);
                        LinearLayout.LayoutParams params = null;

                        params = new LinearLayout.LayoutParams(d, d);

                        // Each cell gets a 30 px left margin, and the last one also gets 30 px on
                        // the right, so the row has equal padding at both ends.
                        if (j == (productInfo2List.size() - 1)) {
                            params.setMargins(30, 0, 30, 0);
                        } else {
                            params.setMargins(30, 0, 0, 0);
                        }

                        gridItemView.setLayoutParams(params);

                        // BoltonClickListener reads this tag as the index into the current page's
                        // product list.
                        gridItemView.setTag(Integer.valueOf(j));
                        gridItemView.setOnClickListener(boltOnClickListener);

                        horizontalLayout.addView(gridItemView);
                    }

                    ((ViewPager) container).addView(pagerItemView, 0);
                }
            }
            // Records this view for the position, so destroyItem can find it later.
            viewPager.setObjectForPosition(pagerItemView, position);

            return pagerItemView;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null means the pager saves no adapter state, and restoreState ignores whatever
         * it is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }

    /**
     * Keeps only the digits for the volume and strips digit runs for the unit. 500MB gives 500 and
     * MB, while 1.5GB gives 15 and .GB because all digits are joined. With no digits, the result
     * is volume 0 and unit null. An overflowing number is logged and gives the same 0 and null. A
     * null str throws, because matcher is called outside the try.
     */
    private ItemData parseVolume(String str) {

        // 只提取数字
        ItemData item = new ItemData();

        String regEx = "[^0-9]";
        Pattern pattern = Pattern.compile(regEx);

        String strNum = pattern.matcher(str).replaceAll("").trim();

        try {
            if (!TextUtils.isEmpty(strNum)) {
                int num = Integer.parseInt(strNum);
                item.volume = num;
                item.unit = str.replaceAll("\\d+", "");
            }

        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        
        return item;
    }

    /**
     * Volume and unit parsed from a product's volume text; they stay 0 and null when parsing finds
     * nothing.
     */
    class ItemData {
        int volume;
        String unit;
    }

    class BoltonClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {

            // The tag set in instantiateItem gives the product index within the page's list.
            int at = ((Integer) view.getTag()).intValue();

            Logger2.info(LOG_TAG, "HorizontalScrollIndex:" + at);

            if(productPackages != null){
                
                // The package comes from pagerIndex, the page last selected, and the cell tag then
                // picks the product inside it.
                ProductPackage2Item productPackage2Item = productPackages
                        .get(pagerIndex);
                if(productPackage2Item!=null){
                    List<ProductSpec> productInfo2List = productPackage2Item
                            .getProductList();
                    
                    if (productInfo2List != null) {
                        Intent intent = new Intent(getActivity(), BoltonDetailActivity.class);
                        // The chosen product is passed to the detail screen under the key
                        // intent_serializable_data.
                        intent.putExtra("intent_serializable_data", productInfo2List.get(at));
                        startActivityForResult(intent, REQUEST_DETAIL);
                        
                        //clickflowPackage
                        UmengStats.onEnvent(getActivity(), "event_clickflowPackage");
                       
                    }
                }
            }
        }
    }
   
    /**
     * Shows the no-package icon and text only while productPackages is null or empty, and hides
     * them otherwise.
     */
    private void updateEmptyView() {
        ImageView ivIcon = (ImageView) rootView.findViewById(R.id.iv_bolton_none);
        TextView tvBoltonNone = (TextView) rootView.findViewById(R.id.tv_bolton_none);
        
        if (productPackages == null || productPackages.size() == 0) {
            ivIcon.setVisibility(View.VISIBLE);
            tvBoltonNone.setVisibility(View.VISIBLE);
        } else {
            ivIcon.setVisibility(View.GONE);
            tvBoltonNone.setVisibility(View.GONE);
        }
    }
    
    private void hideEmptyView() {
        // refresh is public and may run before onCreateView, when there are no views to hide yet.
        if (rootView == null)
            return;
        
        ImageView ivIcon = (ImageView) rootView.findViewById(R.id.iv_bolton_none);
        TextView tvBoltonNone = (TextView) rootView.findViewById(R.id.tv_bolton_none);
        
        ivIcon.setVisibility(View.GONE);
        tvBoltonNone.setVisibility(View.GONE);
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }



}
