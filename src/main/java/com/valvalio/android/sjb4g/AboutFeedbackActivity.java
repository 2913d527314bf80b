package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valvalio.android.sjb4g.ui.UiHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseResponse;
import unnamed.CryptoHelper;
import unnamed.FeedbackInfo;
import unnamed.MappManager;
import unnamed.PickDataRequest;
import unnamed.TaskListener;
import unnamed.UmengStats;

/**
 * 关于 - 意见反馈页面: 用户写下意见, 作为 FeedbackInfo 随 pickData 请求发给服务器.
 */
public class AboutFeedbackActivity extends Activity implements View.OnClickListener {
	private EditText feedbackEdit;
	private View submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_feedback);
		// 通用标题栏
		UiHelper.commondTitleBarConfiguration(this, getString(R.string.about_feedback),
				R.drawable.button_back_selector, 0, this, null);
		feedbackEdit = (EditText) findViewById(R.id.ed_about_feedback);
		submitButton = findViewById(R.id.btn_ok);
		submitButton.setOnClickListener(this);
	}

	/**
	 * Only trimmed, non-empty text is sent. Blank or whitespace-only input shows a hint and makes
	 * no request.
	 */
	private void submitFeedback() {
		String text = feedbackEdit.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			UiHelper.showToast(this, getString(R.string.about_feedback_content_alarm));
			return;
		}
		FeedbackInfo feedbackInfo = new FeedbackInfo();
		feedbackInfo.setFeedbackText(text);
		List<String> infoList = new ArrayList<String>();
		// The feedback is sent as the only entry of the info list, in the form
		// CryptoHelper.requestMessage produces.
		infoList.add(CryptoHelper.requestMessage(feedbackInfo));
		PickDataRequest request = new PickDataRequest();
		request.setInfoList(infoList);

		final View loadingView = UiHelper.loadingLayoutShow(this,
				getString(R.string.about_loading_feedback));
		// 等待应答期间不能重复提交
		submitButton.setEnabled(false);
		MappManager.getInstance().callMapp(request, new TaskListener() {
			public void before() {
			}

			public void after(BaseResponse response) {
				UiHelper.loadingLayoutDismiss(loadingView);
				// A null response counts as a failure. On success the page closes. On failure the
				// button is enabled again so the user can retry with the same text.
				if (response != null && response.getErrorCode() == 0) {
					UiHelper.showToast(getApplicationContext(),
							getString(R.string.about_feedback_submit_ok));
					finish();
				} else {
					UiHelper.showToast(getApplicationContext(),
							getString(R.string.about_feedback_submit_fail));
					submitButton.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This activity is the title bar's click listener, so the bar's left button arrives here.
		case R.id.commond_imagebutton_title_leftbutton:
			finish();
			break;
		case R.id.btn_ok:
			submitFeedback();
			break;
		}
	}

	@Override
	protected void onResume() {
		UmengStats.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UmengStats.onPause(this);
		super.onPause();
	}
}
