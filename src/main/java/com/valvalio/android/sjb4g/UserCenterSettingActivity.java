/*
 * Lets the user view and change their portrait and nickname. onCreate sets up the title bar, a
 * settings list with a portrait option and a nickname option, and a loading overlay, then fills
 * the options from UserAttributeManager. A nickname change goes straight to setNickName. A
 * portrait change picks an image from the gallery or the camera, sends it through a crop activity,
 * and passes the cropped bitmap to setPortrait. Both calls report back through handler, keyed by
 * what and arg1. Each handled result hides the overlay, and a success also updates the option and
 * requests a fresh copy of the user attributes.
 */
package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.valvalio.android.sjb4g.ui.UiHelper;
import unnamed.AppPreferences;
import unnamed.UserAttributeManager;

public class UserCenterSettingActivity extends Activity implements
		OnClickListener {
	private Resources resources;

	private LinearLayout mainLayout;
	private int margin;

	private SettingModuleLayout settingList;
	private SettingModuleLayout.SumOption nickNameOption;
	private SettingModuleLayout.UserIconOption portraitOption;

	/**
	 * Request codes used by onActivityResult to tell the gallery, camera and crop results apart.
	 */
	private static final int REQUEST_PICK = 0;
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_CROP = 2;
	/**
	 * Holds the value last sent to setNickName, so the RESULT_OK branch can show it without
	 * reading the reply.
	 */
	private String nickName;
	private Bitmap portrait;
	private AppPreferences userConfig;
	/**
	 * The file name is fixed once, when the activity is constructed. The camera writes to this
	 * file and the crop step later reads from the same path.
	 */
	private File cameraFile = new File(Environment.getExternalStorageDirectory(), createImageFileName());

	private UserAttributeManager userService;
	private RelativeLayout loadingLayout;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, the
	 * main thread, so handleMessage can touch views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 设置昵称结果
			case UserAttributeManager.MSG_NICKNAME:
				// arg1 carries the result code. A code that matches no case here leaves the
				// loading overlay showing.
				switch (msg.arg1) {
				case UserAttributeManager.RESULT_SPECIAL_ERROR:
					// 数据异常
					Toast.makeText(getApplicationContext(),
							R.string.usercenter_error_data, Toast.LENGTH_SHORT)
							.show();
					loadingLayout.setVisibility(View.INVISIBLE);
					break;
				case UserAttributeManager.RESULT_EXCEPTION:
					// 属性设置失败.
					Toast.makeText(getApplicationContext(),
							R.string.usercenter_error_attribute,
							Toast.LENGTH_SHORT).show();
					loadingLayout.setVisibility(View.INVISIBLE);
					break;
				case UserAttributeManager.RESULT_FAILED:
					// 设置失败
					Toast.makeText(getApplicationContext(),
							R.string.net_error, Toast.LENGTH_SHORT).show();
					loadingLayout.setVisibility(View.INVISIBLE);
					break;
				case UserAttributeManager.RESULT_OK:
					// 设置成功
					Toast.makeText(getApplicationContext(),
							R.string.usercenter_set_ok, Toast.LENGTH_SHORT)
							.show();
					// On success the option shows the nickname that was sent, and getUserAttribute
					// is asked to refresh using the same handler.
					nickNameOption.setValue(nickName);
					userService.getUserAttribute(handler);
					loadingLayout.setVisibility(View.INVISIBLE);
					break;
				}
				break;
			// 设置头像结果
			case UserAttributeManager.MSG_PORTRAIT:
				switch (msg.arg1) {
				case UserAttributeManager.RESULT_SPECIAL_ERROR:
					// 数据异常
					Toast.makeText(getApplicationContext(),
							R.string.usercenter_error_data, Toast.LENGTH_SHORT)
							.show();
					loadingLayout.setVisibility(View.INVISIBLE);
					break;
				case UserAttributeManager.RESULT_EXCEPTION:
					// 属性设置失败.
					Toast.makeText(getApplicationContext(),
							R.string.usercenter_error_attribute,
							Toast.LENGTH_SHORT).show();
					loadingLayout.setVisibility(View.INVISIBLE);
					break;
				case UserAttributeManager.RESULT_FAILED:
					// 设置失败
					Toast.makeText(getApplicationContext(),
							R.string.net_error, Toast.LENGTH_SHORT).show();
					loadingLayout.setVisibility(View.INVISIBLE);
					break;
				case UserAttributeManager.RESULT_OK:
					// 设置成功
					Toast.makeText(getApplicationContext(),
							R.string.usercenter_set_ok, Toast.LENGTH_SHORT)
							.show();
					portraitOption.setValue(portrait);

					userService.getUserAttribute(handler);
					loadingLayout.setVisibility(View.INVISIBLE);
					break;
				}
				break;
			}
		};
	};

	private void loadUserInfo() {
		// A null portrait keeps the default drawable already set. nickName is overwritten even
		// when null, replacing the value read from userConfig in addNickNameOption.
		portrait = userService.getPortrait();
		if (portrait != null) {
			portraitOption.setValue(portrait);
		}
		nickName = userService.getNickName();
		if (nickName != null) {
			nickNameOption.setValue(nickName);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_setting);

		userConfig = AppPreferences.getInstance(this);

		resources = getResources();
		userService = new UserAttributeManager(getApplicationContext());

		// initViews must run before loadUserInfo, because loadUserInfo writes into the options
		// that initViews creates.
		configTitleBar();
		initViews();
		loadUserInfo();
	}

	private void initViews() {
		mainLayout = (LinearLayout) findViewById(R.id.linearlayout_main);
		// The margin is read before initSettingList because createLayoutParams uses it when the
		// list is added.
		margin = (int) resources
				.getDimension(R.dimen.protect_setting_margin);

		initSettingList();

		// 加载布局
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);

		// 修改加载文字
		TextView loadingText = (TextView) loadingLayout
				.findViewById(R.id.loading_progress_bar_text);
		loadingText.setText(getResources().getString(
				R.string.usercenter_loading_text));
	}

	private void initSettingList() {
		settingList = new SettingModuleLayout(this);
		settingList.setTitle(resources
				.getString(R.string.usercenter_self_setting));

		addPortraitOption();
		addNickNameOption();

		mainLayout.addView(settingList.getView(), createLayoutParams());
	}

	private void addPortraitOption() {
		portraitOption = new SettingModuleLayout.UserIconOption();
		portraitOption.setName(resources
				.getString(R.string.usercenter_portrait));
		// The default portrait bitmap stays in place until loadUserInfo or a successful upload
		// replaces it.
		portraitOption.setValue(loadBitmap(R.drawable.user_default_portraint));

		portraitOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPortraitDialog();
			}
		});
		settingList.addOption(portraitOption);
	}

	private void addNickNameOption() {
		nickNameOption = new SettingModuleLayout.SumOption();
		nickNameOption.setName(resources
				.getString(R.string.usercenter_nick_name));
		nickName = userConfig.getUserNickName();

		nickNameOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens with the current nickName filled in. On confirm it shows the
				// overlay, stores the new value and sends it, and the handler reports the outcome.
				UiHelper.showUsercenterSettingNicknameDialog(UserCenterSettingActivity.this, "设置昵称", nickName, 
						new UiHelper.OnValueChangedListener() {
					
					@Override
					public void OnClick(String value) {
						loadingLayout.setVisibility(View.VISIBLE);
						nickName = value;
						userService.setNickName(value, handler);
					}
				});
			}
		});
		settingList.addOption(nickNameOption);
	}

	private LinearLayout.LayoutParams createLayoutParams() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = margin;
		return layoutParams;
	}

	private void configTitleBar() {
		UiHelper.commondTitleBarConfiguration(UserCenterSettingActivity.this,
				resources.getString(R.string.usercenter_user_setting),
				R.drawable.button_back_selector, 0 ,
				this, this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commond_imagebutton_title_leftbutton:
			finish();
			break;
		}
	}

	private void showPortraitDialog() {
		new AlertDialog.Builder(UserCenterSettingActivity.this)
				.setTitle(resources.getString(R.string.usercenter_set_portrait))
				.setNegativeButton("取消", null)
				.setItems(R.array.operator_user_pic,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Item 0 of operator_user_pic opens the gallery and item 1 opens
								// the camera. Any other index does nothing.
								switch (which) {
								case 0: {
									Intent intentFromGallery = new Intent(
											Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									startActivityForResult(intentFromGallery,
											REQUEST_PICK);
									break;
								}
								case 1: {
									Intent cameraintent = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									cameraintent.addCategory(Intent.CATEGORY_DEFAULT);
									// EXTRA_OUTPUT tells the camera to save the full image to
									// cameraFile, so the REQUEST_CAMERA result is read from that
									// file rather than from the returned intent.
									cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(cameraFile));
									startActivityForResult(cameraintent,
											REQUEST_CAMERA);
									break;
								}
								default:
									break;
								}
							}
						}).show();
	}

	private Bitmap loadBitmap(int id) {
		Drawable drawable = resources.getDrawable(id);
		// Throws ClassCastException if the resource is not a bitmap drawable, for example a
		// selector or a shape.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		Bitmap bitmap = bitmapDrawable.getBitmap();
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result except RESULT_CANCELED is handled. A gallery result must carry data and a
		// URI, while a crop result is used only when data is non-null.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_PICK:
				cropImage(data.getData());
				break;
			case REQUEST_CAMERA:
				cropImage(Uri.fromFile(cameraFile));
				break;
			case REQUEST_CROP:
				if (data != null) {
					setPortraitFromData(data);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void cropImage(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Asks for a square crop scaled to 300 by 300 pixels. return-data makes the crop activity
		// return the bitmap in the data extra, which setPortraitFromData reads.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		
		startActivityForResult(intent, REQUEST_CROP);
	}

	//生成图片名称
	private String createImageFileName() {
		// The quoted IMG is literal text, so the name is IMG_ followed by the date and time in the
		// default time zone, then .jpg.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";

	}

	private void setPortraitFromData(Intent data) {
		Bundle extras = data.getExtras();

		if (extras != null) {
			// portrait is assigned before the upload so that the RESULT_OK branch of the handler
			// can display it. If there are no extras, nothing is sent and the overlay stays
			// hidden.
			portrait = extras.getParcelable("data");
			userService.setPortrait(portrait, handler);
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}
}
