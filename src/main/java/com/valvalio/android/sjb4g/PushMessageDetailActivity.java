package com.valvalio.android.sjb4g;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valvalio.android.sjb4g.ui.UiHelper;

import unnamed.Logger2;
import unnamed.UmengStats;

public class PushMessageDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Kept for toasts and navigation triggered from inside the WebViewClient callbacks.
	 */
	private Context context;
	
	private String hrefText;
	private String activityTag;
	
	private String titleText;
	private String contentText;
	private TextView contentView;
	private WebView webView;
	

	private int contentType;

	protected ProgressDialog loadingDialog;
	
	private final String packageName = "com.valvalio.android.sjb4g";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.message_detail_view);
		context = this;

		// Extras are read by fixed keys; getInt returns 0 when Type is missing.
		Bundle bundle = this.getIntent().getExtras();
		hrefText = bundle.getString("HrefText");
		activityTag = bundle.getString("ActivityTag");
				
		titleText = bundle.getString("Title");
		contentText = bundle.getString("Content");
		// Only 1 and 2 are handled; any other type leaves both views in their layout state.
		contentType = bundle.getInt("Type");

		initTitleBar();
		
		showContent();

	}	
	
	private void showContent(){
		
		webView = (WebView) findViewById(R.id.message_detail_webview);
		contentView = (TextView)findViewById(R.id.message_detail_content);
		contentView.setOnClickListener(this);
		
		switch(this.contentType){
		// 纯文本
		case 1:
			
			webView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(contentText);
			
			break;
		// 链接
		case 2:
			
			webView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			loadWebPage();
			
			break;
			
		}
		
	}
	
	private void initTitleBar() {

		// The Title extra is replaced by a fixed string, so the bar always shows the same heading.
		titleText = this.getString(R.string.message_detail_title);
		
		UiHelper
				.commondTitleBarConfiguration(
						this,
						titleText,
						R.drawable.button_back_selector,
						0,
						this,
						this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebPage() {

		WebSettings setting = webView.getSettings();
		// 设置是否支持缩放
		setting.setSupportZoom(true);
		// 设置是否允许访问文件
		// only for a rich message page unpacked on the device (file:///<folder>/index.html)
		setting.setAllowFileAccess(hrefText != null && hrefText.startsWith("file:///"));
		setting.setJavaScriptEnabled(true);
		
       // A local link anywhere in the href opens the in-app target and closes this screen without
       // loading a page.
       if(hrefText != null && hrefText.indexOf("local://") != -1){
        	
        	handleLocalUrl(hrefText);
        	
        	this.finish();
        	
        }else {
        	
        	setting.setLoadsImagesAutomatically(true);
            setting.setJavaScriptCanOpenWindowsAutomatically(true);
            // A cached copy is used when one exists, otherwise the page comes from the network.
            setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(
						WebView view, String url) {
					
					// Returning true stops the WebView loading on its own: local links navigate in
					// the app and other links are loaded into the same view.
					if (!TextUtils.isEmpty(url)) {
						if (url.indexOf("local://") != -1) {
							handleLocalUrl(url);
						} else {
							view.loadUrl(url);
						}
					}
					return true;
				}
				
				 @Override
				 public void onLoadResource(WebView view, String url) { 
				       super.onLoadResource(view, url);
				       
				 } 
				 
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Shows a failure toast; the progress dialog is not dismissed here.
					UiHelper.showToast(context, "页面加载失败!");
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// loadingDialog is created in loadPage just before loadUrl, so it exists by
					// the time a page finishes.
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
				
			});
			
			loadPage(hrefText);
        }
	}
	
	
	private void loadPage(String URL) {
		// A null or empty link only shows a toast; no progress dialog is opened.
		if (URL == null || "".equals(URL)) {
			UiHelper.showToast(context, "页面加载失败!");
			return;
		}
		
		loadingDialog = ProgressDialog.show(this, null, "正在载入详情,请稍候...");
		
		webView.loadUrl(URL);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// 当有页面跳转 回到上一个页面而不是退出浏览器
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 顶部标题栏跳转
		case R.id.commond_imagebutton_title_leftbutton:
			this.finish();
			break;

		case R.id.message_detail_content:
			
			// The text is a tap target only when a link exists; it switches to link mode and
			// rebuilds the views.
			if(!TextUtils.isEmpty(hrefText)){
				contentType = 2;
				showContent();
			}
			break;
			
		}

	}
	
	private void handleLocalUrl(String href){
		try{
		if (href.length() > "local://".length()) {
			String activityFragmentInfo = "";
			activityFragmentInfo = href.substring("local://".length());
			String[] activityAndFragment = activityFragmentInfo.split("/");
			if (activityAndFragment != null) {
				String activityName = activityAndFragment[0];
				String fragmentName = "";
				if (activityAndFragment.length > 1) {
					fragmentName = activityAndFragment[1];
				}
				openLocalTarget(activityName, fragmentName);
			} 
		} 
	    }catch(Exception e){
	    	Logger2.printThrowable(e);
	    }
	}
	
	private void openLocalTarget(String activityTag,String fragmentTag) {
		// The activity tag is made a full class name by prefixing the app package name.
		FragmentNavigator.startFragmentOrActivityByTag(context, context.getPackageName() + "." + activityTag, fragmentTag);
	}
	
}
