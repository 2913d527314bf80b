/*
 * Shows the details of a product passed in the intent and lets the user order it or pick it, with
 * a points balance and query for product type 6. onCreate must run init, loadData and initTitleBar
 * in that order: init binds the views and preferences, loadData sets productInfo, and initTitleBar
 * and refreshIntegralView both read that state. Points come from a network query (on resume, or
 * after a confirm dialog) or an SMS check. Results are saved to AppPreferences and redrawn from
 * there; a broadcast also redraws the balance. A non-empty "from" extra turns the commit button
 * into saving the product as the current SIM's auto-order product.
 */
package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.android.sjb4g.nettraffic.SmsCheckManager;
import com.valvalio.android.sjb4g.ui.UiHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.TaskListener;
import unnamed.MappManager;
import unnamed.BaseResponse;
import unnamed.QueryCarrierPointsRequest;
import unnamed.QueryCarrierPointsResponse;
import unnamed.ProductSpec;
import unnamed.Logger2;
import unnamed.SimInfoHolder;
import unnamed.AppPreferences;
import unnamed.UmengStats;

/**
 * 加油包详情
 */
public class BoltonDetailActivity extends Activity implements View.OnClickListener {
	//intent 传递对象数据标记KEY
	public static final String SERIALIZABLE_DATA_KEY = "intent_serializable_data";
	/**
	 * Result extra key; setRefreshResult always stores false under it and returns it with result
	 * code 1000.
	 */
	public static final String REFRESH_DATA_KEY = "intent_refresh_boolean_data";
	//数据成员
	private ProductSpec productInfo;
	/**
	 * The "from" extra: any non-empty value selects setting mode, which changes the commit label
	 * and the commit action, and makes back return no result.
	 */
	private String fromSource;
	private SimInfoHolder simInfoHolder;
	/**
	 * Holds the current SIM index, the cached points value and query date, and the per-IMSI MDN,
	 * operator and province codes the query needs.
	 */
	private AppPreferences simManager;
	//界面视图元素
	private RelativeLayout integralLayout;
	private LinearLayout spaceLineLayout;
	private TextView integralValueView;
	private TextView integralDateView;
	private TextView nameTitleView;
	private TextView nameValueView;
	private TextView priceTitleView;
	private TextView priceValueView;
	private TextView flowSizeTitleView;
	private TextView flowSizeValueView;
	private TextView effectiveTitleView;
	private TextView effectiveValueView;
	private TextView validTitleView;
	private TextView validValueView;
	private TextView rangeTitleView;
	private TextView rangeValueView;
	private TextView usedTimeTitleView;
	private TextView usedTimeValueView;
	private TextView chargeTypeTitleView;
	private TextView chargeTypeValueView;
	private TextView goodBrandsTitleView;
	private TextView goodBrandsValueView;
	private TextView tipsView;
	private Button commitButton;

	/**
	 * 返回按钮监听：设置返回结果并关闭
	 */
	protected View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			setRefreshResult();
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bolt_on_detail_view);
		//初始化界面视图
		init();
		//加载显示服务包数据
		loadData();
		//初始化操作栏
		initTitleBar();
		//获取传意图参数值
		fromSource = getIntent().getStringExtra("from");
		// Set after loadData, so it overrides the button text from the layout only in setting
		// mode.
		if(!TextUtils.isEmpty(fromSource)) {
			commitButton.setText("设置");
		}
		//显示积分信息
		refreshIntegralView();
		//注册积分信息刷新广播
		registerIntegralReceiver();
	}
	
	/**
	 * Queries points without a confirm dialog each time the screen comes back, but only for type 6
	 * when the user is bound and carrier points are supported; other cases keep the stored values.
	 */
	protected void onResume() {
		super.onResume();
		//更新本地记录的积分值信息
		if(6 == productInfo.getProductType()
				&& MappManager.isUserBind(this)
				&& true == MappManager.supportQueryCarrierPoints) {
			//进行积分查询
			queryIntegral(false);
		}
		UmengStats.onResume(this);
	};
	
	protected void onPause() {
		super.onPause();
		UmengStats.onPause(this);
	};
	
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call at the end of onCreate, so the receiver lives from creation
		// to destruction.
		unregisterIntegralReceiver();
	};
	
	@Override
	public void onBackPressed() {
		// In setting mode no result is set, so the caller receives RESULT_CANCELED with no data.
		if(TextUtils.isEmpty(fromSource)) {
			setRefreshResult();
		}
		super.onBackPressed();
	}
	
	private void setRefreshResult() {
		Intent intent = new Intent();
		intent.putExtra(BoltonDetailActivity.REFRESH_DATA_KEY, false);
		// Result code 1000 with the refresh flag false, used by back and the title back button
		// outside setting mode.
		setResult(1000, intent);
	}

	/**
	 * 注册积分信息刷新广播
	 */
	private void registerIntegralReceiver() {
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.sjb.action.Bolton_Integral_Broadcast");  
        // With no permission and no handler given, onReceive runs on the main thread and may touch
        // views directly.
        registerReceiver(integralReceiver, filter, null, null);
	}

	/**
	 * 去除所注册的积分信息刷新广播
	 */
	private void unregisterIntegralReceiver() {
		unregisterReceiver(integralReceiver);
	}
	
	/**
	 * 数据成员初始化
	 */
	public void init() {
		// These lookups only work after setContentView, and every later step in onCreate uses
		// these fields.
		integralLayout = (RelativeLayout) findViewById(R.id.bolt_on_detail_integral_layout);
		spaceLineLayout = (LinearLayout) findViewById(R.id.bolt_on_detail_spaceline_layout);
		integralValueView = (TextView) findViewById(R.id.bolt_on_detail_integral_value_textview);
		integralDateView = (TextView) findViewById(R.id.bolt_on_detail_integral_date_textview);
		nameTitleView = (TextView)findViewById(R.id.bolt_on_detail_name_title_textview);
		nameValueView = (TextView)findViewById(R.id.bolt_on_detail_name_value_textview);
		priceTitleView = (TextView)findViewById(R.id.bolt_on_detail_price_title_textview);
		priceValueView = (TextView)findViewById(R.id.bolt_on_detail_price_value_textview);
		flowSizeTitleView = (TextView)findViewById(R.id.bolt_on_detail_flowsize_title_textview);
		flowSizeValueView = (TextView)findViewById(R.id.bolt_on_detail_flowsize_value_textview);
		effectiveTitleView = (TextView)findViewById(R.id.bolt_on_detail_effective_title_textview);
		effectiveValueView = (TextView)findViewById(R.id.bolt_on_detail_effective_value_textview);
		validTitleView = (TextView)findViewById(R.id.bolt_on_detail_valid_title_textview);
		validValueView = (TextView)findViewById(R.id.bolt_on_detail_valid_value_textview);
		rangeTitleView = (TextView)findViewById(R.id.bolt_on_detail_range_title_textview);
		rangeValueView = (TextView)findViewById(R.id.bolt_on_detail_range_value_textview);
		usedTimeTitleView = (TextView)findViewById(R.id.bolt_on_detail_usedtime_title_textview);
		usedTimeValueView = (TextView)findViewById(R.id.bolt_on_detail_usedtime_value_textview);
		chargeTypeTitleView = (TextView)findViewById(R.id.bolt_on_detail_chargetype_title_textview);
		chargeTypeValueView = (TextView)findViewById(R.id.bolt_on_detail_chargetype_value_textview);
		goodBrandsTitleView = (TextView)findViewById(R.id.bolt_on_detail_goodbrands_title_textview);
		goodBrandsValueView = (TextView)findViewById(R.id.bolt_on_detail_goodbrands_value_textview);
		tipsView = (TextView)findViewById(R.id.bolt_on_detail_tips_textview);
		commitButton = (Button)findViewById(R.id.bolt_on_detail_commit_button);
		commitButton.setOnClickListener(this);
		//数据
		simManager = AppPreferences.getInstance(this);
		simInfoHolder = SimInfoHolder.getInstance(this);
		
	}
	
	/**
	 * 加载服务包信息
	 */
	public void loadData() {
		//获取传送过来的服务包对象实例
		productInfo = (ProductSpec) getIntent().getSerializableExtra(SERIALIZABLE_DATA_KEY);
		//显示服务包信息
		bindFieldViews(productInfo.getProductName(), nameTitleView, nameValueView);
		// Each row shows only when its field is non-null and non-empty; an empty price, for
		// example, hides both the price title and the price value.
		bindFieldViews(productInfo.getProductPrice(), priceTitleView, priceValueView);
		bindFieldViews(productInfo.getProductVolume(), flowSizeTitleView, flowSizeValueView);
		bindFieldViews(productInfo.getImmediateEffect(), effectiveTitleView, effectiveValueView);
		bindFieldViews(productInfo.getEffectivePeriod(), validTitleView, validValueView);
		bindFieldViews(productInfo.getProductRange(), rangeTitleView, rangeValueView);
		bindFieldViews(productInfo.getEffectiveHours(), usedTimeTitleView, usedTimeValueView);
		bindFieldViews(productInfo.getChargeType(), chargeTypeTitleView, chargeTypeValueView);
		bindFieldViews(productInfo.getBrands(), goodBrandsTitleView, goodBrandsValueView);
		// The disclaimer is always set, even when empty; unlike the rows above it is never hidden.
		tipsView.setText(productInfo.getDisclaimer());
	}
	
	/**
	 * 初始化操作栏
	 */
	private void initTitleBar() {
		String titleString = getString(R.string.bolt_on_detail_title);
		TextView nameTextView = (TextView)findViewById(R.id.commond_textview_title_name);
		nameTextView.setText(titleString);
		ImageButton leftButton = (ImageButton)findViewById(R.id.commond_imagebutton_title_leftbutton);
		leftButton.setImageResource(R.drawable.button_back_selector);
		Button rightButton = (Button)findViewById(R.id.commond_imagebutton_title_Rightbutton);
		// The listener is set for every type; for other types the button is INVISIBLE, so it keeps
		// its space but cannot be tapped.
		rightButton.setOnClickListener(this);
		//注册监听
		leftButton.setOnClickListener(this);
		// Only type 6 shows the query button and the points row; other types remove the points
		// layout and its separator with GONE.
		if(6 == productInfo.getProductType()) {
			rightButton.setText(getString(R.string.bolt_on_query_title));
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.INVISIBLE);
			//隐藏积分余额
			integralLayout.setVisibility(LinearLayout.GONE);
			spaceLineLayout.setVisibility(LinearLayout.GONE);
		}
	}
	
	/**
	 * 积分信息刷新广播接收器<br>   
	 */
	private BroadcastReceiver integralReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The flag defaults to false, so a matching broadcast without it shows the failure
			// toast; true reloads the view from preferences.
			boolean checkOk = intent.getBooleanExtra("Bolton_Integral_Update_Error", false);
			if ("com.sjb.action.Bolton_Integral_Broadcast".equals(action)) {
				// 刷新积分显示
				if(true == checkOk) {
					refreshIntegralView();
				} else {
					//提示积分查询失败
					UiHelper.showToast(BoltonDetailActivity.this, "积分查询失败，请稍候查询!");
				}
			}
		}
	};
	
	private void handleIntegralResponse(QueryCarrierPointsResponse response) {
		// A negative value leaves the stored value and date as they were, but the view is still
		// redrawn, so it keeps showing the last good result.
		long checkedPoints = response.getPoints();
		if(checkedPoints >= 0) {
			//以yyyy-MM-dd日期格式进行积分更新
			long mills = System.currentTimeMillis();
			// A yyyy-MM-dd string in the default time zone, saved with the value so the view can
			// show when it was last queried.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        	String dateString = df.format(new Date(mills));
			simManager.saveIntegralValueInfo(String.valueOf(checkedPoints));
			simManager.saveIntegralDateInfo(dateString);
		}
		//刷新积分值显示信息
		refreshIntegralView();
	}
	
	private void refreshIntegralView() {
		// Both labels are overwritten from preferences on every path (create, response,
		// broadcast), so the screen always reflects the last saved query.
		String integralValueString = simManager.readIntegralValueInfo();
        String integralDateString =	simManager.readIntegralDateInfo();
        integralValueView.setText(integralValueString);
        integralDateView.setText("上次查询时间:" + integralDateString);
	}
    
    private boolean isEmptyText(String valueString) {
		return (null == valueString || 0 == valueString.length());
	}
    
    private void bindFieldViews(String text, TextView titleTextView, TextView valueTextView) {
		// Only null or a zero-length string hides a row; a whitespace-only value is shown.
		if(isEmptyText(text)) {
			titleTextView.setVisibility(View.GONE);
			valueTextView.setVisibility(View.GONE);
		} else {
			valueTextView.setText(text);
		}
	}
    
    /**
	 * 服务包积分查询
	 */
	private void queryIntegral(boolean isDialog) {
		// The overlay is dismissed in after() on every outcome, including a null response.
		String loadingInfo = getResources().getString(R.string.bolt_loading_querying);
		View viewLoading = UiHelper.loadingLayoutShow(this, loadingInfo);
		//请求
		int simId = simManager.getCurrentSim();
		// The current SIM index picks the IMSI, and the MDN, operator code and province code are
		// all looked up by that IMSI.
		String imsiString = SimInfoHolder.getInstance(this).imsis[simId];
		String mdnString = simManager.getUserMDN(imsiString);
		//获取当前的年份
		SimpleDateFormat formatterDateFormat = new SimpleDateFormat("yyyy");
        Date currentDate = new Date(System.currentTimeMillis()); 
        String currentYearString = formatterDateFormat.format(currentDate);
		// "1900" is used only if formatting yields an empty string; begin and end are the same
		// year, so the query covers the current calendar year.
		if(null == currentYearString || 0 == currentYearString.length()) {
			currentYearString = "1900";
		}
		QueryCarrierPointsRequest request = new QueryCarrierPointsRequest();
		request.setUserId(mdnString);
		request.setOperators(simManager.readSimOperatorCode(imsiString));
		request.setProvince(simManager.readSimProvinceCode(imsiString));
		request.setBeginYear(currentYearString);
		request.setEndYear(currentYearString);
		// A null response is shown as a network error; error code 0 is treated as success and cast
		// to QueryCarrierPointsResponse; any other code shows the server message in a one-button
		// dialog.
		MappManager.getInstance().callMapp(request, new TaskListener() {
			
			@Override
			public void before() {
				
			}
			
			@Override
			public void after(BaseResponse response) {
				UiHelper.loadingLayoutDismiss(viewLoading);
				if(null == response) {
					UiHelper.showToast(BoltonDetailActivity.this, getString(R.string.net_error));
				} else if(0L == response.getErrorCode()) {
					handleIntegralResponse((QueryCarrierPointsResponse) response);
				} else {
					String messageString = response.getErrorMsg();
					UiHelper.showYesNoAlertDialog(BoltonDetailActivity.this, "查询积分信息:", messageString, 
							"确认", null, null, null);
				}
			}
		});
	}
	
    /*
     * 显示订购对话框
     */
    private void showOrderBoltonDialog() {
    	// The dialog takes over the ordering; this screen stays open behind it.
    	BoltonOrderDialog orderBoltonPackage = new BoltonOrderDialog(this, productInfo, 1, null);
    	// 显示确认订购对话框
    	orderBoltonPackage.showDialogOrderBoltonPackage();
    }
    
    /**
     * 短信查询提示对话框监听
     */
    public DialogInterface.OnClickListener smsQueryListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				// Any exception in this handler is only logged, so the user gets no feedback on
				// such failures.
				int simId = simManager.getCurrentSim();
		    	String imsi = simInfoHolder.imsis[simId];
		    	String mcc = simManager.readSimOperatorCode(imsi);
		    	String provinceId = simManager.readSimProvinceCode(imsi);
		    	// The SMS check needs a non-empty IMSI for the current SIM; otherwise a toast asks
		    	// for a SIM, naming the slot from simStatus only when MappManager.hasSimCard is
		    	// true.
		    	if(null != imsi && 0 < imsi.length()) {
		    		SmsCheckManager.getInstance(getApplicationContext()).checkViaSms(BoltonDetailActivity.this, mcc, provinceId, 1, simId, null);
		    	} else {
					String simString = true == MappManager.hasSimCard ? 
							String.format("在卡槽%d中", simInfoHolder.simStatus[simId]) : "";
	    			String msg = String.format("请%s插入sim卡", simString);
					//弹出提示
		    		UiHelper.showToast(BoltonDetailActivity.this, msg);
		    	}
			} catch (Exception e) {
				Logger2.printThrowable(e);
			}
		}
    };
    
    /**
     * 网络查询提示对话框监听
     */
    public DialogInterface.OnClickListener netQueryListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			queryIntegral(true);
		}
    };
    
    /**
     * 确认查询
     */
    private void confirmQuery() {
    	// The network query wins whenever it is available, even if the product has a target
    	// number; SMS is the fallback, and with neither only a toast appears.
    	if(MappManager.isUserBind(this) && true == MappManager.supportQueryCarrierPoints) {
    		String messageString = "确认后会向运营商获取积分信息,请确保网络可用！";
			UiHelper.showYesNoAlertDialog(this, "确认查询?", messageString,
					"确认", "取消", netQueryListener, null);
    	} else if(null != productInfo.getTargetNum() && 0 != productInfo.getTargetNum().length()) {
    		String messageString = "确认后会发送免费查询短信！";
			UiHelper.showYesNoAlertDialog(this, "确认查询?", messageString,
					"确认", "取消", smsQueryListener, null);
    	} else {
    		UiHelper.showToast(this, "积分查询服务号码为空!");
    	}
    }
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.commond_imagebutton_title_leftbutton:
			// Same result rule as onBackPressed: a result is set only outside setting mode.
			if(TextUtils.isEmpty(fromSource)) {
				setRefreshResult();
				finish();
			} else {
				finish();
			}
			break;
		case R.id.commond_imagebutton_title_Rightbutton:
			//确认查询
			confirmQuery();
			break;
		case R.id.bolt_on_detail_commit_button:
			// Outside setting mode this opens the order dialog and stays open. In setting mode it
			// enables auto-order and stores productInfo under the current SIM's IMSI, then
			// finishes without a result.
			if(TextUtils.isEmpty(fromSource)) {
				showOrderBoltonDialog();
			}  else {
				//保存是否自动加油包
				simManager.saveUseable(true);
				//保存订购的服务包数据
				int simId = simManager.getCurrentSim();
				String simImsiString = SimInfoHolder.getInstance(BoltonDetailActivity.this).imsis[simId];
				simManager.saveAutoOrderProductInfo(simImsiString, productInfo);
				finish();
			}
			break;
		default:
			break;
		}
	}

}
