/*
 * Lets the user pick a product and enter a phone number to exchange points. refreshPoints loads
 * the total points and the already-exchanged points from UserAttributeManager, subtracts one from
 * the other, and shows the remainder. exchange builds a request from the stored user id, the typed
 * number and the chosen product text, taking the price out of that text. On success it stores the
 * new exchanged total from the response and refreshes. The product is chosen from a dialog of
 * fixed items; a popup built from productList sets the same field through onItemClick, and the
 * phone input is checked on every edit.
 */
package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.android.sjb4g.ui.SpinnerItemAdapter;
import com.valvalio.android.sjb4g.ui.SpinnerPopupWindow;
import com.valvalio.android.sjb4g.ui.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ApiConstants;
import unnamed.AppPreferences;
import unnamed.BaseResponse;
import unnamed.ExchangePointsRequest;
import unnamed.ExchangePointsResponse;
import unnamed.MappManager;
import unnamed.TaskListener;
import unnamed.UserAttributeManager;

/**
 * 话费流量兑换界面
 */
public class TrafficBeeExchangeActivity<E> extends Activity implements
		TextWatcher, View.OnClickListener, SpinnerItemAdapter.OnItemClickListener {

	/**
	 * Modes for setInputIcon: MODE_NONE clears the right-hand icon, while MODE_ERROR and MODE_OK
	 * choose the matching drawable.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_ERROR = 1;
	private static final int MODE_OK = 2;

	// 资源Provider
	private Resources resources;
	// 当前话费
	private TextView currentBeeView;
	// 产品列表
	private TextView productView;
	// 手机号码
	private EditText phoneInput;
	// 兑换按钮
	private Button exchangeButton;
	// 用户积分管理器
	private UserAttributeManager pointsManager;
	// 对话框构造器
	private AlertDialog.Builder dialogBuilder;

	private List<Object> productList;

	private String remainder;

	private String exchangeAmount;

	private String beePoints;

	private SpinnerPopupWindow productPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_bee_exchange);
		setupTitleBar();
		initViews();

		refreshPoints();
	}

	/**
	 * Order matters: loadPoints creates pointsManager, which getExchangeAmount then uses, and
	 * calculateRemainder reads the fields that both of them set.
	 */
	private void refreshPoints() {
		loadPoints();

		getExchangeAmount();

		calculateRemainder(beePoints, exchangeAmount);

		applyFontAndText(currentBeeView, remainder);
	}

	/**
	 * 进行兑换，根据返回值记下已兑换积分，刷新界面
	 */
	private void exchange() {
		final AppPreferences userConfig = AppPreferences.getInstance(getApplicationContext());
		ExchangePointsRequest request = new ExchangePointsRequest();
		request.setUid(userConfig.readAppUserId(userConfig.getCurrentSim()));
		request.setMdn(phoneInput.getText().toString());
		request.setProduct(productView.getText().toString());
		// The price is the digits just before 超币 at the end of the product text, so "移动70M
		// 200超币" gives 200. Text without that ending, including an empty selection, sends 0
		// points.
		Matcher price = Pattern.compile("(\\d+)超币$").matcher(request.getProduct());
		request.setPoints(price.find() ? Long.parseLong(price.group(1)) : 0);
		MappManager.getInstance().callMapp(request, new TaskListener() {
			@Override
			public void before() {
			}

			@Override
			public void after(BaseResponse result) {
				// The response is cast to ExchangePointsResponse only on success. The exchanged
				// total it returns is stored as a string, and refreshPoints then recomputes the
				// remainder from it.
				if (ApiConstants.CODE_SUCCESS == result.getErrorCode()) {
					userConfig.setUserExchanged(String.valueOf(((ExchangePointsResponse) result).getExchanged()));
					refreshPoints();
				} else {
					Toast.makeText(getApplicationContext(), result.getErrorMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initViews() {
		currentBeeView = (TextView) findViewById(R.id.tv_current_bee);
		productView = (TextView) findViewById(R.id.tv_traffic_bee_product);
		phoneInput = (EditText) findViewById(R.id.ed_trafficbee_phonenum);
		exchangeButton = (Button) findViewById(R.id.bt_traffic_bee_exchange);
		setupProductPopup();
		// 设置监听
		productView.setOnClickListener(this);
		exchangeButton.setOnClickListener(this);
		phoneInput.addTextChangedListener(this);
	}

	/**
	 * productList is filled before the popup receives it. Index 0 holds the heading placeholder,
	 * which onProductSelected treats as no choice.
	 */
	private void setupProductPopup() {
		loadProductList();
		productPopup = new SpinnerPopupWindow(this);
		productPopup = new SpinnerPopupWindow(this);
		// 设定列表内容，第一个为什么都是没选择，也就是空
		productPopup.refreshData(productList, 0);
		// 点击监听
		productPopup.setItemListener(this);
	}

	/**
	 * 设置标题栏
	 */
	private void setupTitleBar() {
		// 资源Provider
		resources = getResources();
		// 设置TitleBar
		UiHelper.commondTitleBarConfiguration(TrafficBeeExchangeActivity.this,
				resources.getString(R.string.traffic_bee_exchange_common_title),
				R.drawable.button_back_selector, 0, TrafficBeeExchangeActivity.this,
				TrafficBeeExchangeActivity.this);
	}

	@Override
	public void onClick(View v) {
		// The title bar's left button lands here because setupTitleBar passed this activity as its
		// click listener.
		switch (v.getId()) {

		case R.id.tv_traffic_bee_product:
			showProductDialog();
			break;

		case R.id.bt_traffic_bee_exchange:
			exchange();
			break;

		case R.id.commond_imagebutton_title_leftbutton:
			finish();
			break;

		default:
			break;
		}

	}

	private void openProductList() {
		// 打开下拉列表弹窗
		showProductDropDown();
	}

	private void showProductDialog() {
		loadProductList();
		// The dialog uses its own fixed items rather than productList, with item 0 preselected.
		// The builder is kept and reused, with the title and items set again on every call.
		final String[] items = { "移动30M   100超币", "移动70M   200超币",
				"移动150M   500超币" };
		if (dialogBuilder == null) {
			dialogBuilder = new AlertDialog.Builder(this);
		}

		dialogBuilder.setTitle("产品列表");
		dialogBuilder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					// 点击后赋值给第一个显示控件
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setProductText(items[which]);
					}
				});
		// 创建dialog
		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
	}

	// 点击其他地方隐藏软键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent runs only for touches that no child view consumed, so tapping
		// empty space hides the soft keyboard.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus() returns null when no view has focus, and then the keyboard is left as it
		// is.
		View focus = getCurrentFocus();
		if (focus != null) {
			im.hideSoftInputFromWindow(focus.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		return super.onTouchEvent(event);
	}

	// 给点击的产品赋值
	protected void setProductText(String mContent) {
		productView.setText(mContent);
	}

	// 读取本地产品列表的内容,目前为写死
	private void loadProductList() {
		if (productList == null) {
			productList = new ArrayList<Object>();
		}
		// Entry 0 is the heading placeholder; each later entry ends in a number followed by 超币,
		// which exchange reads as the price.
		productList.add("产品列表");
		productList.add("联通30M      100超币");
		productList.add("联通70M      200超币");
		productList.add("联通150M      500超币");
		productList.add("联通300M      900超币");
		productList.add("联通500M      1500超币");
		productList.add("联通800M      1888超币");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * 输入框监听
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Null or empty text clears the icon. Otherwise the ok or error icon shows whether the
		// whole text passes isMobileNum.
		if (s != null && s.length() > 0) {
			if (isMobileNum(s.toString())) {
				setInputIcon(phoneInput, MODE_OK);
			} else {
				setInputIcon(phoneInput, MODE_ERROR);
			}
		}else{
			setInputIcon(phoneInput, MODE_NONE);
		}
	}

	/**
	 * 使用Typeface字体库设定数字及字母型的UI
	 * */
	private void applyFontAndText(TextView tv, String mContent) {
		tv.setTypeface(MappManager.getInstance().fontLowvetica);
		tv.setText(mContent);
	}

	/**
	 * 读取超币余额
	 * */
	private void loadPoints() {

		if (pointsManager == null) {
			pointsManager = new UserAttributeManager(getApplicationContext());
		}
		beePoints = pointsManager.getPoints();
	}

	/**
	 * 读取超币兑换金额
	 * */
	private String getExchangeAmount() {
		exchangeAmount = pointsManager.getExchangedPoints();
		return exchangeAmount;
	}

	/**
	 * 计算话费余额
	 */
	private String calculateRemainder(String all, String exchange) {
		long temp = 0;
		try {
			// Both values are parsed as longs. If either is null or not numeric, the exception is
			// caught and the remainder shows 0. Example: 1500 total and 200 exchanged gives
			// "1300".
			temp = Long.parseLong(all) - Long.parseLong(exchange);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		remainder = temp + "";
		return remainder;
	}

	private void setInputIcon(EditText ed, int mode) {
		Drawable rightDrawable = null;
		switch (mode) {
		case MODE_ERROR:
			rightDrawable = getResources().getDrawable(R.drawable.bind_error);
			// setCompoundDrawables draws nothing without bounds, so each drawable is sized to its
			// intrinsic width and height.
			rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(),
					rightDrawable.getIntrinsicHeight());
			break;
		case MODE_OK:
			rightDrawable = getResources().getDrawable(R.drawable.bind_ok);
			rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(),
					rightDrawable.getIntrinsicHeight());
			break;
		default:
			break;
		}
		// Only the right-hand slot, index 2, changes; the left, top and bottom drawables are read
		// back and kept. A null rightDrawable removes the icon.
		ed.setCompoundDrawables(ed.getCompoundDrawables()[0],
				ed.getCompoundDrawables()[1], rightDrawable,
				ed.getCompoundDrawables()[3]);
	}

	/**
	 * 根据正则表达式来判断手机号码是否合法
	 */
	public static boolean isMobileNum(String mobileNo) {
		boolean result = false;
		if (TextUtils.isEmpty(mobileNo)) {
			result = false;
		} else {
			// Matches exactly eleven digits that start with 1. Ten digits, a leading plus sign, or
			// any space or letter fails.
			String regex = "^1\\d{10}$";
			Pattern p = Pattern.compile(regex);
			Matcher matcher = p.matcher(mobileNo);
			result = matcher.matches();
		}

		return result;
	}

	/***
	 * 显示下拉列表
	 */
	private void showProductDropDown() {
		// 设定Spinner的宽度
		productPopup.setWidth(productView.getWidth());
		// 定位Spinner的位置（相对产品下拉列表框的位置）
		productPopup.showAsDropDown(productView);
	}

	@Override
	public void onItemClick(int position) {
		onProductSelected(position);
	}

	/**
	 * 选择后回调数据
	 */
	private void onProductSelected(int position) {
		// 如果不是第一个选项
		if (position != 0) {
			// Position 0 is the heading placeholder, so choosing it clears the product field
			// instead of showing its text.
			productView.setText((productList.get(position)).toString());
		} else {
			productView.setText("");
		}
	}
}
