/*
 * Shows a splash screen, starts background services and then sends the user on to another screen.
 * onCreate reads whether a user is bound. A bound user sees a two-stage icon animation and an
 * operator/province label. An unbound user sees a saved background image while a three-second
 * timer thread runs. Either path posts one message to the shared handler, which runs jumpActivity.
 * jumpActivity compares the installed version code with the one stored in preferences: on a
 * mismatch it shows swipeable guide pages, whose trailing blank page saves the version and opens
 * binding; otherwise it opens binding or the main screen, depending on whether the current SIM is
 * initialised.
 */
package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficService;
import com.valvalio.android.sjb4g.push.PushService;
import com.valvalio.android.sjb4g.ui.JazzyViewPager;
import com.valvalio.android.sjb4g.ui.OutlineContainer;

import java.io.File;
import java.io.FileInputStream;

import unnamed.AppPreferences;
import unnamed.Logger2;
import unnamed.MappManager;
import unnamed.SimInfoHolder;
import unnamed.ToolsUtils;
import unnamed.UmengStats;

public class SplashActivity extends Activity {
	private static final String TAG = "SplashActivity";
	private RelativeLayout mainView;
	private Bitmap splashBitmap;
	private AppPreferences configManager;
	private SimInfoHolder simManager;
	private RelativeLayout bindBgLayout;
	/**
	 * 是否已经绑定过用户
	 */
	private boolean is_bind_user = false;
	/**
	 * Name of the private preferences file that holds the version code recorded after the guide
	 * pages were swiped through. The trailing space is part of the name, so every read and write
	 * must use this exact constant.
	 */
	private static final String PREFS_NAME = "loading ";
	private static final String KEY_LOCAL_VERSION = "local_version";

	/**
	 * The handler is created while the activity is constructed, so it is bound to the main thread.
	 * Messages sent from the timer thread or from delayed runnables therefore run jumpActivity on
	 * the UI thread. The isFinishing check drops messages that arrive after the activity has
	 * closed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				jumpActivity();
			}
		}
	};

	/**
	 * requestWindowFeature must run before setContentView, or the framework throws. is_bind_user
	 * must be set before showSplashContent and waitThenNavigate, because both branch on it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity上面的标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉信息栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 开启提示升级
		MappManager.updateCheckPending = true;

		setContentView(R.layout.activity_splash_view);
		// 取得主要视图指针
		mainView = (RelativeLayout) findViewById(R.id.main_view);
		bindBgLayout = (RelativeLayout) findViewById(R.id.relayout_splash_bind_bg);
		// Hidden by default; only the bound-user path, through setupOperatorInfo, makes it
		// visible.
		bindBgLayout.setVisibility(View.GONE);

		// 取得配置管理器的引用
		configManager = AppPreferences.getInstance(this);
		simManager = SimInfoHolder.getInstance(this);
		// 启动流量和推送服务
		startServices();
		// 判断是否登录并加载启动页
		is_bind_user = MappManager.isUserBind(SplashActivity.this);
		showSplashContent();

		// 非自动登陆时3秒钟无操作后跳转下个页面
		waitThenNavigate();
		
	}

	/** 动作1：未绑定时等待3秒后跳转 */
	private void waitThenNavigate() {
		// 3秒钟后跳转
		if (!is_bind_user) {
			// Only unbound users get this timer. Bound users are moved on by the delayed callbacks
			// in playIconAnimation instead, so each path schedules exactly one navigation message.
			new Thread() {
				public void run() {
					try {
						// If the activity is finished before the 3 seconds pass, the message is
						// still sent, but the handler drops it.
						sleep(3000);
					} catch (Exception e) {
						Logger2.printThrowable(e);
					}
					// Sent even when sleep is interrupted, so an interrupt only shortens the wait.
					Message msg = handler.obtainMessage();
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/** 动作2：启动网络和推送服务 */
	private void startServices() {
		// 设置流量信息显示服务是否启动
		Intent intent = new Intent(this, NetTrafficService.class);
		startService(intent);
		// Status strings are compared with "1", so any other value, including null, leaves the
		// feature off and sends no broadcast.
		if("1".equals(configManager.readAutoDisconnectStatus())){
			Intent intentAutoDisconnectGprs = new Intent("intent.action.auto_disconnected_setting_change");
			// setPackage limits delivery of the broadcast to receivers inside this app's own
			// package.
			intentAutoDisconnectGprs.setPackage(getPackageName());
			sendBroadcast(intentAutoDisconnectGprs);
		}
		// 开启状态栏和推送服务
		if ("1".equals(configManager.readOpenNotifiBarStatus())) {
			Intent serviceIntent = new Intent(this, PushService.class);
			startService(serviceIntent);
		}
	}

	/** 动作3：启动主页 */
	public void startMainActivity() {
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		// 设置activity跳转状态，在跳转效果需要用到
		this.overridePendingTransition(R.anim.umeng_xp_fade_in,
				R.anim.umeng_xp_fade_out);
		// 关闭当前页面
		finish();
	}

	/** 动作4：启动绑定 */
	public void startBindActivity() {
		Intent intent = null;
		// The SERVICE_CODE switch picks the password-based binding screen; otherwise the default
		// binding screen opens. Either way, finish removes the splash from the back stack.
		if(AppPreferences.getInstance(SplashActivity.this).readFunctionSwitch("SERVICE_CODE")){
			intent = new Intent(SplashActivity.this, BindServicePasswordActivity.class);
		}else{
			intent = new Intent(SplashActivity.this, BindActivity.class);
		}
		startActivity(intent);
		finish();

	}

	private void showSplashContent() {
		// 如果绑定过
		if (is_bind_user) {
			playIconAnimation();
			return;
		} else {
			// 未绑定
			loadSavedSplashBackground();

		}
	}

	@SuppressWarnings("deprecation")
	private void loadSavedSplashBackground() {
		// The saved image is decoded only if its file exists; if the file is missing, the layout's
		// own background stays. An image that fails to decode, a zero-sized image or any exception
		// falls back to the splash_bg drawable.
		File file = this.getFileStreamPath(getLoadPageFileName());
		if (file.exists()) {
			try {
				FileInputStream fis = openFileInput(getLoadPageFileName());
				this.splashBitmap = BitmapFactory.decodeStream(fis);
				if (this.splashBitmap != null
						&& this.splashBitmap.getHeight() > 0
						&& this.splashBitmap.getWidth() > 0) {
					mainView.setBackgroundDrawable(new BitmapDrawable(
							this.splashBitmap));
				} else {
					mainView.setBackgroundResource(R.drawable.splash_bg);
				}
			} catch (Exception e) {
				Logger2.printThrowable(e);
				mainView.setBackgroundResource(R.drawable.splash_bg);
			}
		}
	}

	private void playIconAnimation() {
		is_bind_user = true;
		final ImageView imageView_icon = (ImageView) findViewById(R.id.imageview_icon);
		final ImageView imageViewAnimation = (ImageView) findViewById(R.id.imageview);
		// Fill-after keeps the view on the animation's final frame, and the duration set here
		// overrides the one in the resource.
		final Animation animation = AnimationUtils.loadAnimation(this,R.anim.floatwindow_anim);
		animation.setFillAfter(true);
		animation.setDuration(1000);
		// 处理背景图
		imageView_icon.setVisibility(View.VISIBLE);
		// Timeline: the icon shows for 1000 ms, then the animated image plays for 1000 ms, then a
		// message reaches the handler. The jump therefore comes about 2 s after this call, while
		// the operator label below is filled in at once.
		imageView_icon.postDelayed(new Runnable() {
					public void run() {
						imageView_icon.setVisibility(View.GONE);
						imageViewAnimation.setVisibility(View.VISIBLE);
						imageViewAnimation.startAnimation(animation);
						imageViewAnimation.postDelayed(new Runnable() {
							public void run() {
								Message msg = handler.obtainMessage();
								handler.sendMessage(msg);
							}
						}, 1000);

					};
				}, 1000);
		/** 设置运营商信息 */
		setupOperatorInfo();
		
		

	}

	private void setupOperatorInfo() {
		bindBgLayout
				.setVisibility(View.VISIBLE);
		TextView tv = (TextView) findViewById(R.id.tv_splash_des);
		ImageView imageView_icon = (ImageView) findViewById(R.id.iv_splash_icon);
		int currentSim = configManager.getCurrentSim();
		SimInfoHolder simInfoHolder = SimInfoHolder.getInstance(this);
		// The IMSI of the current SIM is the key for the stored operator and province codes.
		String imsi = simInfoHolder.imsis[currentSim];
		String operatorCode = configManager.readSimOperatorCode(imsi);
		String provinceCode = configManager.readSimProvinceCode(imsi);
		String provinceName = ToolsUtils.getProvinceNameByCode(provinceCode);

		String[] operaters = getResources().getStringArray(
				R.array.operator_labels_simple);
		// Defaults to entry 0 and icon_cmc. Codes 10010 and 10001 switch to entries 1 and 2, and
		// any other code, or null, keeps the default.
		String des = operaters[0];
		int iconSrc = R.drawable.icon_cmc;
		if ("10086".equals(operatorCode)) {
			des = operaters[0];
			iconSrc = R.drawable.icon_cmc;
		} else if ("10010".equals(operatorCode)) {
			des = operaters[1];
			iconSrc = R.drawable.icon_cuc;
		} else if ("10001".equals(operatorCode)) {
			des = operaters[2];
			iconSrc = R.drawable.icon_ctc;
		}

		// The province name is prepended with no separator. For example, province name P with
		// operator code 10010 shows P followed directly by operaters[1].
		des = provinceName + des;
		imageView_icon.setImageResource(iconSrc);
		tv.setText(des);
	}

	/**
	 * 动作5：跳转处理 1.通过版本号检测是否需要显示导览页 2.SIM未初始化 -> 跳转到绑定页 3.其他 -> 跳转到主页面
	 */
	private void jumpActivity() {
		// 启动新页面
		if (isNewVersion()) {
			// 新版本，重置版本日期并显示导览页
			AppPreferences.getInstance(this).saveVersionDate2("1900-01-01 00:00:00");
			showGuidePages();
		} else {
			int currentSim = configManager.getCurrentSim();
			// 当前SIM未初始化,去绑定
			if (-1 != currentSim
					&& true != configManager.isSimInit(simManager.imsis[currentSim])) {
				startBindActivity();
			} else {
				startMainActivity(); // 跳转到主页面
			}
		}
	}

	/*
	 * 判断启动画面文件名称
	 */
	private String getLoadPageFileName() {
		return this.configManager.getLoadPageName();
	}

	/*
	 * 使用ViewPager来处理多张BitMap的切换 Slide Control Functions
	 */
	// -------------------公共变量部分------------------------------
	private final static int[] TIPS_IMAGES = { R.drawable.tips1,
			R.drawable.tips2, R.drawable.tips3, R.drawable.tips4 };
	// 点状视图切换变量
	private LinearLayout dotLayout;
	private int currentPage = 0;

	/**
	 * Builds a five-page pager: four tip images plus a trailing blank page, with one dot for each
	 * tip image. Reaching the blank page records the version and leaves for binding, so the guide
	 * shows again only after the version code changes.
	 */
	private void showGuidePages() {
		final JazzyViewPager pagedView = (JazzyViewPager) findViewById(R.id.pagedview);

		dotLayout = (LinearLayout) findViewById(R.id.dot_on_home_bottom_layout);
		dotLayout.setVisibility(View.VISIBLE);
		pagedView
				.setTransitionEffect(com.valvalio.android.sjb4g.ui.JazzyViewPager.TransitionEffect.Tablet);

		// 整个页面设定显示状态为VISIBLE
		pagedView.setVisibility(View.VISIBLE);
		// 页面的边距
		pagedView.setPageMargin((int) (getResources()
				.getDimension(R.dimen.commond_pagedview_margin_width)));
		// 设置适配器
		pagedView.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView imageView = new ImageView(SplashActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				// Position 4, the blank last page, gets an image view with no picture.
				if (position < TIPS_IMAGES.length) {
					imageView.setImageResource(TIPS_IMAGES[position]);
				}

				container.addView(imageView, ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				// Registering the view by position lets destroyItem find it again through
				// findViewFromObject.
				pagedView.setObjectForPosition(imageView, position);
				return imageView;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages may be wrapped in OutlineContainer, so a wrapped page matches when its
				// first child is the object.
				if (view instanceof OutlineContainer) {
					return ((OutlineContainer) view).getChildAt(0) == object;
				} else {
					return view == object;
				}
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Removes the view registered for this position rather than the object passed in.
				container.removeView(pagedView.findViewFromObject(position));
			}

			@Override
			public int getCount() {
				// 最后一页为空白页
				return TIPS_IMAGES.length + 1;
			}

		});
		// 设置监听事件（这里特殊处理页面翻到空白页面跳转到绑定页面）
		pagedView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pagePosition) {
				// 翻到空白页面
				if (pagePosition == TIPS_IMAGES.length) {
					// 第一次执行到这一步的时候保存版本号
					saveLocalVersion();
					// 跳转到绑定页面
					startBindActivity();
				}
				// 设置为指定的页面
				if (pagePosition < TIPS_IMAGES.length) {
					// Moves the highlight from the previous page's dot to the new one; the bounds
					// check covers a layout holding fewer dots than pages. Example: going from
					// page 1 to page 2 resets dot 1, highlights dot 2, and then currentPage
					// becomes 2.
					if (dotLayout.getChildCount() > pagePosition) {
						dotLayout.getChildAt(
								currentPage)
								.setBackgroundResource(R.drawable.bg_selector);
						dotLayout
								.getChildAt(
										pagePosition)
								.setBackgroundResource(R.drawable.bg_selector_h);
					}
					currentPage = pagePosition;
				}
			}
		});

		// 根据页面个数设定导航圆点条目数
		int ca = TIPS_IMAGES.length;
		// 清空现有导航点数
		dotLayout.removeAllViews();
		// 根据页面个数设定导航点
		for (int j = 0; j < ca; j++) {
			ImageView imageItem = new ImageView(SplashActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 设置间隔
			params.setMargins(10, 0, 10, 0);
			// 设置导航点的尺寸和位置
			imageItem.setLayoutParams(params);
			// 设定相应的TAB
			imageItem.setTag(j);
			// 点的背景图片
			imageItem.setBackgroundResource(R.drawable.bg_selector);
			// 添加至视图
			dotLayout.addView(imageItem);
		}

		// 显示第一张图片
		if (dotLayout.getChildCount() > 0) {
			// Dot 0 is highlighted to match the starting value of currentPage, which is 0.
			dotLayout.getChildAt(0).setBackgroundResource(
					R.drawable.bg_selector_h);
		}
	}

	/*
	 * 判断是否与第一次使用时的版本号一致
	 */
	private boolean isNewVersion() {
		int versionCode = getVersionCode();
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		// A missing key reads as 0, so the first launch differs from any nonzero version code and
		// counts as new.
		int localVersion = preferences.getInt(KEY_LOCAL_VERSION, 0);
		if (versionCode != localVersion) {
			// 检测到为新版本
			return true;
		} else {
			// 检测到不是新版本
			return false;
		}
	}

	private int getVersionCode() {
		// Stays 0 if the package lookup fails; isNewVersion then matches only a stored 0.
		int versionCode = 0;
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger2.printThrowable(e);
		}
		return versionCode;
	}

	/*
	 * 保存本地版本号（导览页浏览完成后）
	 */
	private void saveLocalVersion() {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		// commit writes synchronously, so the version is on disk before startBindActivity runs.
		preferences.edit().putInt(KEY_LOCAL_VERSION, getVersionCode()).commit();
	}

	@Override
	protected void onResume() {
		// The statistics hook is paired with the one in onPause, so every resume is matched by a
		// pause.
		UmengStats.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UmengStats.onPause(this);
		super.onPause();
	}
}
