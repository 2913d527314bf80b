package com.valvalio.android.sjb4g.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.android.sjb4g.R;

import unnamed.AppPreferences;

/**
 * 通用界面工具：标题栏、对话框、Toast、加载视图和尺寸换算。
 */
public class UiHelper {

	/** 昵称最长字数 */
	private static final int NICKNAME_MAX_LENGTH = 12;

	/**
	 * This is created lazily under the class lock, and only when runOnMain is called off the main
	 * thread.
	 */
	private static Handler mainHandler;

	/**
	 * 对话框输入完成后回调输入的值
	 */
	public static interface OnValueChangedListener {
		void OnClick(String value);
	}

	/**
	 * 运营商和省份设置完成后回调
	 */
	public static interface OnImsiInfoSetListener {
		/**
		 * Arguments come as (operator, province), the reverse of the parameter order of
		 * dialogSetImsiInfo.
		 */
		void OnClick(String operator, String province);
	}

	// ---------------------------------------------------------------- 标题栏

	public static void commondTitleBarConfiguration(Activity activity, String title, int leftIconRes, int rightIconRes,
			View.OnClickListener leftListener, View.OnClickListener rightListener) {
		// The decor view is the root, so the title bar ids are found anywhere in the window.
		commondTitleBarConfiguration(activity.getWindow().getDecorView(), title, leftIconRes, rightIconRes, leftListener,
				rightListener);
	}

	/**
	 * 设置标题文字和左右按钮；右侧图标为0时隐藏右侧按钮。
	 */
	public static void commondTitleBarConfiguration(View root, String title, int leftIconRes, int rightIconRes,
			View.OnClickListener leftListener, View.OnClickListener rightListener) {
		TextView titleView = (TextView) root.findViewById(R.id.commond_textview_title_name);
		if (titleView != null) {
			titleView.setText(title);
		}
		setTitleButton(root.findViewById(R.id.commond_imagebutton_title_leftbutton), leftIconRes, leftListener);
		setTitleButton(root.findViewById(R.id.commond_imagebutton_title_Rightbutton), rightIconRes, rightListener);
	}

	/**
	 * A null button is skipped. Icon 0 hides the button and leaves its listener as it was. An
	 * ImageView takes the icon as its image, and any other view takes it as its background.
	 */
	private static void setTitleButton(View button, int iconRes, View.OnClickListener listener) {
		if (button == null) {
			return;
		}
		if (iconRes == 0) {
			button.setVisibility(View.GONE);
			return;
		}
		if (button instanceof ImageView) {
			((ImageView) button).setImageResource(iconRes);
		} else {
			button.setBackgroundResource(iconRes);
		}
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(listener);
	}

	// ---------------------------------------------------------------- Toast

	public static void showToast(final Context context, final String msg) {
		// Null and empty messages show nothing.
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// The application context is used because the Runnable may run after the calling
				// Activity is gone.
				Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 使用自定义布局 custome_toast_layout 的 Toast
	 */
	public static void showToastView(final Context context, final String msg) {
		// Unlike showToast, a null or empty message still shows the layout.
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Context app = context.getApplicationContext();
				View layout = LayoutInflater.from(app).inflate(R.layout.custome_toast_layout, null);
				((TextView) layout.findViewById(R.id.tvForToast)).setText(msg);
				Toast toast = new Toast(app);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();
			}
		});
	}

	/**
	 * 按运营商（10086 移动、10010 联通、10001 电信）换背景的 Toast
	 */
	public static void showOperatorToastView(final Context context, final String msg, final String operatorCode) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Context app = context.getApplicationContext();
				View layout = LayoutInflater.from(app).inflate(R.layout.operator_toast_layout, null);
				TextView textView = (TextView) layout.findViewById(R.id.operator_toast_textview);
				textView.setText(msg);
				// Any other code, null included, keeps the layout's own background.
				if ("10010".equals(operatorCode)) {
					textView.setBackgroundResource(R.drawable.operator_toast_cuc);
				} else if ("10001".equals(operatorCode)) {
					textView.setBackgroundResource(R.drawable.operator_toast_ctc);
				} else if ("10086".equals(operatorCode)) {
					textView.setBackgroundResource(R.drawable.operator_toast_cmc);
				}
				Toast toast = new Toast(app);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();
			}
		});
	}

	/**
	 * On the main thread the runnable runs inline, before this returns. From any other thread it
	 * is posted and runs later.
	 */
	private static void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
			return;
		}
		// The lock stops two background callers from each creating a handler.
		synchronized (UiHelper.class) {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
		}
		mainHandler.post(runnable);
	}

	// ---------------------------------------------------------------- 加载视图

	/**
	 * 显示界面中的加载视图（loading_progress），没有时加到内容区域上。
	 */
	public static View loadingLayoutShow(Activity activity, String text) {
		// This overload always adds a loading layout when none exists. The View overload only adds
		// one to frame or relative roots.
		View loading = activity.findViewById(R.id.loading_layout);
		if (loading == null) {
			// The content container covers the whole window body, so the overlay does too.
			loading = addLoadingLayout((ViewGroup) activity.findViewById(android.R.id.content));
		}
		return showLoading(loading, text);
	}

	public static View loadingLayoutShow(View root, String text) {
		View loading = root.findViewById(R.id.loading_layout);
		// Other containers are left unchanged, and null comes back.
		if (loading == null && (root instanceof FrameLayout || root instanceof RelativeLayout)) {
			loading = addLoadingLayout((ViewGroup) root);
		}
		return showLoading(loading, text);
	}

	private static View addLoadingLayout(ViewGroup container) {
		// Passing false resolves the inflated params against the container without attaching.
		// addView then attaches it at full width and height.
		View loading = LayoutInflater.from(container.getContext()).inflate(R.layout.loading_progress, container, false);
		container.addView(loading, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return loading;
	}

	private static View showLoading(View loading, String text) {
		// A null result can be passed straight to loadingLayoutDismiss, which ignores null.
		if (loading == null) {
			return null;
		}
		TextView textView = (TextView) loading.findViewById(R.id.loading_progress_bar_text);
		if (textView != null) {
			textView.setText(text);
		}
		loading.setVisibility(View.VISIBLE);
		return loading;
	}

	public static void loadingLayoutDismiss(View loadingView) {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	// ---------------------------------------------------------------- 对话框

	/**
	 * 最多三个按钮的提示框：按钮1为确定位，按钮2为中间位，按钮3为取消位；文字为空的按钮不显示。
	 */
	public static void showAlertDialog(Context context, String title, String message, String label1,
			DialogInterface.OnClickListener listener1, String label2, DialogInterface.OnClickListener listener2,
			String label3, DialogInterface.OnClickListener listener3) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
		// TextUtils.isEmpty treats null and "" the same, so either one hides the button.
		if (!TextUtils.isEmpty(label1)) {
			builder.setPositiveButton(label1, listener1);
		}
		if (!TextUtils.isEmpty(label2)) {
			builder.setNeutralButton(label2, listener2);
		}
		if (!TextUtils.isEmpty(label3)) {
			builder.setNegativeButton(label3, listener3);
		}
		builder.show();
	}

	/**
	 * 列表对话框，点击后回调所选的序号
	 */
	public static void showAlertDialog(Context context, String title, String[] items,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setItems(items, listener).show();
	}

	/**
	 * 确定/取消对话框；取消文字为null时只有一个按钮。
	 */
	public static void showYesNoAlertDialog(Context context, String title, String message, String yesLabel,
			String noLabel, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		// The null middle label is left out, so at most two buttons show. A null or empty noLabel
		// leaves only one.
		showAlertDialog(context, title, message, yesLabel, yesListener, null, null, noLabel, noListener);
	}

	/**
	 * 24小时制时间选择
	 */
	public static void showTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener listener, int hour,
			int minute) {
		new TimePickerDialog(context, listener, hour, minute, true).show();
	}

	/**
	 * 输入流量值（MB）的对话框，只回调合法的数字，不保存。
	 */
	public static void showSettingFlowDialog(final Context context, String title, String currentValue,
			final OnValueChangedListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.settings_dialog_view, null);
		((TextView) view.findViewById(R.id.settings_dialog_title)).setText(title);
		final EditText input = (EditText) view.findViewById(R.id.settings_dialog_input_exit);
		if (currentValue != null) {
			input.setText(currentValue);
			input.setSelection(currentValue.length());
		}
		showInputDialog(context, view, new InputChecker() {
			@Override
			public boolean check(Dialog dialog) {
				String value = input.getText().toString().trim();
				float mb;
				try {
					// parseFloat also accepts forms like "1e3", "Infinity" and "NaN". The check
					// below rejects the infinite, NaN and negative results.
					mb = Float.parseFloat(value);
				} catch (NumberFormatException e) {
					// -1 sends unparsable text down the same error path as a negative number.
					mb = -1;
				}
				if (mb < 0 || Float.isInfinite(mb) || Float.isNaN(mb)) {
					input.setError("请输入正确的数值");
					return false;
				}
				if (listener != null) {
					// The number is re-formatted, so an input of "5" is returned as "5.0".
					listener.OnClick(String.valueOf(mb));
				}
				return true;
			}
		});
	}

	/**
	 * 设置昵称的对话框：检查为空或过长后回调。
	 */
	public static void showUsercenterSettingNicknameDialog(final Context context, String title,
			String currentNickname, final OnValueChangedListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_usercenter_nickname, null);
		((TextView) view.findViewById(R.id.settings_dialog_title)).setText(title);
		final EditText input = (EditText) view.findViewById(R.id.settings_dialog_input_exit);
		input.setHint(R.string.usercenter_input_nickname);
		if (currentNickname != null) {
			input.setText(currentNickname);
			input.setSelection(currentNickname.length());
		}
		showInputDialog(context, view, new InputChecker() {
			@Override
			public boolean check(Dialog dialog) {
				String value = input.getText().toString().trim();
				// The value is trimmed first, so input of only spaces counts as empty.
				if (value.length() == 0) {
					showToast(context, context.getString(R.string.usercenter_warning_nickname));
					return false;
				}
				// Length is counted after trimming, so 12 characters with surrounding spaces still
				// pass.
				if (value.length() > NICKNAME_MAX_LENGTH) {
					showToast(context, context.getString(R.string.usercenter_warning_nickname_lengh));
					return false;
				}
				if (listener != null) {
					listener.OnClick(value);
				}
				return true;
			}
		});
	}

	/**
	 * Returning false keeps the dialog open so the input can be corrected.
	 */
	private interface InputChecker {
		/** 返回 true 时关闭对话框 */
		boolean check(Dialog dialog);
	}

	private static void showInputDialog(Context context, View view, final InputChecker checker) {
		// With null listeners both buttons dismiss by default. The positive button's behaviour is
		// replaced after show.
		final AlertDialog dialog = new AlertDialog.Builder(context).setView(view)
				.setPositiveButton(context.getString(R.string.button_ok), null)
				.setNegativeButton(context.getString(R.string.button_cancel), null).create();
		// getButton returns null until the dialog is shown, so show must come first.
		dialog.show();
		// 输入不合法时保持对话框打开
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checker.check(dialog)) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 选择省份和运营商，回调顺序为（运营商，省份）。
	 */
	public static void dialogSetImsiInfo(Context context, String currentProvince, String currentOperator,
			final OnImsiInfoSetListener listener) {
		Resources resources = context.getResources();
		// Selections map back to these arrays by position. The adapters must use the same arrays,
		// and both must be non-empty.
		final String[] provinces = resources.getStringArray(R.array.city_labels);
		final String[] operators = resources.getStringArray(R.array.operator_labels);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_sms_imsi, null);
		final Spinner citySpinner = (Spinner) view.findViewById(R.id.dialog_spinner_sim_city);
		final Spinner operatorSpinner = (Spinner) view.findViewById(R.id.dialog_spinner_sim_operator);
		setSpinner(context, citySpinner, provinces, currentProvince);
		setSpinner(context, operatorSpinner, operators, currentOperator);

		final Dialog dialog = new Dialog(context);
		dialog.setContentView(view);
		view.findViewById(R.id.btn_ok_sms_activity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.OnClick(operators[operatorSpinner.getSelectedItemPosition()],
							provinces[citySpinner.getSelectedItemPosition()]);
				}
			}
		});
		view.findViewById(R.id.btn_cancel_sms_activity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * If current is null or not found, the spinner stays on its first item.
	 */
	private static void setSpinner(Context context, Spinner spinner, String[] items, String current) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(current)) {
				spinner.setSelection(i);
				break;
			}
		}
	}

	/**
	 * 选择结算日，保存到当前卡，回调日期数字（不带"日"）。
	 */
	public static void dialogSelectAccountDay(final Context context, int selectedIndex, String[] items,
			final OnValueChangedListener listener) {
		new AlertDialog.Builder(context).setTitle(R.string.flowsetting_operator_name_account_day)
				.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Index 0 is day 1, so items must list the days in order from the 1st.
						int day = which + 1;
						AppPreferences prefs = AppPreferences.getInstance(context);
						// The day is saved before the callback, against the SIM that preferences
						// hold as current.
						prefs.saveCurrentDayAccount(prefs.getCurrentSim(), day);
						if (listener != null) {
							listener.OnClick(String.valueOf(day));
						}
					}
				}).show();
	}

	/**
	 * 选择自动校准频率，保存并回调频率代码（100 起）。
	 */
	public static void dialogSelectFrequency(final Context context, int selectedIndex, String[] items,
			final OnValueChangedListener listener) {
		new AlertDialog.Builder(context).setTitle(R.string.autocorrect_fre_dialog_title)
				.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Index 0 maps to code 100 and index 2 to code 102. The callback receives
						// the saved code.
						int code = which + 100;
						AppPreferences.getInstance(context).saveAutoCorrectFrequency(code);
						if (listener != null) {
							listener.OnClick(String.valueOf(code));
						}
					}
				}).show();
	}

	// ---------------------------------------------------------------- 尺寸换算

	public static int dpToPx(Resources resources, float dp) {
		// The result is rounded to the nearest pixel: 1.5dp at density 1.5 gives 2.25, so 2px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
	}

	public static int dip2px(Context context, float dp) {
		return dpToPx(context.getResources(), dp);
	}

	public static int sp2px(Context context, float sp) {
		// Adding 0.5 then truncating rounds halves up for positive sizes: 14sp at scaledDensity
		// 1.5 gives 21px.
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
