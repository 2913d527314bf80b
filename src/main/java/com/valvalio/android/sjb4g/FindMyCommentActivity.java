/*
 * Lets the user write a comment for one discovery id, optionally with a photo passed in as bytes,
 * and submit it through DiscoveryManager. Text-only comments go through comment directly; with a
 * photo, joinTopic runs on a new thread and sends the bytes as a single PNG. commentHandler
 * handles WHAT_COMMENT_SENT by showing a toast for the status; on success it raises
 * FindFragment.pendingCommentCount and returns to the list. fromMode decides whether returning
 * starts a new FindCommentActivity (MODE_DIRECT) or hands RESULT_OK back to the caller
 * (MODE_RESULT).
 */
package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.android.sjb4g.ui.UiHelper;

import unnamed.DiscoveryManager;

public class FindMyCommentActivity extends Activity implements
		OnClickListener {
	/**
	 * MODE_DIRECT is also the mode used when the extra is missing.
	 */
	public static final int MODE_DIRECT = 0;
	public static final int MODE_RESULT = 1;
	private int discoveryId;
	private DiscoveryManager commentApi;
	private View loadingView;
	private int fromMode;
	private Bitmap photo;
	private byte[] photoBytes;
	/**
	 * Null or zero-length data yields null, which hides the preview and makes submission
	 * text-only.
	 */
	private Bitmap decodePhoto(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
	private EditText contentEdit;
	private int actType;
	private String loadingText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_comment_my);
		commentApi = new DiscoveryManager(this);
		// Must run before initViews, which uses actType and photo.
		readIntentExtras();
		initViews();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			discoveryId = intent.getIntExtra("DISCOVERY_ID", 0);
			fromMode = intent.getIntExtra("intent_name_from",
					MODE_DIRECT);
			photoBytes = intent
			.getByteArrayExtra(FindCommentActivity.INTENT_BITMAP_KEY);
			// Defaults to 0; only a value equal to TYPE_ACT switches the title and the loading
			// text.
			actType = intent.getIntExtra(
					FindCommentActivity.INTENT_ACT_KEY, 0);
			photo = decodePhoto(photoBytes);
		}
	}

	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.commond_textview_title_name);
		String nameString = this.getString(R.string.find_title_comment);

		if (actType == FindFragment.TYPE_ACT) {
			// 活动结果
			nameString = this.getString(R.string.find_title_comment_act);
			loadingText = getString(R.string.find_loading_my_comment_act);
		} else {
			// 直接评论
			loadingText = getString(R.string.find_loading_my_comment);
		}

		titleView.setText(nameString);
		Button ibtnBack = (Button) findViewById(R.id.commond_imagebutton_title_leftbutton);
		ibtnBack.setText(getString(R.string.button_cancel));

		Button ibtnCommit = (Button) findViewById(R.id.commond_imagebutton_title_Rightbutton);
		ibtnCommit.setOnClickListener(this);
		ibtnCommit.setText(R.string.find_comment_submit);
		ibtnBack.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.ed_find_comment_my);

		// Opens the keyboard together with the window.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		ImageView iv = (ImageView) this.findViewById(R.id.iv_find_commend_my_pic);
		if (photo != null) {
			iv.setImageBitmap(photo);
		} else {
			iv.setVisibility(View.GONE);
		}

	}
	/**
	 * Blocks a second submit while one is pending; it is cleared by commentHandler on any message,
	 * or at once when the text is empty.
	 */
	private boolean submitting;
	/**
	 * arg1 carries the status. On success the text is cleared and the screen is left; on failure
	 * the text stays for another try.
	 */
	private Handler commentHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UiHelper.loadingLayoutDismiss(loadingView);
			submitting=false;
			switch (msg.what) {
			case DiscoveryManager.WHAT_COMMENT_SENT:
				switch (msg.arg1) {		
				case DiscoveryManager.STATUS_EXCEPTION:
					UiHelper.showToast(FindMyCommentActivity.this,
							FindMyCommentActivity.this
									.getString(R.string.find_comment_submit_fail));
					break;
				case DiscoveryManager.STATUS_FAIL:
					UiHelper.showToast(FindMyCommentActivity.this,
							FindMyCommentActivity.this
									.getString(R.string.net_error));
					break;
				case DiscoveryManager.STATUS_OK:
					UiHelper.showToast(FindMyCommentActivity.this,
							FindMyCommentActivity.this
									.getString(R.string.find_comment_submit_ok));
					if (contentEdit != null) {
						contentEdit.setText("");
						FindFragment.pendingCommentCount++;
						returnToList();
					}
					break;
			
				default:
					break;
				}
				break;


			default:
				break;
			}
		}
		
	};
	
	@Override
	public void onBackPressed() {
		if(fromMode==MODE_DIRECT){
			finish();
		}else{
			returnToList();
		}
	}
	/**
	 * In MODE_RESULT the intent returns the id, and FindCommentActivity reloads from page 0 on
	 * RESULT_OK. In both modes this activity finishes.
	 */
	private void returnToList(){
		Intent intent=new Intent(this, FindCommentActivity.class);
		intent.putExtra("DISCOVERY_ID", discoveryId);
		if(fromMode==MODE_DIRECT){
			startActivity(intent);
		}else{
			this.setResult(RESULT_OK,intent);
		}
		finish();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commond_imagebutton_title_leftbutton:
			if(fromMode==MODE_DIRECT){
				finish();
			}else{
				returnToList();
			}
			break;
		case R.id.commond_imagebutton_title_Rightbutton:
			submitComment();
			hideKeyboard();
			break;
		}
	}
	/**
	 * Empty text only shows a toast and sends nothing. With a photo, the original photoBytes are
	 * sent rather than a re-encoding of the decoded bitmap; the one-element array's placeholder
	 * row is replaced before the call.
	 */
	private void submitComment() {
		if(!submitting){
			submitting=true;
			final String content = contentEdit.getText().toString();
			if (!TextUtils.isEmpty(content)) {
					if (photo == null) {
						commentApi.comment(discoveryId, content, commentHandler);
					} else {
						new Thread(new Runnable() {

							@Override
							public void run() {
								byte[][] pics = new byte[1][1];
								pics[0] = photoBytes;

								commentApi.joinTopic(discoveryId, 
										content, "png", pics, commentHandler);
							}
						}).start();
					}

					loadingView = UiHelper.loadingLayoutShow(FindMyCommentActivity.this,this.loadingText);
			}else{
				submitting =false;
					UiHelper.showToast(this, this.getString(R.string.find_loading_my_comment_error));
			}
			
		
			
		}
	}

	private void hideKeyboard() {
	    InputMethodManager imm= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
	    {
	      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),2);
	    }
	}
}
