/*
 * Builds the About screen: it inflates the layout, sets up the title bar, adds four tappable
 * options (version check, SNS page, feedback page, store rating) to a settings list, and shows the
 * version label. The fragment is itself the click listener for the statement text and the title
 * bar's left button. The version option calls checkVersion, which builds a request from stored SIM
 * and user data, shows a loading view and sends it through MappManager.callMapp. The callback
 * updates the option text, passes the result to MappManager.versionUpdate and dismisses the
 * loading view.
 */
package com.valvalio.android.sjb4g;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.android.sjb4g.ui.UiHelper;
import unnamed.BaseResponse;
import unnamed.MappManager;
import unnamed.Logger2;
import unnamed.SimInfoHolder;
import unnamed.AppPreferences;
import unnamed.TaskListener;
import unnamed.UmengStats;
import unnamed.VersionUpdateApi;
import unnamed.VersionUpdateRequest;

public class AboutFragment extends Fragment implements OnClickListener {
	// 页面id
	public static final String PAGE_NAME = "AboutFragment";

	private View rootView;

	private LinearLayout mainLayout;
	// 设置等选项布局
	private SettingModuleLayout optionList;
	// 版本更新选项
	private SettingModuleLayout.AboutSumOption versionOption;
	/**
	 * Top margin that createLayoutParams applies to the option list; it is read from resources at
	 * the end of initViews.
	 */
	private int margin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_about, null);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the calls in onPause so the stats helper records each visible period of this
		// page under PAGE_NAME.
		UmengStats.onResume(getActivity());
		UmengStats.onPageStart(PAGE_NAME);
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengStats.onPause(getActivity());
		UmengStats.onPageEnd(PAGE_NAME);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initViews(View main) {

		// The fragment is passed as both click listeners, so a tap on the title bar's left button
		// arrives in onClick under commond_imagebutton_title_leftbutton.
		UiHelper.commondTitleBarConfiguration(main, getActivity().getString(R.string.about_name),
				R.drawable.button_menu_selector, 0, this, this);

		TextView tvVersionTextView = (TextView) main
				.findViewById(R.id.tv_about_version);
		TextView tvStatement = (TextView) main
				.findViewById(R.id.tv_about_statement);
		tvStatement.setOnClickListener(this);
		mainLayout = (LinearLayout) main.findViewById(R.id.linearlayout_main);
		Resources resources = getResources();

		optionList = new SettingModuleLayout(getActivity());
		optionList.setTitle("");

		versionOption = new SettingModuleLayout.AboutSumOption();
		versionOption.setName(resources
				.getString(R.string.about_check_version));
		// The starting text comes from the updateAllowed flag: true shows about_verion_last and
		// false shows about_verion_update. checkVersion later replaces it with the result of a
		// server comparison.
		if (MappManager.getInstance().updateAllowed) {
			versionOption.setValue(getString(R.string.about_verion_last));
		} else {
			versionOption.setValue(getString(R.string.about_verion_update));
		}
		versionOption.setValueTypeFace(MappManager.getInstance().fontLowvetica);
		// The event is logged even when the check fails, because checkVersion catches and logs its
		// own exceptions.
		versionOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkVersion();
				UmengStats.onEnvent(getActivity(), "event_about_check_version");
			}
		});

		SettingModuleLayout.AboutSumOption snsOption = new SettingModuleLayout.AboutSumOption();
		snsOption.setName(resources.getString(R.string.about_sns));
		snsOption.setValue("");
		snsOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MySnsActivity.class);
				startActivity(intent);
				UmengStats.onEnvent(getActivity(), "event_about_sns");
			}
		});

		SettingModuleLayout.AboutSumOption feedbackOption = new SettingModuleLayout.AboutSumOption();
		feedbackOption.setName(resources.getString(R.string.about_feedback));
		feedbackOption.setValue("");
		feedbackOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AboutFeedbackActivity.class);
				startActivity(intent);
				UmengStats.onEnvent(getActivity(), "event_about_feedback");
			}
		});

		SettingModuleLayout.AboutSumOption markOption = new SettingModuleLayout.AboutSumOption();
		markOption.setName(resources.getString(R.string.about_mark));
		markOption.setValue("");
		markOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no installed app handles the market URI, startActivity throws
				// ActivityNotFoundException, which is caught here and shown as a toast. In that
				// case the rating event is not logged.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="
							+ getActivity().getPackageName()));
					startActivity(intent);
					UmengStats.onEnvent(getActivity(), "event_about_mark");
				} catch (Exception e) {
					UiHelper.showToast(
							getActivity(),
							getString(R.string.about_mark_none));
				}
			}
		});

		optionList.addOption(versionOption);
		optionList.addOption(snsOption);
		optionList.addOption(feedbackOption);
		optionList.addOption(markOption);

		mainLayout.addView(optionList.getView(), createLayoutParams());
		// For a version name of 2.1 and a buildNumber of 37, the label reads 版本: V2.1.0037. A
		// buildNumber of zero or less drops the suffix, giving 版本: V2.1.
		String versionInfo = String
				.format("版本: V%s%s",
						AppPreferences.getInstance(getActivity()).getAppVersionName(),
						MappManager.buildNumber > 0 ? String.format(".%04d",
								MappManager.buildNumber) : "");
		tvVersionTextView.setText(versionInfo);
		margin = (int) getResources().getDimension(
				R.dimen.protect_setting_margin);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_about_statement:
			Intent intent = new Intent(getActivity(),
					AboutStatementActivity.class);
			startActivity(intent);
			break;
		case R.id.commond_imagebutton_title_leftbutton:
			((MainActivity)getActivity()).toggleMenu();
			break;
		}
	}

	/**
	 * The current SIM index selects both the stored user id and the IMSI, and the province code is
	 * looked up by that IMSI. An exception thrown before the loading view appears, such as an
	 * index outside imsis, is only logged.
	 */
	private void checkVersion() {

		try {
			AppPreferences userConfig = AppPreferences.getInstance(getActivity());
			SimInfoHolder simCardInfo = SimInfoHolder
					.getInstance(getActivity());
			int sim = userConfig.getCurrentSim();
			String appUserId = userConfig.readAppUserId(sim);
			String imsi = simCardInfo.imsis[sim];
			String provinceCode = userConfig.readSimProvinceCode(imsi);

			// 组织输入.
			VersionUpdateRequest request = new VersionUpdateRequest();
			request.setAppUserId(appUserId);
			request.setImsi(imsi);
			request.setCurrentVersion(MappManager.currentVersion);
			request.setChannelId(MappManager.channelId);
			request.setTag(MappManager.tag);
			request.setOs(0);
			request.setProvinceCode(provinceCode);

			String loadingInfo = getActivity().getResources().getString(
					R.string.about_loading_check_version);
			final View viewLoading = UiHelper
					.loadingLayoutShow(getActivity(), loadingInfo);

			// The listener's after method handles the reply. Its finally block dismisses the
			// loading view on every path, including the early return on a null response and any
			// cast or parsing exception.
			MappManager.getInstance().callMapp(request, new TaskListener() {
				public void before() {
				}

				public void after(BaseResponse response) {
					try {
						// 网络异常
						if (response == null) {
							UiHelper.showToast(
									getActivity(),
									getString(R.string.net_error));
							return;
						}

						// A non-zero error code is silently ignored, apart from dismissing the
						// loading view in finally.
						VersionUpdateApi versionUpdateResponse = (VersionUpdateApi) response;
						// 成功
						if (0 == versionUpdateResponse.getErrorCode()) {
							// 获取版本信息
							int lastVersion = versionUpdateResponse
									.getVersionLast();
							int minVersion = versionUpdateResponse
									.getVersionMin();
							int currentVersion = MappManager.currentVersion;
							int updateAction = versionUpdateResponse
									.getVersionUpdateAction();
							String versionDesc = versionUpdateResponse
									.getVersionDescription();
							String updateUrl = versionUpdateResponse
									.getVersionUpdateUrl();

							String md5 = versionUpdateResponse
									.getAppMD5();

							// 是否是最新版本.
							if (currentVersion >= lastVersion) {
								versionOption
										.setValue(getString(R.string.about_verion_last));
							} else {
								versionOption
										.setValue(getString(R.string.about_verion_update));
							}

							// 处理版本更新.
							MappManager
									.getInstance()
									.versionUpdate(getActivity(),
											lastVersion, minVersion,
											currentVersion, updateAction,
											versionDesc, updateUrl, md5);
						}
					} catch (Exception e) {
						Logger2.printThrowable(e);
					} finally {
						UiHelper.loadingLayoutDismiss(viewLoading);
					}
				}
			});

		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
	}

	/**
	 * Each call returns a new wrap-content params object whose top margin is whatever value the
	 * margin field holds at that moment.
	 */
	private LinearLayout.LayoutParams createLayoutParams() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = margin;
		return layoutParams;
	}
}
