/*
 * Shows a screen that estimates how much a user saves by buying an add-on data package instead of
 * paying for data used past the monthly allowance. When the view is built, monthly totals from the
 * traffic binder pick one of two layouts. Under the allowance, it shows a blue image with text
 * that the user can scratch away. Over it, a red scratch overlay shows the extra charge, with a
 * ViewPager of three package choices per page. Package data and summary statistics arrive through
 * SimDataCache callbacks and go to the Handler, which sorts, filters and pads productList and
 * builds the pages. Page swipes and slot taps recompute the saving from the shared fields
 * overTrafficMb, overPayAmount and savedMoneyText, and checkout orders the picked package and
 * reports the count and the saving.
 */
package com.valvalio.android.sjb4g;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;
import com.valvalio.android.sjb4g.ui.UiHelper;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.AppPreferences;
import unnamed.DataExchangeRequest;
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
 * Implements three listeners itself: page changes for the package pager, clicks for the title bar,
 * package slots, checkout and dialog buttons, and binder changes from the traffic service.
 */
public class EraserTrafficFragment extends Fragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener, BinderChangeListener {

	/** 日志标签 */
	public static final String TAG = "EraserTrafficFragment";
	/** handle 流量包数据加载完成 */
	public static final int DEFAULT_VALUE = 0;
	/** handle 订购成功后弹出提示框 */
	public static final int ORDER_SUCCESS = 1;
	/** 每页显示的item 个数 */
	private static final int PAGE_SIZE = 3;
	// 滑动的位移极限值
	private static final float MOVE_TOLERANCE = 4f;
	/** handle 刷新eraser统计数据 */
	private static final int PRODUCT_ADAPTER = 5;
	// 分-->元 的换算系数
	private static final int CENTS_PER_YUAN = 100;
	// 字节单位换算系数
	private static final int BYTE_UNIT = 1024;

	// eraser服务参数的 key
	private static final String KEY_SAVE_FEE = "save.fee";
	/**
	 * The same two keys are read from the server statistics map in loadEraserParams and written
	 * into the report that orderPackage sends.
	 */
	private static final String KEY_ORDER_COUNT = "order.count";

	/** VIEW PAGER 页卡 */
	private ViewPager viewPager;
	/** 包页面适配器 */
	private EraserPagerAdapter pagerAdapter;
	/** 包页面的布局 */
	private List<RelativeLayout> packageLayouts;

	/** 包页面的实体对象 */
	private List<ProductPackage2Item> packageInfos;
	/** 包页面的数据集 */
	private List<ProductSpec> productList = new ArrayList<ProductSpec>();

	/** eraser统计数据 */
	private Map<String, String> eraserParams = new HashMap<String, String>();

	/** 指示器的布局对象 */
	private LinearLayout indicatorLayout;

	/** "结账"按钮 */
	private Button checkoutButton;
	/** 无数据提示图片 */
	private ImageView noneImageView;
	/** 擦除后图片 */
	private ImageView afterWipeImage;

	/** 擦除前图片 */
	private ImageView beforeWipeImage;
	/** 手势图片 */
	private ImageView gestureImage;
	/** 显示节省说明的按钮 */
	private ImageButton showDescButton;

	/** 标题栏文字 */
	private TextView titleText;

	/** 擦除后要节省的钱 */
	private TextView saveMoneyView;

	/** 节省金额单位 文本控件 */
	private TextView moneyUnitView;

	/** 超出费用数量控件 */
	private TextView overPayView;
	/** 超量流量数量控件 */
	private TextView overTrafficView;
	/** 无数据的文本控件 */
	private TextView noneTextView;

	/** 超量流量数量的字符串 */
	private String overTrafficText;
	/** 超出费用数量(元)的字符串 */
	private String overPayAmount;

	/** 当前显示的节省金额(元) */
	private String savedMoneyText;
	/** 默认(第一个套餐)的节省金额 */
	private String savedMoneyDefault;
	/** 对话框,用于显示节省说明和订购成功提示 */
	private Dialog dialog;
	/** 每个套餐的价格(元) */
	private String packagePrice;
	/** 套餐大小(M) */
	private String packageVolumeMb;

	/** 定义一个Paint画笔:用于绘制文字 */
	private Paint textPaint;
	/** 定义一个画笔:绘制涂抹的自定义图形 */
	private Paint wipePaint;
	/** 擦除前图片上的文字 */
	private String richDesc1, richDesc2;
	/** 擦除前图片上绘制的位图 */
	private Bitmap overlayBitmap;
	/** 页数 */
	private int pageCount;
	/** 剩余流量包数量 */
	private int remainderCount;
	/** 每个流量包的layout */
	private RelativeLayout trafficItemLayout;

	/** 页面的包容器 */
	private LinearLayout pageItemView;
	/** 购买1流量包的父布局 */
	private RelativeLayout buyLayout1;
	/** 购买2流量包的父布局 */
	private RelativeLayout buyLayout2;
	/** 购买3流量包的父布局 */
	private RelativeLayout buyLayout3;
	/** 根目录布局 */
	private View rootView;
	/** 显示数据的视图 */
	private RelativeLayout hideViews;
	/** 服务器返回的节省金额数量[单位:万元] */
	private int savedFeeWan;
	/** 服务器返回的参与人数(人) */
	private int totalPersonCount;
	/** 侧滑菜单 */
	private MainSlidingMenu slidingMenu;
	/** 超量的流量(MB) */
	private float overTrafficMb;
	/** 总流量的大小(字节) */
	private long totalAmount = 0;
	/** 使用流量的大小(字节) */
	private long useAmount = 0;
	/** 剩余流量的大小(字节) */
	private long leftTraffic = 0;
	/** 流量服务 binder */
	private NetTrafficService.TrafficBinder trafficBinder;
	/** 超出流量的费率 */
	private int overPriceFactor = 1;
	/**布局加载View**/
	private View loadingView;
	// 标题节省金额描述
	private String savePrefixText = "已经为";
	/**
	 * showSummary joins the title as prefix, person count, suffix.
	 */
	private String saveSuffixText = "人节省约";
	/** 是否超出套餐流量 T,超量; F,未超量*/
	private boolean overPackTraffic;
	/** 当前页码 */
	private int currentPage;
	/** 选中的流量包索引 */
	private int pickedIndex;
	/** 当前填充的数据索引 */
	private int textIndex = 0;
	/** 滑动手势的图形区域 */
	private Path wipePath = new Path();

	/**
	 * Handles three message codes. DEFAULT_VALUE comes after package data is merged into
	 * productList, ORDER_SUCCESS shows the success dialog with the current saving, and
	 * PRODUCT_ADAPTER re-parses the server statistics. Callbacks only post codes here, so the view
	 * work below runs on the thread whose looper this handler was created with.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** 流量包数据加载完成 */
			case DEFAULT_VALUE:
				// 停止加载
				UiHelper.loadingLayoutDismiss(loadingView);
				// An empty list means no type-2 package was merged. The placeholder image and text
				// are shown and checkout is hidden, so nothing can be ordered.
				if (null == productList || productList.size() == 0) {
					// 显示无数据时的文本，并隐藏结算按钮
					noneImageView.setVisibility(View.VISIBLE);
					noneTextView.setVisibility(View.VISIBLE);
					checkoutButton.setVisibility(View.INVISIBLE);
				} else {
					// Sorting happens before buildPackageViews filters the list, so the order
					// defined by ProductSpec's compareTo decides which package lands first on page
					// one and is preselected.
					Collections.sort(productList);

					hideViews.setVisibility(View.VISIBLE);
					noneImageView.setVisibility(View.GONE);
					noneTextView.setVisibility(View.GONE);
					checkoutButton.setVisibility(View.VISIBLE);

					// buildPackageViews removes and pads entries in productList, so the reads of
					// index 0 below see the first package that survived filtering, not necessarily
					// the first sorted one.
					buildPackageViews(rootView);

					// Price is divided by 100 to get yuan, and volume by 1024 twice to get MB;
					// calcSavedMoney repeats these same steps on the same entry.
					packagePrice = (productList.get(0).getProductPriceNum() / CENTS_PER_YUAN)
							+ "";
					packageVolumeMb = (productList.get(0).getProductVolumeNum()
							/ BYTE_UNIT / BYTE_UNIT)
							+ "";

					float overTraffic = overTrafficMb;
					float perMprice = calcPerMbPrice(packageVolumeMb,
							packagePrice);
					// Example: 150 MB over with factor 1, and a first package of 100 MB for 10
					// yuan, gives 0.1 yuan per MB. Since 100 < 150, the pay amount is (150 - 100)
					// * 1 + 100 * 0.1 = 60.0.
					String afterWipeToPay = calcPayAmount(packageVolumeMb,
							overTraffic, perMprice, overPriceFactor);

					// 超量费用约
					overPayView.setTypeface(MappManager.getInstance().fontLowvetica);
					overPayView.setText(afterWipeToPay);

					// The first package's saving is kept in savedMoneyDefault so onPause can put
					// it back after the user has picked a different package.
					savedMoneyDefault = calcSavedMoney();
					savedMoneyText = savedMoneyDefault;

					// The adapter is only attached here, after pageCount and packageViews are
					// ready, because its count and instantiateItem read both.
					viewPager.setAdapter(pagerAdapter);
				}
				break;
			/** 点击立即购买,提交服务器后提示的浮框 */
			case ORDER_SUCCESS:
				showOrderSuccessDialog(savedMoneyText);
				break;
			/** 设置eraser统计数据 */
			case PRODUCT_ADAPTER:
				loadEraserParams(eraserParams);
				break;
			default:
				break;
			}
		}
	};

	/** 去掉流量小于超量流量的包；若全部都小于，则保留全部并倒序，最后补齐一页 */
	private void splitOverTrafficProducts(List<ProductSpec> mProductList) {
		// Removes packages whose volume in MB is strictly below overTrafficMb, records how many
		// real packages remain in remainderCount, and pads the list to a multiple of PAGE_SIZE.
		// Example with 150 MB over and packages of 100, 200 and 500 MB: the 100 MB one goes,
		// remainderCount is 2, and one placeholder makes a list of three.
		int mProductListSize = mProductList.size();
		float tempOverD = overTrafficMb;
		List<ProductSpec> tempList = new ArrayList<ProductSpec>();
		for (int i = 0; i < mProductListSize; i++) {
			if (tempOverD > Float.parseFloat(""
					+ mProductList.get(i).getProductVolumeNum() / BYTE_UNIT / BYTE_UNIT)) {
				tempList.add(mProductList.get(i));
			}
		}
		// Taken when at least one package is at or above the overage; only the smaller ones are
		// removed.
		if (tempList.size() >= 0 && tempList.size() < mProductListSize) {
			mProductList.removeAll(tempList);
			remainderCount = mProductList.size();
			padProducts(mProductList, PAGE_SIZE);
		} else if (tempList.size() == mProductListSize) {
			// When no package covers the overage, none are removed, and reversing puts the sorted
			// list's last entries first.
			remainderCount = mProductList.size();
			Collections.reverse(mProductList);
			padProducts(mProductList, PAGE_SIZE);
		}
	}

	/** 请求加载流量包 */
	private void requestProductInfo() {
		// The IMSI for the current SIM slot indexes SimInfoHolder's array directly. A missing IMSI
		// becomes an empty string before it is used as the key for the MDN and code lookups below.
		int simId = simStore.getCurrentSim();
		String simImsiString = SimInfoHolder.getInstance(getActivity()).imsis[simId];
		if (simImsiString == null) {
			simImsiString = "";
		}

		String simMdnString = simStore.getUserMDN(simImsiString);
		int currentVersionCode = MappManager.currentVersion;
		String versionDate = simStore.readVersionDate2();
		String simImsi = simImsiString;
		String simMdn = simMdnString;
		String operators = simStore.readSimOperatorCode(simImsiString);
		String province = simStore.readSimProvinceCode(simImsiString);
		// carrierAuth is sent as 1 when MappManager reports the user as bound, and 0 otherwise.
		int carrierAuth = (true == MappManager.isUserBind(getActivity())) ? 1 : 0;
		long totalAmountValue = totalAmount;
		long useAmountValue = useAmount;

		// Each text field is normalised so a null or empty value goes into the request as an empty
		// string.
		versionDate = TextUtils.isEmpty(versionDate) ? "" : versionDate;
		simImsi = TextUtils.isEmpty(simImsi) ? "" : simImsi;
		simMdn = TextUtils.isEmpty(simMdn) ? "" : simMdn;
		operators = TextUtils.isEmpty(operators) ? "" : operators;
		province = TextUtils.isEmpty(province) ? "" : province;

		ProductPackage2Request request = new ProductPackage2Request();
		request.setVersionDate(versionDate);
		request.setSimImsi(simImsi);
		request.setSimMdn(simMdn);
		request.setOperators(operators);
		request.setProvince(province);
		request.setTotalAmount(totalAmountValue);
		request.setUseAmount(useAmountValue);

		request.setAppVersion(currentVersionCode);
		request.setOs(0);
		request.setCarrierAuth(carrierAuth);

		String loadingInfo = getResources().getString(
				R.string.bolt_loading_data);
		// loadingView is kept so the handler's DEFAULT_VALUE case can dismiss it once the package
		// data is in.
		loadingView = UiHelper.loadingLayoutShow(rootView, loadingInfo);
		// Any exception while merging the result is logged and swallowed. In that case no
		// DEFAULT_VALUE message is posted, so the loading layout is not dismissed by this path.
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

	/** 请求Eraser统计数据[节省费用,参与人数] */
	private void requestEraserInfo() {
		// Fetches the total saving and the participant count. The callback stores the map and
		// posts PRODUCT_ADAPTER, so parsing happens through the handler.
		SimDataCache.getInstance(getActivity()).getEraserInfo(
				new SimDataCache.CacheCallback() {
					@Override
					public void OnCacheObject(Object object) {
						try {
							getEraserDataInfo(object);
						} catch (Exception e) {
							Logger2.printThrowable(e);
						}
					}
				});
	}

	/**
	 * Converts the server saving from fen to units of ten thousand yuan by integer division by 100
	 * and then by 10000: 730000000 fen gives 7300000 yuan and then 730. A missing key makes
	 * parseInt receive null, which throws NumberFormatException, so while the map is still empty
	 * the defaults are used.
	 */
	private void loadEraserParams(Map<String, String> eraserParams) {
		try {
			// 分 --> 万元
			savedFeeWan = Integer.parseInt(eraserParams.get(KEY_SAVE_FEE)) / CENTS_PER_YUAN / 10000;
			totalPersonCount = Integer.parseInt(eraserParams.get(KEY_ORDER_COUNT));
		} catch (NumberFormatException e) {
			// 赋默认值:节省金额,参与人数
			savedFeeWan = Integer.parseInt(73 + "");
			totalPersonCount = Integer.parseInt(156000 + "");
			Logger2.printThrowable(e);
		}
	}

	/** 获得Eraser统计数据[节省费用,参与人数] */
	public void getEraserDataInfo(Object object) {
		// 返回数据的处理
		if (object != null) {
			// A null result leaves the previous map in place. A non-null one is cast unchecked to
			// a String-to-String map.
			eraserParams = (Map<String, String>) object;
		}
		handler.sendEmptyMessage(PRODUCT_ADAPTER);
	}

	/** 刷新view */
	public void refreshTreadView(Object productPackageInfo) {
		if (productPackageInfo != null) {
			// Only packages of type 2 contribute, and their products are appended to
			// this.productList. A second response, such as a retry from tapping the page,
			// therefore adds to the existing entries instead of replacing them. The inner
			// productList is a local that shadows the field.
			packageInfos = (List<ProductPackage2Item>) productPackageInfo;
			// 只取类型为2的流量包
			List<ProductSpec> tempProductList = new ArrayList<ProductSpec>();
			for (int i = 0; i < packageInfos.size(); i++) {
				if (packageInfos.get(i).getPackageType() == 2) {
					List<ProductSpec> productList = packageInfos.get(i)
							.getProductList();
					for (int j = 0; j < productList.size(); j++) {
						ProductSpec mInfo2 = productList.get(j);
						tempProductList.add(mInfo2);
					}
					this.productList.addAll(productList);
				}
			}
		}

		// pageCount is first taken from the unfiltered list; buildPackageViews recomputes it from
		// the filtered count after filtering and padding.
		pageCount = countPages(this.productList, PAGE_SIZE);// 返回PageCount
		// Posting instead of building views here keeps all view work on the handler's thread.
		handler.sendEmptyMessage(DEFAULT_VALUE);
	}

	/**
	 * Ceiling division: 7 items with 3 per page give 7 / 3 + 1 = 3 pages, 6 give 2, and an empty
	 * list gives 0.
	 */
	private <E> int countPages(List<E> targetList, int numOfPage) {
		return targetList.size() % numOfPage == 0 ? targetList.size()
				/ numOfPage : targetList.size() / numOfPage + 1;
	}

	// 用占位数据补齐 productlist
	private void padProducts(List<ProductSpec> targetList, int numOfPage) {
		// The loop bound re-reads the size after each add, so the list grows to the next multiple
		// of numOfPage: 4 becomes 6 and 5 becomes 6. Placeholders are built from the loop index:
		// price "i" and volume "i*2".
		if (targetList.size() % numOfPage != 0) {
			for (int i = 0; i < targetList.size() % numOfPage; i++) {
				ProductSpec mInfo2 = new ProductSpec();
				mInfo2.setProductPrice(i + "");
				mInfo2.setProductVolume(i * 2 + "");
				targetList.add(mInfo2);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The host must be MainActivity, or the cast fails. The binder read here is the one
		// checkOverPack uses; onBinderChange only stores later ones.
		MainActivity tempActivity = (MainActivity) getActivity();
		trafficBinder = tempActivity.trafficBinder;
		simStore = AppPreferences.getInstance(getActivity());
		// 请求eraser统计数据
		requestEraserInfo();
		// Parsed right away so showSummary has numbers. Until the request's callback fills
		// eraserParams, this falls back to the defaults.
		loadEraserParams(eraserParams);

		// The layout choice is made once per view creation, from the binder's monthly totals.
		overPackTraffic = checkOverPack();
		// The over-allowance view is inflated only while productList is empty; onDestroyView
		// clears the list so that a later view creation passes this check.
		if (overPackTraffic) {
			// 判断数据包未获取
			if (null == productList || productList.size() == 0) {
				// 超量流量
				rootView = inflater
						.inflate(R.layout.fragment_erasertraffic, null);
				// Tapping the page background retries the package request while none has arrived;
				// see the frame_eraserpage case in onClick.
				rootView.findViewById(R.id.frame_eraserpage).setOnClickListener(
						this);
				setupEraserView(rootView);
				// The data views stay hidden until the handler has packages to show.
				hideViews.setVisibility(View.INVISIBLE);
				// After the inflation: the loading layout is shown in rootView.
				requestProductInfo();
			}

		} else {
			// 未超量
			rootView = inflater.inflate(
					R.layout.fragment_eraser_richtraffic, null);
			// Under the allowance there is no package request; the screen is just the scratch
			// image and the summary.
			setupTitleAndViews(rootView);
		}

		// Runs for both layouts, since both bind titleText and saveMoneyView.
		showSummary(titleText, saveMoneyView, totalPersonCount, savedFeeWan);
		return rootView;
	}

	/** 显示参与人数和节省总金额 */
	private void showSummary(TextView tv_title, TextView tv_savemoney,
			int totalPerson, int totalMoney) {

		StringBuffer sb = null;
		if (null == sb) {
			sb = new StringBuffer();
		}
		// With the default 156000 people the title reads 已经为156000人节省约, and the money view shows
		// the saving in ten-thousand-yuan units.
		String mTv_title = sb.append(savePrefixText).append(totalPerson)
				.append(saveSuffixText).toString();
		tv_title.setText(mTv_title);
		tv_savemoney.setText(totalMoney + "");
	}

	/** 按第一个套餐计算节省金额 */
	private String calcSavedMoney() {
		// Uses index 0, so after buildPackageViews this is the first package kept by the filter,
		// the same one preselected on page one.
		packagePrice = (productList.get(0).getProductPriceNum() / CENTS_PER_YUAN) + "";
		packageVolumeMb = (productList.get(0).getProductVolumeNum() / BYTE_UNIT / BYTE_UNIT)
				+ "";

		float perMPrice = calcPerMbPrice(packageVolumeMb, packagePrice);
		float overTraffic = overTrafficMb;
		// 超量费用约
		String afterWipeToPay = calcPayAmount(packageVolumeMb, overTraffic,
				perMPrice, overPriceFactor);
		// The saving is overPayAmount minus the package cost, rounded to one decimal: 150.0 - 60.0
		// gives 90.0. It is also stored in savedMoneyText, which order reporting and sharing read.
		savedMoneyText = calcSaveDifference(overPayAmount, afterWipeToPay);
		return savedMoneyText;
	}

	private void setupTitleAndViews(View main) {
		UiHelper.commondTitleBarConfiguration(main,
				getActivity().getString(R.string.eraser_traffic_name),
				R.drawable.button_menu_selector, 0, this/* listener */,
				this/* listener */);
		bindViews(main);
		// The scratch-off reveals afterWipeImage, whose background may be replaced by a stored
		// picture before the overlay is drawn on top.
		loadEraserPicture(afterWipeImage);
		drawWipeOverlay();
	}

	// 绑定未超量界面控件
	private void bindViews(View main) {
		MainActivity tempActivity = (MainActivity) getActivity();
		slidingMenu = tempActivity.getmMenu();

		afterWipeImage = (ImageView) main.findViewById(R.id.iv_wipeafter);
		beforeWipeImage = (ImageView) main.findViewById(R.id.iv_wipebefor);
		gestureImage = (ImageView) main.findViewById(R.id.iv_eraser_gesture);
		titleText = (TextView) main.findViewById(R.id.tv_title);
		saveMoneyView = (TextView) main.findViewById(R.id.tv_savemoney);
		saveMoneyView.setTypeface(MappManager.getInstance().fontLowvetica);
	}

	private void drawWipeOverlay() {
		// The overlay is a new bitmap with the same size and config as the blue background.
		// Drawing the background and text into it gives a bitmap the wipe paint can erase from.
		Bitmap beforeBitmap = drawableToBitmap(R.drawable.bg_eraser_blue);
		overlayBitmap = Bitmap.createBitmap(beforeBitmap.getWidth(),
				beforeBitmap.getHeight(), beforeBitmap.getConfig());
		Canvas canvas = new Canvas(overlayBitmap);

		// 画笔1，初始化设置
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setStrokeWidth(1500);
		textPaint.setTextSize(UiHelper.sp2px(getActivity(), 20));

		richDesc1 = getResources().getString(R.string.eradser_mRichdesc1);
		richDesc2 = getResources().getString(R.string.eradser_mRichdesc2);
		float measureDesc1 = textPaint.measureText(richDesc1);
		float measureDesc2 = textPaint.measureText(richDesc2);

		// 绘制文字和背景图片
		canvas.drawBitmap(beforeBitmap, new Matrix(), textPaint);
		// Each line is centred by subtracting half its measured width from the bitmap's centre.
		// The first line sits 10 px above the vertical centre and the second 18 dp below it.
		canvas.drawText(richDesc1, beforeBitmap.getWidth() / 2
				- measureDesc1 / 2, beforeBitmap.getHeight() / 2 - 10,
				textPaint);
		canvas.drawText(richDesc2, beforeBitmap.getWidth() / 2
				- measureDesc2 / 2, beforeBitmap.getHeight() / 2
				+ UiHelper.dip2px(getActivity(), 18), textPaint);
		beforeWipeImage.setImageBitmap(overlayBitmap);
		// Strokes are drawn through the Canvas captured here into overlayBitmap, so every wipe
		// removes pixels from that bitmap for as long as it is shown.
		beforeWipeImage.setOnTouchListener(new View.OnTouchListener() {
			private float lastX;
			private float lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Each new touch starts a fresh path. Earlier strokes are already in the
					// bitmap, so resetting loses nothing on screen.
					wipePath.reset();
					wipePath.moveTo(x, y);
					lastX = x;// 记录当前的触摸位置
					lastY = y;
					beforeWipeImage.invalidate(); // 刷新图片
					break;
				case MotionEvent.ACTION_MOVE:
					if (gestureImage.isShown()) {
						gestureImage.setVisibility(View.GONE);
					}
					// wipePaint is shared with the over-allowance overlay and is created lazily on
					// the first move.
					if (null == wipePaint) {
						// 第一次涂抹时初始化
						wipePaint = createWipePaint();
					}
					float dx = Math.abs(x - lastX);
					float dy = Math.abs(y - lastY);
					// Moves shorter than 4 px on both axes add no curve, but lastX and lastY still
					// advance. Each curve uses the new touch point as control and the midpoint of
					// the last and new positions as its end.
					if (dx >= MOVE_TOLERANCE || dy >= MOVE_TOLERANCE) {
						// 二阶贝塞尔曲线平滑连接
						wipePath.quadTo(x, y, (lastX + x) / 2, (lastY + y) / 2);
					}
					lastX = x;
					lastY = y;
					// drawPath
					canvas.drawPath(wipePath, wipePaint);
					// The path drawn just above is the whole stroke so far; redrawing old segments
					// changes nothing because they are already cleared. Invalidating and setting
					// the bitmap again makes the ImageView show the change.
					beforeWipeImage.invalidate(); // 刷新图片
					beforeWipeImage.setImageBitmap(overlayBitmap);
					break;
				default:
					break;
				}
				// Returning true claims the gesture, so MOVE events keep arriving after DOWN.
				return true;
			}
		});
	}

	// 创建涂抹画笔
	private Paint createWipePaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);

		// Under DST_OUT the colour itself is never drawn. Where the opaque stroke lands, the
		// destination's alpha is multiplied by one minus the stroke's alpha, which leaves those
		// pixels cleared.
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);// 設置空心
		paint.setStrokeJoin(Paint.Join.ROUND);

		// DST_OUT 使笔迹擦除下层图像
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		paint.setStrokeCap(Paint.Cap.ROUND);

		// The width is 30 dp converted to pixels, so the brush covers the same physical width on
		// any screen density.
		int wipe_size = UiHelper.dip2px(getActivity(), 30);
		paint.setStrokeWidth(wipe_size);

		return paint;
	}

	// 设置超量包的视图
	private void setupEraserView(View main) {
		UiHelper.commondTitleBarConfiguration(main,
				getActivity().getString(R.string.eraser_traffic_name),
				R.drawable.button_menu_selector, 0, this/* listener */,
				this/* listener */);
		// 计算超量流量和超量费用
		overTrafficText = formatTraffic(Math.abs(leftTraffic));
		// Dividing bytes by 1048576 (1024 * 1024) gives MB: a remainder of -157286400 bytes
		// becomes 150.0 MB over. Math.abs turns the negative remainder positive.
		overTrafficMb = Math.abs(leftTraffic) / 1048576f;
		float floatFormate = (float) (Math.abs(leftTraffic) / 1048576d);
		float m1decimals = roundOneDecimal(floatFormate);
		// overPayAmount is the overage, rounded to one decimal, times overPriceFactor; with the
		// factor of 1 it is 150.0 in the example. Every saving is measured against this
		// before-purchase cost.
		overPayAmount = String.valueOf(overPriceFactor * m1decimals);

		simStore = AppPreferences.getInstance(getActivity());
		// Order matters: the overlay draws overPayAmount and overTrafficText computed above into
		// beforeWipeImage, which this call binds.
		bindOverlayViews(main);
		drawOverTrafficOverlay();
	}

	private String calcSaveDifference(String beforeWipeToPay,
			String afterWipeToPay) {
		// Both inputs are decimal strings such as 150.0 and 60.0. The result is rounded and is
		// negative when the package costs more than the overage charge.
		float tempSave = Float.parseFloat(beforeWipeToPay)
				- Float.parseFloat(afterWipeToPay);
		float m1decimals = roundOneDecimal(tempSave);
		return String.valueOf(m1decimals);
	}

	private String calcPayAmount(String packageSize, float overTrafficSize,
			float packPerMprice, float perOverTrafficPrice) {

		String afterWipeToPay = "";
		float tempPackageSize = Float.parseFloat(packageSize);
		// When the package is at least as large as the overage, the cost is the overage times the
		// package's per-MB price, rounded: 500 MB for 30 yuan against 150 MB over gives 150 * 0.06
		// = 9.0. Otherwise the part above the package is charged at perOverTrafficPrice and the
		// rest at the package rate, and that result is not rounded.
		if (tempPackageSize >= overTrafficSize) {
			float m1decimals = roundOneDecimal(overTrafficSize * packPerMprice);
			afterWipeToPay = String.valueOf(m1decimals);
		} else {
			afterWipeToPay = String
					.valueOf((overTrafficSize - tempPackageSize)
							* perOverTrafficPrice + tempPackageSize
							* packPerMprice);
		}

		return afterWipeToPay;
	}

	private float calcPerMbPrice(String trafficPackSize, String trafficPackPrice) {
		// Yuan per MB from the two strings. A 0 MB package gives Infinity or NaN, since float
		// division does not throw, and a non-numeric string throws NumberFormatException.
		Float temp = Float.parseFloat(trafficPackPrice)
				/ Float.parseFloat(trafficPackSize);
		return temp;
	}

	// 保留一位小数
	private float roundOneDecimal(float targeteNum) {

		// The US symbols fix the decimal separator to a dot, so Float.parseFloat can read the
		// result under any default locale. The pattern can drop the leading zero, as in .5, which
		// parseFloat still accepts.
		DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
		return Float.parseFloat(df.format(targeteNum));
	}

	// 流量格式化
	private String formatTraffic(long leaveTraffic) {
		String resultRealUnit = "MB";
		double resultRealTemp = leaveTraffic * 1d;
		// Picks the unit by range on the byte count: 1536 bytes lies between 1024 and 1048576 and
		// becomes 1.5 before ToolsUtils formats it, with KB appended. Zero is labelled MB.
		// Negative counts match no branch and keep the raw value with MB, but the caller passes
		// Math.abs.
		if (leaveTraffic == 0) {
			resultRealUnit = "MB";
			resultRealTemp = leaveTraffic * 1d;
		} else if (leaveTraffic >= 1 && leaveTraffic < BYTE_UNIT) {
			resultRealUnit = "B";
			resultRealTemp = 1.0d * leaveTraffic / 1;
		} else if (leaveTraffic >= BYTE_UNIT && leaveTraffic < BYTE_UNIT * BYTE_UNIT) {
			resultRealUnit = "KB";
			resultRealTemp = 1.0d * leaveTraffic / BYTE_UNIT;
		} else if (leaveTraffic >= BYTE_UNIT * BYTE_UNIT
				&& leaveTraffic < BYTE_UNIT * BYTE_UNIT * BYTE_UNIT) {
			resultRealUnit = "MB";
			resultRealTemp = 1.0d * leaveTraffic / (BYTE_UNIT * BYTE_UNIT);
		} else if (leaveTraffic >= BYTE_UNIT * BYTE_UNIT * BYTE_UNIT) {
			resultRealUnit = "GB";
			resultRealTemp = 1.0d * leaveTraffic / (BYTE_UNIT * BYTE_UNIT * BYTE_UNIT);
		}
		return ToolsUtils.getFloatFormate((float) resultRealTemp)
				+ resultRealUnit;
	}

	// 绑定超量包界面控件
	private void bindOverlayViews(View main) {
		MainActivity tempActivity = (MainActivity) getActivity();
		slidingMenu = tempActivity.getmMenu();

		viewPager = (ViewPager) main.findViewById(R.id.vp);
		indicatorLayout = (LinearLayout) main
				.findViewById(R.id.bolt_on_eraser_bottom_layout);// 小圆点
		hideViews = (RelativeLayout) main.findViewById(R.id.rl_tohideviews);// 隐藏数据视图

		// The fragment handles page changes itself; they update currentPage and refill the slot
		// texts. The adapter is created here but attached only by the handler once packages exist.
		viewPager.setOnPageChangeListener(this);
		pagerAdapter = new EraserPagerAdapter();

		noneTextView = (TextView) main.findViewById(R.id.tv_eraser_none);
		noneImageView = (ImageView) main.findViewById(R.id.iv_eraser_none);
		titleText = (TextView) main.findViewById(R.id.tv_title);
		saveMoneyView = (TextView) main.findViewById(R.id.tv_savemoney);
		saveMoneyView.setTypeface(MappManager.getInstance().fontLowvetica);
		moneyUnitView = (TextView) main.findViewById(R.id.tv_money_unit);
		overPayView = (TextView) main.findViewById(R.id.tv_trafficoverpay);
		overTrafficView = (TextView) main.findViewById(R.id.tv_overtraffic);
		gestureImage = (ImageView) main.findViewById(R.id.iv_eraser_gesture);
		afterWipeImage = (ImageView) main.findViewById(R.id.iv_wipeafter);
		beforeWipeImage = (ImageView) main.findViewById(R.id.iv_wipebefor);
		showDescButton = (ImageButton) main
				.findViewById(R.id.ibt_showsave_desc);
		checkoutButton = (Button) main.findViewById(R.id.bt_checkout);
		checkoutButton.setOnClickListener(this);
		// 绑定
		afterWipeImage.setOnClickListener(this);
		showDescButton.setOnClickListener(this);
		// The description button is bound but starts hidden.
		showDescButton.setVisibility(View.INVISIBLE);
	}

	private void buildPackageViews(View main) {
		// Rebuilt on each DEFAULT_VALUE. pickedIndex returns to the first package, which matches
		// the blue background given to slot one of page one.
		pickedIndex = 0;
		packageLayouts = new ArrayList<RelativeLayout>();
		packageViews = new ArrayList<LinearLayout>();
		// 筛选流量包
		splitOverTrafficProducts(productList);
		// 补齐
		padProducts(productList, PAGE_SIZE);
		// Pages are counted from the real packages only, so trailing placeholders never get a page
		// of their own. With 4 real packages the list is padded to 6 and 2 pages are built.
		pageCount = countPages(productList.subList(0, remainderCount), PAGE_SIZE);
		for (int j = 0; j < pageCount; j++) {
			// 获得加载的视图
			pageItemView = (LinearLayout) View.inflate(main.getContext(),
					R.layout.item_eraser_trafficpackage, null);
			trafficItemLayout = (RelativeLayout) pageItemView
					.findViewById(R.id.ll_eraser_traffic_item);
			buyLayout1 = (RelativeLayout) trafficItemLayout
					.findViewById(R.id.rl_buyTraffic1);
			buyLayout2 = (RelativeLayout) trafficItemLayout
					.findViewById(R.id.rl_buyTraffic2);
			buyLayout3 = (RelativeLayout) trafficItemLayout
					.findViewById(R.id.rl_buyTraffic3);

			// 第一页默认选中第一个流量包
			if (j == 0) {
				buyLayout1
						.setBackgroundResource(R.drawable.bg_eraser_round_blue);
				buyLayout2
						.setBackgroundResource(R.drawable.bg_eraser_round_white);
				buyLayout3
						.setBackgroundResource(R.drawable.bg_eraser_round_white);
			} else {
				buyLayout1
						.setBackgroundResource(R.drawable.bg_eraser_round_white);
				buyLayout2
						.setBackgroundResource(R.drawable.bg_eraser_round_white);
				buyLayout3
						.setBackgroundResource(R.drawable.bg_eraser_round_white);
			}
			buyLayout1.setOnClickListener(this);
			buyLayout2.setOnClickListener(this);
			buyLayout3.setOnClickListener(this);

			// 判断最后一个布局,若不够一页，不显示
			if (remainderCount % PAGE_SIZE != 0 && j == pageCount - 1) {
				// On the last page, slots past the real packages are made invisible but keep their
				// space. 4 packages leave 4 % 3 = 1 on page two, so slots 2 and 3 are hidden.
				if (remainderCount % PAGE_SIZE == 1) {
					buyLayout2.setVisibility(View.INVISIBLE);
					buyLayout3.setVisibility(View.INVISIBLE);
				} else if (remainderCount % PAGE_SIZE == 2) {
					buyLayout3.setVisibility(View.INVISIBLE);
				}
			}
			packageLayouts.add(trafficItemLayout);
			packageViews.add(pageItemView);
		}

		// 重新布局指示器
		indicatorLayout.removeAllViews();

		// 导航圆点
		for (int i = 0; i < pageCount; i++) {
			// One indicator dot per page, tagged with its page number; onPageSelected switches
			// which dot uses the highlighted drawable.
			ImageView imageItem = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 10, 0);
			imageItem.setLayoutParams(params);

			imageItem.setTag(i); // 设置标记
			imageItem.setBackgroundResource(R.drawable.bg_selector); // selector.XML
			indicatorLayout.addView(imageItem); // 导航布局加入自定义对象ImageItem
		}
		// The first dot starts highlighted to match page one.
		if (indicatorLayout.getChildCount() > 0) {
			indicatorLayout.getChildAt(0).setBackgroundResource(
					R.drawable.bg_selector_h); // 默认被选 指示器的第一个对象
		}
	}

	/**
	 * Page views in the same order as packageLayouts. The adapter hands these prebuilt views to
	 * the ViewPager instead of inflating one per position.
	 */
	private List<LinearLayout> packageViews;

	/**
	 * Serves the prebuilt pages. Its count is the fragment's pageCount, so that field must be
	 * settled before the adapter is attached.
	 */
	@SuppressWarnings("deprecation")
	class EraserPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout relativeLayout = packageViews.get(position);
			ViewParent parent = relativeLayout.getParent();
			// A page view that still has a parent is removed from the container before being added
			// again, since a view can have only one parent.
			if (parent != null) {
				container.removeView(relativeLayout);// 移出
			}
			if ((null != productList & productList.size() > 0)) {
				// textIndex is fragment-wide state, set to the page's first product index right
				// before filling because fillPackageItems reads and advances it. ViewPager also
				// builds neighbouring pages, so afterwards textIndex holds whatever the last
				// filled page left.
				textIndex = position * PAGE_SIZE;
				fillPackageItems(position);
			}

			if (packageViews != null && packageViews.size() > 0) {
				((ViewPager) container).addView(packageViews.get(position));
			}
			return packageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the over-allowance layout has a pager. Leaving the screen returns it to page one,
		// refills that page's texts and restores savedMoneyText to the first package's saving.
		if (overPackTraffic) {
			// 回到第一页
			textIndex = 0;
			viewPager.setCurrentItem(0);
			if (null != productList & productList.size() > 0) {
				fillPackageItems(0);
				savedMoneyText = savedMoneyDefault;
			}
			// Sets sliding-menu touch mode 1, the same mode onPageSelected uses for page one.
			slidingMenu.setTouchModeAbove(1);
		}
		
		UmengStats.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengStats.onResume(getActivity());
	}

	@Override
	public void onDestroyView() {
		// Emptying productList lets the next onCreateView take the inflate-and-request path again.
		productList.clear();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void fillPackageItems(int position) {
		// Reads three consecutive products starting at textIndex into the page's three slots,
		// advancing textIndex after each. Page 0 forces a start of 0, and a start of 6 fills
		// indices 6, 7 and 8. Padding to a multiple of PAGE_SIZE keeps the third index inside the
		// list for every page that was built.
		if (position == 0)
			textIndex = 0;

		if (null != packageLayouts && packageLayouts.size() > 0) {
			RelativeLayout ll_trafficPack = packageLayouts.get(position);

			// 绑定
			TextView tv_size1 = (TextView) ll_trafficPack.findViewById(
					R.id.trafficTag1).findViewById(
					R.id.bolt_on_grid_item_size_textview);
			TextView tv_price1 = (TextView) ll_trafficPack.findViewById(
					R.id.trafficTag1).findViewById(
					R.id.bolt_on_grid_item_price_textview);
			tv_size1.setTypeface(MappManager.getInstance().fontLowvetica);
			// Price text is shown as getProductPrice returns it, while size is the volume divided
			// by 1024 twice.
			tv_price1.setText(productList.get(textIndex).getProductPrice());
			tv_size1.setText(productList.get(textIndex).getProductVolumeNum()
					/ BYTE_UNIT / BYTE_UNIT + "");
			textIndex++;

			TextView tv_size2 = (TextView) ll_trafficPack.findViewById(
					R.id.trafficTag2).findViewById(
					R.id.bolt_on_grid_item_size_textview);
			TextView tv_price2 = (TextView) ll_trafficPack.findViewById(
					R.id.trafficTag2).findViewById(
					R.id.bolt_on_grid_item_price_textview);
			tv_size2.setTypeface(MappManager.getInstance().fontLowvetica);
			tv_price2.setText(productList.get(textIndex).getProductPrice());
			tv_size2.setText(productList.get(textIndex).getProductVolumeNum()
					/ BYTE_UNIT / BYTE_UNIT + "");
			textIndex++;

			TextView tv_size3 = (TextView) ll_trafficPack.findViewById(
					R.id.trafficTag3).findViewById(
					R.id.bolt_on_grid_item_size_textview);
			TextView tv_price3 = (TextView) ll_trafficPack.findViewById(
					R.id.trafficTag3).findViewById(
					R.id.bolt_on_grid_item_price_textview);
			tv_size3.setTypeface(MappManager.getInstance().fontLowvetica);
			tv_price3.setText(productList.get(textIndex).getProductPrice());
			tv_size3.setText(productList.get(textIndex).getProductVolumeNum()
					/ BYTE_UNIT / BYTE_UNIT + "");
			textIndex++;
		}
	}

	private void orderPackage(Context context, ProductSpec info2, int mode) {
		// The fragment's handler is passed to the dialog; its ORDER_SUCCESS case is what shows the
		// success dialog.
		BoltonOrderDialog orderBoltonPackage = new BoltonOrderDialog(context,
				info2, mode, handler);
		orderBoltonPackage.showDialogOrderBoltonPackage();

		// 上报订购次数和节省金额
		int currentSim = simStore.getCurrentSim();
		String userId = simStore.readAppUserId(currentSim);
		DataExchangeRequest tempData = new DataExchangeRequest();
		tempData.setUid(userId);
		Map<String, String> tempMap = new HashMap<String, String>();
		tempMap.put(KEY_ORDER_COUNT, 1 + "");
		// The saving is converted from yuan to fen as a float string: savedMoneyText 90.0 becomes
		// 9000.0. The order count sent is always 1.
		String tempSaveFee = Float.parseFloat(savedMoneyText) * CENTS_PER_YUAN + "";// 元转换分
		tempMap.put(KEY_SAVE_FEE, tempSaveFee);
		tempData.setParams(tempMap);
		// Sent with a null callback, so no result is handled here.
		MappManager.getInstance().callMapp(tempData, null);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	// 把所有流量包背景重置为未选中
	public void changeViewPagerItemBG() {

		// Clears the highlight on every direct child of every page's item layout, not only the
		// current page, so only the tapped slot ends up blue.
		for (int i = 0; i < packageLayouts.size(); i++) {
			RelativeLayout rl = packageLayouts.get(i);
			for (int j = 0; j < rl.getChildCount(); j++) {
				rl.getChildAt(j).setBackgroundResource(
						R.drawable.bg_eraser_round_white);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = 0;
		float overTraffic = 0;
		// id starts at the first product index of the current page, and overTraffic at the
		// overage, only on the over-allowance layout; otherwise both stay 0.
		if (overPackTraffic) {
			id = currentPage * PAGE_SIZE + 0;
			overTraffic = overTrafficMb;
		}

		switch (v.getId()) {
		case R.id.commond_imagebutton_title_leftbutton:
			((MainActivity) getActivity()).toggleMenu();
			break;
		case R.id.ibt_dialog_close:
			// Close plays the dialog animation on the way out, while share clears it to 0 before
			// launching the share screen.
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.dialogAnimationStyle);
			dialog.cancel();
			break;
		case R.id.ibt_dialog_share:
			dialog.getWindow().setWindowAnimations(0);

			Intent intent = new Intent(getActivity(), MySnsActivity.class);
			intent.putExtra("FROM", 1);
			// The share text formats sns_eraaser_content with savedMoneyText, the saving of the
			// currently picked package.
			String msg = String.format(getResources().getString(
					R.string.sns_eraaser_content), savedMoneyText);
			intent.putExtra("MESSAGE", msg);
			intent.putExtra("WX_Title", getResources().getString(
					R.string.sns_eraaser_weixin_title));
			intent.putExtra("WX_Web_Page_Url", getResources().getString(
					R.string.sns_eraaser_weixin));
			intent.putExtra("WX_Description", getResources().getString(
					R.string.sns_eraaser_weixin_des));
			startActivity(intent);
			break;
		case R.id.frame_eraserpage:
			// 尚未取得流量包时重新请求
			if (null == packageInfos || packageInfos.size() == 0) {
				// Retries only while no package response has been stored; once packageInfos holds
				// entries, taps here do nothing.
				requestProductInfo();
			}
			break;

		case R.id.ibt_showsave_desc:
			showSaveDescDialog();
			break;

		case R.id.bt_checkout:// 预订套餐
			// Orders the product at pickedIndex. It is 0 until a slot is tapped, and after that
			// the absolute list index of the tapped slot.
			orderPackage(getActivity(), productList.get(pickedIndex), 1);
			break;

		case R.id.rl_buyTraffic1:

			changeViewPagerItemBG();
			v.setBackgroundResource(R.drawable.bg_eraser_round_blue);
			// Slot one uses the page's first index as it is; slots two and three add 1 and 2.
			pickedIndex = id;

			packagePrice = (productList.get(id + 0).getProductPriceNum() / CENTS_PER_YUAN)
					+ "";
			packageVolumeMb = (productList.get(id + 0).getProductVolumeNum()
					/ BYTE_UNIT / BYTE_UNIT)
					+ "";

			// Same cost and saving steps as calcSavedMoney, but for the tapped package; the
			// results replace the saving in the title and the cost shown in overPayView.
			float perMprice1 = calcPerMbPrice(packageVolumeMb, packagePrice);

			String afterWipeToPay = calcPayAmount(packageVolumeMb, overTraffic,
					perMprice1, overPriceFactor);
			savedMoneyText = calcSaveDifference(overPayAmount, afterWipeToPay);

			// 更新设置
			showSaveMoney(savedMoneyText);

			overPayView.setTypeface(MappManager.getInstance().fontLowvetica);
			overPayView.setText(afterWipeToPay);

			break;

		case R.id.rl_buyTraffic2:
			changeViewPagerItemBG();
			v.setBackgroundResource(R.drawable.bg_eraser_round_blue);

			id = currentPage * PAGE_SIZE + 1;
			pickedIndex = id;

			packagePrice = (productList.get(id).getProductPriceNum() / CENTS_PER_YUAN) + "";
			packageVolumeMb = (productList.get(id).getProductVolumeNum() / BYTE_UNIT / BYTE_UNIT)
					+ "";
			float perMprice2 = calcPerMbPrice(packageVolumeMb, packagePrice);
			afterWipeToPay = calcPayAmount(packageVolumeMb, overTraffic,
					perMprice2, overPriceFactor);

			savedMoneyText = calcSaveDifference(overPayAmount, afterWipeToPay);

			// 更新设置
			showSaveMoney(savedMoneyText);

			overPayView.setTypeface(MappManager.getInstance().fontLowvetica);
			overPayView.setText(afterWipeToPay);

			break;

		case R.id.rl_buyTraffic3:
			changeViewPagerItemBG();
			v.setBackgroundResource(R.drawable.bg_eraser_round_blue);

			// Example: on the second page (currentPage 1), slot three gives 1 * 3 + 2 = 5.
			id = currentPage * PAGE_SIZE + 2;
			pickedIndex = id;

			packagePrice = (productList.get(id).getProductPriceNum() / CENTS_PER_YUAN) + "";
			packageVolumeMb = (productList.get(id).getProductVolumeNum() / BYTE_UNIT / BYTE_UNIT)
					+ "";
			float perMprice3 = calcPerMbPrice(packageVolumeMb, packagePrice);

			afterWipeToPay = calcPayAmount(packageVolumeMb, overTraffic,
					perMprice3, overPriceFactor);
			savedMoneyText = calcSaveDifference(overPayAmount, afterWipeToPay);

			// 更新设置
			showSaveMoney(savedMoneyText);

			overPayView.setTypeface(MappManager.getInstance().fontLowvetica);
			overPayView.setText(afterWipeToPay);
			break;
		}
	}

	// 显示节省说明的对话框
	private void showSaveDescDialog() {
		// One Dialog is shared by the description and success views. Each call swaps its content
		// view, so the last one shown wins.
		if (null == dialog) {
			dialog = new Dialog(getActivity(), R.style.myDialogTheme);
		}
		dialog.setContentView(R.layout.dialog_eraser_savemoney);// 设置 dialog 子项
		dialog.show();
	}

	// 显示成功购买的框
	private void showOrderSuccessDialog(String successSave) {
		if (null == dialog) {
			dialog = new Dialog(getActivity(), R.style.myDialogTheme);
		}
		// 设置子项并显示
		dialog.setContentView(R.layout.dialog_order_success);
		// Back and outside touches do not dismiss the success dialog; its close and share buttons
		// route to this fragment's onClick instead.
		dialog.setCancelable(false);

		// 设置 view
		TextView tv_dialog_savemoney = ((TextView) dialog
				.findViewById(R.id.tv_dialog_savemoney));
		tv_dialog_savemoney.setTypeface(MappManager.getInstance().dialogFont);
		tv_dialog_savemoney.getPaint().setFakeBoldText(true);
		tv_dialog_savemoney.setText(successSave);

		ImageButton ibt_dialog_close = ((ImageButton) dialog
				.findViewById(R.id.ibt_dialog_close));
		Button ibt_dialog_share = ((Button) dialog
				.findViewById(R.id.ibt_dialog_share));
		ibt_dialog_share.setOnClickListener(this);
		ibt_dialog_close.setOnClickListener(this);
		
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogAnimationStyle);

		dialog.show();
	}

	/**
	 * Resources.getDimension returns the value already converted to pixels.
	 */
	private float getDimen(int dimenID) {
		return getActivity().getResources().getDimension(dimenID);
	}

	/** 超量流量覆盖层显示 */
	private void drawOverTrafficOverlay() {
		// Builds the red overlay: the caption, the overage charge in a larger font followed by the
		// unit 元, and the overage amount, each centred on the bitmap's width.
		Bitmap beforeBitmap = drawableToBitmap(R.drawable.bg_eraser_red);
		overlayBitmap = Bitmap.createBitmap(beforeBitmap.getWidth(),
				beforeBitmap.getHeight(), beforeBitmap.getConfig());
		Canvas canvas = new Canvas(overlayBitmap);

		// 画笔1，初始化设置
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);

		// 绘制超量流量费用文本
		float mTextSize = getDimen(R.dimen.eraser_tvoverpay_desc_textsize);
		textPaint.setTextSize(mTextSize);
		float measureSize = textPaint.measureText("超量费用约");
		// 绘制文字和背景图片
		canvas.drawBitmap(beforeBitmap, new Matrix(), textPaint);
		canvas.drawText("超量费用约", beforeBitmap.getWidth() / 2 - measureSize
				/ 2, UiHelper.dip2px(getActivity(), getDimen(R.dimen.eraser_overpaydesc_y)), textPaint);

		// 超量费用
		mTextSize = getDimen(R.dimen.eraser_tvoverpay_textsize);
		textPaint.setTextSize(mTextSize - 5);
		textPaint.setTypeface(MappManager.getInstance().fontLowvetica);
		float mText_Y = getDimen(R.dimen.eraser_overpay_y);
		canvas.drawText(overPayAmount, beforeBitmap.getWidth() / 2
				- textPaint.measureText(overPayAmount) / 2, UiHelper.dip2px(getActivity(), mText_Y),
				textPaint);

		// The unit's x position is the right edge of the centred amount. It is measured while the
		// paint still has the amount's size and typeface, so changing the text size first would
		// move it.
		int unitWithPoint = (int) (beforeBitmap.getWidth() / 2 + textPaint
				.measureText(overPayAmount) / 2);
		mTextSize = getDimen(R.dimen.eraser_tvprice_unit_textsize);
		textPaint.setTextSize(mTextSize);
		canvas.drawText("元", unitWithPoint, UiHelper.dip2px(getActivity(), mText_Y), textPaint);

		// 绘制超量流量
		mTextSize = getDimen(R.dimen.eraser_tvovertraffic_textsize);
		textPaint.setTextSize(mTextSize);
		// The typeface is switched back from the custom font before the traffic text is drawn.
		textPaint.setTypeface(Typeface.SANS_SERIF);
		canvas.drawText(overTrafficText, beforeBitmap.getWidth() / 2
				- textPaint.measureText(overTrafficText) / 2, UiHelper.dip2px(getActivity(), getDimen(R.dimen.eraser_overtraffic_y)),
				textPaint);

		beforeWipeImage.setImageBitmap(overlayBitmap);
		beforeWipeImage.setOnTouchListener(new View.OnTouchListener() {
			private float lastX;
			private float lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();

				switch (event.getAction()) {
				// ACTION_DOWN has no break, so a touch-down also runs the MOVE steps: the hint
				// hides and the saving appears as soon as the overlay is touched. On that pass dx
				// and dy are both 0, so no curve is added.
				case MotionEvent.ACTION_DOWN:
					wipePath.reset();
					wipePath.moveTo(x, y);

					lastX = x;// 记录当前的触摸位置
					lastY = y;

					beforeWipeImage.invalidate(); // 刷新图片
				case MotionEvent.ACTION_MOVE:
					if (gestureImage.isShown()) {
						gestureImage.setVisibility(View.GONE);
					}

					// Every move rewrites the title with the picked package's saving and fills in
					// the overage text, revealing those views while the user wipes.
					showSaveMoney(savedMoneyText);
					overTrafficView.setText(overTrafficText);

					if (null == wipePaint) {
						// 第一次涂抹时初始化
						wipePaint = createWipePaint();
					}

					float dx = Math.abs(x - lastX);
					float dy = Math.abs(y - lastY);

					if (dx >= MOVE_TOLERANCE || dy >= MOVE_TOLERANCE) {
						// 二阶贝塞尔曲线平滑连接
						wipePath.quadTo(x, y, (lastX + x) / 2, (lastY + y) / 2);
					}

					lastX = x;
					lastY = y;

					// drawPath
					canvas.drawPath(wipePath, wipePaint);

					beforeWipeImage.invalidate(); // 刷新view image
					beforeWipeImage.setImageBitmap(overlayBitmap);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Switches the title from the participant summary to the saving description, then sets the
	 * amount and its unit.
	 */
	private void showSaveMoney(String saveMoney) {
		titleText.setText(getResources().getString(
				R.string.eradser_savemoney_desc));
		saveMoneyView.setText(saveMoney);
		moneyUnitView.setText(getResources().getString(
				R.string.eradser_savemoney_unit));
	}

	// drawableToBitmap
	private Bitmap drawableToBitmap(int resourceID) {
		Drawable drawable = getResources().getDrawable(resourceID);
		// Renders the drawable at its intrinsic size into a new bitmap. It uses ARGB_8888 unless
		// the drawable reports itself opaque, in which case it uses RGB_565.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
		drawable.draw(canvas);

		return bitmap;
	}

	@Override
	public void onPageSelected(int position) {
		// 当前页的第一个数据索引
		currentPage = position;
		// With textIndex at the page's first product, fillPackageItems reads products 3 * position
		// through 3 * position + 2.
		textIndex = position * PAGE_SIZE;
		if (null != productList & productList.size() > 0) {
			fillPackageItems(position);
		}

		// 第一页时侧滑菜单可全屏拖动
		if (null != slidingMenu && position > 0) {
			// Page one gets mode 1 and any later page gets mode 0; onPause also sets mode 1 after
			// returning to page one.
			slidingMenu.setTouchModeAbove(0);
		} else {
			slidingMenu.setTouchModeAbove(1);
		}

		// Every dot is reset before the selected one is highlighted. packageLayouts and the dots
		// are both built pageCount times, so the loop bound matches the dot count.
		if (packageLayouts != null && packageLayouts.size() > 0) {
			for (int i = 0; i < packageLayouts.size(); i++) {
				indicatorLayout.getChildAt(i).setBackgroundResource(
						R.drawable.bg_selector);
			}
		}

		indicatorLayout.getChildAt(position).setBackgroundResource(
				R.drawable.bg_selector_h);
	}

	/**
	 * Preference store for SIM and user data; onCreateView sets it before any request is made.
	 */
	private AppPreferences simStore;

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	private boolean checkOverPack() {
		loadTrafficStats();
		boolean isOverPackTraffic;
		// A negative remainder means more was used than the monthly total: 500 MB total and 650 MB
		// used leave -150 MB, so the over-allowance layout is chosen. Without a binder,
		// leftTraffic keeps its last value, 0 at first, which reads as not over.
		if (leftTraffic < 0) {
			isOverPackTraffic = true;
		} else {
			isOverPackTraffic = false;
		}
		return isOverPackTraffic;
	}

	private void loadTrafficStats() {
		int simId = simStore.getCurrentSim();
		if (trafficBinder != null) {
			// Negative readings from the binder count as 0, so a negative total on its own cannot
			// make the remainder negative. Each getter is called twice.
			totalAmount = (trafficBinder
					.getTotalThisMonth(simId) < 0) ? 0 : trafficBinder
					.getTotalThisMonth(simId);
			useAmount = (trafficBinder
					.getTrafficUsedThisMonth(simId) >= 0) ? trafficBinder
					.getTrafficUsedThisMonth(simId) : 0;
			leftTraffic = totalAmount - useAmount;
		}
	}

	@Override
	public void onBinderChange(NetTrafficService.TrafficBinder binder) {
		// Only the reference is replaced; the layout chosen in onCreateView is not checked again
		// here.
		trafficBinder = binder;
	}

	/** 加载擦除后显示的图片，读取失败时使用默认图片 */
	private void loadEraserPicture(ImageView eraserDefault) {
		String eraserPicName = simStore.getEraserPicName();
		File file = getActivity().getFileStreamPath(eraserPicName);
		// When the named file is absent, nothing is set and the layout's own background stays. A
		// file that decodes to null or to an empty bitmap, or that throws while being read, falls
		// back to bg_eraser_afterwipe.
		if (file.exists()) {
			try {
				FileInputStream inputStream = getActivity().openFileInput(
						eraserPicName);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				if (null != bitmap && bitmap.getHeight() > 0
						&& bitmap.getWidth() > 0) {
					eraserDefault.setBackgroundDrawable(new BitmapDrawable(
							bitmap));
				} else {
					eraserDefault.setBackgroundResource(R.drawable.bg_eraser_afterwipe);
				}
			} catch (Exception e) {
				Logger2.printThrowable(e);
				eraserDefault.setBackgroundResource(R.drawable.bg_eraser_afterwipe);
			}
		}
	}
}
