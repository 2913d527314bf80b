/*
 * Offers a list of four share targets and sends the share content to the one tapped. onCreate
 * reads the share text, image and WeChat page details from the intent, configures the Umeng social
 * service, builds the list and registers the WeChat API, in that order; any exception during this
 * is logged and the activity stays open with whatever was set up. Rows 0 and 1 share text directly
 * through Umeng to Sina or Tencent, while rows 2 and 3 send a webpage message through the WeChat
 * API to a chat or to the timeline.
 */
package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb4g.ui.UiHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Logger2;
import unnamed.SocialConfigProvider;
import unnamed.UmengStats;

public class MySnsActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	public static final int TYPE_WEIXIN = 0;
	public static final int TYPE_MESSAGE = 1;

	public static final String EXTRA_FROM = "FROM";
	public static final String EXTRA_BITMAP_BYTES = "BITMAP_BYTES";
	public static final String EXTRA_MESSAGE = "MESSAGE";
	public static final String EXTRA_WX_TITLE = "WX_Title";
	public static final String EXTRA_WX_WEB_PAGE_URL = "WX_Web_Page_Url";
	public static final String EXTRA_WX_DESCRIPTION = "WX_Description";

	private static final String UMENG_APP_KEY = "android_test";

	/**
	 * Overwritten by onItemClick before each Umeng share, so this starting value is not the one
	 * used.
	 */
	SHARE_MEDIA shareMedia = SHARE_MEDIA.TENCENT;

	private UMSocialService socialService;

	public static final String KEY_ICON = "icon";
	public static final String KEY_APP_NAME = "appName";

	private ListView platformList;

	private ArrayList<Map<String, Object>> platformData;

	private PlatformAdapter platformAdapter;

	private String shareContent;
	private Bitmap shareBitmap;

	private int source;

	private int selectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.umeng_bak_platform_selector_dialog);
		try {
			loadShareParams();
			SocializeConfig config = SocialConfigProvider
					.getSocialConfig(this);

			socialService = UMServiceFactory.getUMSocialService(UMENG_APP_KEY,
					RequestType.SOCIAL);

			socialService.setConfig(config);

			initTitleBar();
			initPlatformList();

			initWxApi();

		} catch (Exception e) {
			Logger2.printThrowable(e);
		}
	}

	private void loadShareParams() {
		Intent intent = getIntent();
		// A missing extra counts as a WeChat-sourced share; values other than the two types leave
		// every share field unset.
		source = intent.getIntExtra(EXTRA_FROM, TYPE_WEIXIN);
		switch (source) {
		case TYPE_WEIXIN:
			// This source fills everything from bundled strings and images, ignoring the intent's
			// other extras.
			shareContent = getString(R.string.sns_content);
			shareBitmap = loadDefaultBitmap();
			wxTitle = getString(R.string.sns_title_weixin);
			wxPageUrl = getString(R.string.sns_content_weixin);
			wxDescription = getString(R.string.sns_des_weixin);
			wxIconBitmap = loadWxIcon();

			break;
		case TYPE_MESSAGE:

			shareContent = intent.getStringExtra(EXTRA_MESSAGE);
			byte[] data = intent.getByteArrayExtra(EXTRA_BITMAP_BYTES);
			// The image is optional; without bytes shareBitmap stays null.
			if (data != null) {
				shareBitmap = BitmapFactory.decodeByteArray(data, 0,
						data.length);
			}

			wxTitle = intent.getStringExtra(EXTRA_WX_TITLE);
			wxPageUrl = intent.getStringExtra(EXTRA_WX_WEB_PAGE_URL);
			wxDescription = intent.getStringExtra(EXTRA_WX_DESCRIPTION);
			// Both sources use the bundled WeChat icon as the thumbnail, never the caller's image.
			wxIconBitmap = loadWxIcon();

			break;
		default:
			break;
		}
	}

	private void initTitleBar() {
		UiHelper.commondTitleBarConfiguration(this,
				getString(R.string.sns_platform_title),
				R.drawable.button_back_selector, 0, this, this);
	}

	@Override
	protected void onResume() {
		// Stats are told of the resume and pause before the superclass handles them.
		UmengStats.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		UmengStats.onPause(this);
		super.onPause();
	}

	private void initPlatformList() {

		platformList = (ListView) findViewById(R.id.umeng_socialize_platforms_lv);

		this.platformData = new ArrayList<Map<String, Object>>();

		String[] snsPlatformApps = getResources().getStringArray(
				R.array.sns_platform_labels);

		// Icons are paired with labels by index, so the label array may have at most four entries,
		// and its order must match the cases in onItemClick.
		int[] snsIcons = new int[] { R.drawable.umeng_socialize_sina_on,
				R.drawable.umeng_socialize_tx_on, R.drawable.weixin_icon,
				R.drawable.wxcircel };

		Map<String, Object> map;
		for (int i = 0; i < snsPlatformApps.length; i++) {
			map = new HashMap<String, Object>();
			map.put(KEY_ICON, snsIcons[i]);
			map.put(KEY_APP_NAME, snsPlatformApps[i]);
			platformData.add(map);
		}
		platformAdapter = new PlatformAdapter(platformData, this);

		platformList.setAdapter(platformAdapter);

		platformList.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			// shareMedia must be set before shareTo, which reads it to pick the platform.
			shareMedia = SHARE_MEDIA.SINA;
			shareTo(position);
			break;
		case 1:
			shareMedia = SHARE_MEDIA.TENCENT;
			shareTo(position);
			break;

		case 2:
			// The last argument chooses chat (false, row 2) or timeline (true, row 3).
			sendReqWX(this, wxIconBitmap, false);
			break;
		case 3:
			sendReqWX(this, wxIconBitmap, true);
			break;
		default:
			break;
		}
		// The click event is recorded for every row, including positions with no case.
		UmengStats.onEnvent(this, "event_clickSns");
	}

	private String wxTitle;
	private String wxPageUrl;
	private String wxDescription;
	private Bitmap wxIconBitmap;

	public String wxAppId;

	private IWXAPI wxApi;

	private void initWxApi() {
		wxAppId = getString(R.string.wx_app_id);
		// The API is registered with the same app id it was created with; sendReqWX depends on
		// this having run.
		wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
		wxApi.registerApp(wxAppId);

	}

	private Bitmap loadWxIcon() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.icon_wx);
	}

	private static final int THUMB_SIZE = 150;

	public void sendReqWX(Context context, Bitmap bmp, boolean isFriend) {

		WXWebpageObject localWXWebpageObject = new WXWebpageObject();
		// Page URL, title and description come from loadShareParams and may be null when the
		// intent lacked those extras.
		localWXWebpageObject.webpageUrl = wxPageUrl;

		WXMediaMessage localWXMediaMessage = new WXMediaMessage(
				localWXWebpageObject);
		localWXMediaMessage.title = wxTitle;
		localWXMediaMessage.description = wxDescription;

		// The thumbnail is stretched to 150 by 150 pixels whatever the source's aspect ratio.
		Bitmap localBitmap = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
				THUMB_SIZE, true);

		localWXMediaMessage.thumbData = bitmap2Bytes(localBitmap);

		SendMessageToWX.Req localReq = new SendMessageToWX.Req();
		// The current time in milliseconds, as a string, serves as the request's transaction id.
		localReq.transaction = ("" + System.currentTimeMillis());
		localReq.message = localWXMediaMessage;

		// 1 posts to the moments timeline, 0 to a chat
		if (isFriend) {
			localReq.scene = 1;
		} else {
			localReq.scene = 0;
		}
		wxApi.sendReq(localReq);
	}

	public byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 100 written into memory; the bytes become the message thumbnail.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	private Bitmap loadDefaultBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.sns_img);
	}

	private void shareTo(int index) {
		// Both callbacks are empty, so the share's outcome is not acted on here.
		SocializeListeners.DirectShareListener directShareListener = new SocializeListeners.DirectShareListener() {

			@Override
			public void onOauthComplete(String usid, SHARE_MEDIA platform) {

			}

			@Override
			public void onAuthenticated(SHARE_MEDIA platform) {
			}
		};

		// The content is set again on every share, just before directShare sends it to the
		// platform in shareMedia.
		socialService.setShareContent(shareContent);

		socialService.directShare(this, shareMedia, directShareListener);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.commond_imagebutton_title_leftbutton:

			finish();
			break;
		default:
			break;
		}
	}

	class PlatformAdapter extends BaseAdapter {

		private List<Map<String, Object>> platforms = null;
		private Context context;
		private LayoutInflater inflater;

		public PlatformAdapter(List<Map<String, Object>> bindPlatformList,
				Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.platforms = bindPlatformList;
		}

		@Override
		public int getCount() {
			return platforms.size();
		}

		@Override
		public Object getItem(int position) {
			return platforms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			PlatformViewHolder holder = null;

			if (view == null) {
				holder = new PlatformViewHolder();
				view = inflater.inflate(
						R.layout.umeng_bak_platform_item_simple, null);

				holder.iconView = (ImageView) view
						.findViewById(R.id.umeng_socialize_full_alert_dialog_item_icon);
				holder.labelView = (TextView) view
						.findViewById(R.id.umeng_socialize_full_alert_dialog_item_text);
				view.setTag(holder);
			} else {
				holder = (PlatformViewHolder) view.getTag();
			}

			// Each map stores the icon as a boxed drawable resource id, unboxed here to load the
			// drawable.
			int appId = (Integer) platforms.get(position).get(KEY_ICON);
			Drawable appIcon = getResources().getDrawable(appId);
			holder.iconView.setImageDrawable(appIcon);

			// The label is set on every bind so a recycled row never keeps another platform's
			// name.
			String appNameString = platforms.get(position).get(KEY_APP_NAME)
					.toString();
			if (appNameString != null) {
				holder.labelView.setText(appNameString);
			}

			return view;
		}

		public final class PlatformViewHolder {
			public ImageView iconView;
			public TextView labelView;
		}
	}

}
