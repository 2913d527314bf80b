package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valvalio.android.sjb4g.ui.UiHelper;

import unnamed.UmengStats;

/**
 * 关于 - 声明页面, 由AboutFragment的声明文字打开. 声明正文写在布局里.
 */
public class AboutStatementActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_statement);
		// 通用标题栏
		UiHelper.commondTitleBarConfiguration(this, getString(R.string.about_statement),
				R.drawable.button_back_selector, 0, this, null);
	}

	/**
	 * Only the title bar's left button is handled. It closes the page, and the statement page has
	 * no other actions.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commond_imagebutton_title_leftbutton:
			finish();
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
