/*
 * Shows a paged list of comments for one discovery id, optionally topped by a header describing an
 * activity, and lets the user open a composer with text or a picked or captured photo. onCreate
 * requests page 0 through DiscoveryManager. Replies reach commentHandler, which appends them to
 * the shared comments list and calls onCommentsLoaded to build or refresh the adapter and advance
 * pageIndex. Stopping a scroll at the last comment, or tapping the footer label, requests the next
 * page, and the loading flag blocks overlapping requests. Photos are scaled, turned into PNG bytes
 * and handed to FindMyCommentActivity; an OK result clears the list and reloads from page 0.
 */
package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.android.sjb4g.ui.UiHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AppConstants;
import unnamed.ToolsUtils;
import unnamed.ArticleComment;
import unnamed.ContentItem;
import unnamed.DiscoveryManager;
import unnamed.ImageDownloader;
import unnamed.Logger2;

public class FindCommentActivity extends Activity implements OnClickListener, OnScrollListener {
	/**
	 * Extra keys read by FindMyCommentActivity for the photo bytes and the activity type.
	 */
	public final static String INTENT_BITMAP_KEY = "INTENT_BITMAP";
	public final static String INTENT_ACT_KEY = "INTENT_ACT";
	public final static String DISCOVERY_ID_KEY = "DISCOVERY_ID";
	/**
	 * Request codes for the gallery pick and the camera capture; onActivityResult dispatches on
	 * them.
	 */
	private static final int REQUEST_PICK_IMAGE = 11;
	private static final int REQUEST_CAMERA_IMAGE = 22;

	private ListView listView;
	// page access
	private DiscoveryManager commentApi;

	private FooterViewHelper footerHelper;
	private HeaderViewHelper headerHelper;

	/**
	 * Shared by reference with CommentAdapter, so appends and clears here change what the list
	 * shows once notifyDataSetChanged runs.
	 */
	private List<ArticleComment> comments;
	private CommentAdapter adapter;
	/**
	 * Zero-based page to request next; it advances only after a full page arrives.
	 */
	private int pageIndex;
	private int pageSize;
	/**
	 * Written by onScroll and compared with the adapter's last index in onScrollStateChanged.
	 */
	private int lastVisibleIndex;
	/**
	 * Once a short page arrives, hasMore turns false and scroll paging stops; loading blocks
	 * overlapping requests and is cleared by commentHandler on every message.
	 */
	private boolean hasMore = true;
	private boolean loading = false;
	View loadingView;

	private int discoveryId;
	private ContentItem actDetail;
	/**
	 * Named once, when the activity object is built, so every camera capture during this
	 * activity's life writes to the same file on external storage.
	 */
	private File cameraFile = new File(Environment.getExternalStorageDirectory(), createPhotoFileName());
	/**
	 * Scaled photo waiting for the composer; openMyComment passes its bytes on and then clears it.
	 */
	private Bitmap pendingBitmap;
	/**
	 * Created while the activity is built, so handleMessage runs on that thread and may touch
	 * views. Every message dismisses the overlay and clears loading, including message types not
	 * handled below.
	 */
	public Handler commentHandler = new Handler() {
		public void handleMessage(Message msg) {
			UiHelper.loadingLayoutDismiss(loadingView);
			loading = false;
			switch (msg.what) {
			// obtain comments for a discoveryId
			case DiscoveryManager.WHAT_COMMENTS:
				// A null list leaves comments unchanged, and onCommentsLoaded then does nothing.
				List<ArticleComment> list = (List<ArticleComment>) msg.obj;
				if (list != null) {
					comments.addAll(list);
				}
				onCommentsLoaded(list);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, because initTitleBar reads actDetail.
		readIntentExtras();
		setContentView(R.layout.activity_find_comment);
		pageIndex = 0;
		// Serves both as the request size and as the threshold that decides hasMore.
		pageSize = 20;
		initViews();

		commentApi = new DiscoveryManager(this);
		comments = new ArrayList<ArticleComment>();
		// The header is always inflated but attached only when an activity detail was passed in.
		headerHelper = new HeaderViewHelper(listView);
		headerHelper.createHeaderView();
		if (actDetail != null) {
			headerHelper.addHeaderView();
			headerHelper.setDataToHeaderView(actDetail);
			// The real adapter is set only when the first non-empty page arrives; until then the
			// list holds just the header.
			listView.setAdapter(null);
		}
		// Overlay for the first request; commentHandler dismisses it when the reply comes.
		loadingView = UiHelper.loadingLayoutShow(this, this.getString(R.string.find_loading_comment));
		commentApi.getComments(discoveryId, pageIndex, pageSize,
				commentHandler);
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing id becomes 0; a missing detail leaves actDetail null, which selects the
			// plain comment-list mode.
			discoveryId = intent.getIntExtra("DISCOVERY_ID", 0);
			// 获取活动详情数据
			actDetail = (ContentItem) intent.getSerializableExtra("INTENT_FIND_MODE_ACT_DETAIL_FIND");
		}
	}

	/**
	 * Null or empty pages change nothing, so an empty first page leaves no adapter and no footer.
	 * A page of exactly pageSize items, say 20 of 20, keeps hasMore and moves pageIndex from 0 to
	 * 1; a page of 7 sets hasMore false and detaches the footer.
	 */
	private void onCommentsLoaded(List<ArticleComment> data) {
		if (data != null && data.size() > 0) {
			footerHelper.hideLoading();
			// addFooter only attaches it when no footer is present, so repeated pages never stack
			// footers.
			footerHelper.addFooter();
			if (adapter == null) {
				adapter = new CommentAdapter(FindCommentActivity.this,
						comments);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

			if (data.size() >= pageSize) {
				hasMore = true;
				pageIndex++;
			} else {
				hasMore = false;
				// 加载完成,如需要移除footer
				footerHelper.removeFooter();
			}
		}
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_find_comment);
		footerHelper = new FooterViewHelper(listView);
		footerHelper.initFooter();
		listView.setOnScrollListener(this);
		initTitleBar();
	}

	/**
	 * In activity-detail mode the title changes and the right-hand button is hidden, so the
	 * composer is then reached only through the header's join menu.
	 */
	private void initTitleBar() {
		String nameString = this.getString(R.string.find_title_comment);
		TextView titleName = (TextView) findViewById(R.id.commond_textview_title_name);
		titleName.setText(nameString);
		ImageButton ImageButton_title_back = (ImageButton) findViewById(R.id.commond_imagebutton_title_leftbutton);
		ImageButton_title_back.setImageResource(R.drawable.button_back_selector);
		Button buttonMyComment = (Button) findViewById(R.id.commond_imagebutton_title_Rightbutton);
		buttonMyComment.setText(R.string.find_title_comment);
		ImageButton_title_back.setOnClickListener(this);
		buttonMyComment.setOnClickListener(this);

		// 设置活动返回的title
		if (actDetail != null) {

			nameString = this.getString(R.string.find_act_title);
			titleName.setText(nameString);
			buttonMyComment.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commond_imagebutton_title_leftbutton:
			this.finish();
			break;
		case R.id.commond_imagebutton_title_Rightbutton:
			openMyComment();
			break;
		}

	}

	/**
	 * Sends the discovery id, MODE_RESULT so the composer answers through setResult, and PNG bytes
	 * of pendingBitmap, which are null when there is no photo. The activity-type extra is added
	 * only for details of type TYPE_ACT. pendingBitmap is cleared before launching, so a later
	 * text-only comment does not carry the same photo.
	 */
	private void openMyComment() {
		Intent intent = new Intent(this, FindMyCommentActivity.class);
		intent.putExtra("DISCOVERY_ID", discoveryId);
		intent.putExtra("intent_name_from", FindMyCommentActivity.MODE_RESULT);
		intent.putExtra(INTENT_BITMAP_KEY, getBitmap2Bytes(pendingBitmap));
		if (actDetail != null && actDetail.getType() == FindFragment.TYPE_ACT) {
			intent.putExtra(INTENT_ACT_KEY, FindFragment.TYPE_ACT);
		}
		pendingBitmap = null;
		this.startActivityForResult(intent, 0);

	}


	/**
	 * Returns null for a null bitmap, which the composer treats as no photo; PNG is lossless, so
	 * the quality argument has no effect.
	 */
	public byte[] getBitmap2Bytes(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Any RESULT_OK, including one from the gallery or the camera, resets to page 0, requests it
	 * and empties the list. Clearing right after the request still comes before the reply, because
	 * the handler runs later on this thread.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			loadingView = UiHelper.loadingLayoutShow(this, this.getString(R.string.find_loading_comment));
			pageIndex = 0;
			commentApi.getComments(discoveryId, pageIndex,
					pageSize, commentHandler);
			comments.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		default:
		}
		if (resultCode == RESULT_CANCELED) {
		} else {
			// Non-cancelled results are then dispatched by request code; the composer's code 0
			// matches neither case.
			switch (requestCode) {
			case REQUEST_PICK_IMAGE:
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				Bitmap bitmapPre;
				try {
					bitmapPre = MediaStore.Images.Media.getBitmap(cr, uri);
					if (bitmapPre != null) {
						// Scales the picture to 389 pixels wide and keeps its aspect ratio: a
						// 1556×1167 image gives SCALE 4 and a target of 389×291.75.
						float SCALE = bitmapPre.getWidth() / 389.0f;
						pendingBitmap = zoomBitmap(bitmapPre,
								(bitmapPre.getWidth()) / SCALE,
								(bitmapPre.getHeight()) / SCALE);
						// 释放原图像内存
						bitmapPre.recycle();
						// With the photo scaled, the composer opens straight away and receives it.
						openMyComment();
					}
				} catch (Exception e) {
					Logger2.printThrowable(e);
				}
				break;
			case REQUEST_CAMERA_IMAGE:
				// Reads the file the camera was told to write through EXTRA_OUTPUT in
				// showPhotoSourceDialog.
				uri = Uri.fromFile(cameraFile);
				bitmapPre = BitmapFactory.decodeFile(uri.getPath());
				if (bitmapPre != null) {
					float SCALE = bitmapPre.getWidth() / 389.0f;
					pendingBitmap = zoomBitmap(bitmapPre,
							(bitmapPre.getWidth()) / SCALE,
							(bitmapPre.getHeight()) / SCALE);
					// 释放原图像内存
					bitmapPre.recycle();
					openMyComment();
				}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Applies separate x and y factors to the whole source; for example, 1556 to 389 is 0.25.
	 * Filtering smooths the result. The source is left for the caller to recycle.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float newWidth,
			float newHeight) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// 计算缩放比例

		Matrix matrix = new Matrix();
		float scaleWidht = newWidth / width;
		float scaleHeight = newHeight / height;
		matrix.postScale(scaleWidht, scaleHeight);

		// 得到新的图片

		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return newbmp;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Subtracting 2 rather than 1 skips the footer row, and the header count is subtracted
		// too, so lastVisibleIndex lines up with the adapter's last comment index when the footer
		// is attached. If the footer is removed, the two never match, which stops further paging.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 2
				- listView.getHeaderViewsCount();

	}

	/**
	 * Fetches the next page only when a scroll comes to rest with lastVisibleIndex on the
	 * adapter's last comment, more pages remain and no request is in flight. Before any data there
	 * is no adapter, so scroll paging is off. The footer spinner stays up until onCommentsLoaded
	 * hides it.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter != null) {
			int lastIndex = adapter.getCount() - 1;
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& lastIndex == lastVisibleIndex && hasMore && !loading) {
				loading = true;
				commentApi.getComments(discoveryId, pageIndex,
						pageSize, commentHandler);
				footerHelper.showLoading();
			}
		}
	}

	/**
	 * Owns the footer row, which holds a spinner and a tap-to-load label. initFooter must run
	 * before addFooter, because addFooter attaches footerView.
	 */
	class FooterViewHelper {
		private View footerView;
		private RelativeLayout loadingLayout;
		private TextView clickToLoadView;
		private ListView listView;

		FooterViewHelper(ListView listView) {
			this.listView = listView;
		}

		private void addFooter() {

			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView);
			}

		}

		private void removeFooter() {
			if (1 == listView.getFooterViewsCount()) {
				listView.removeFooterView(footerView);
			}
		}

		private void initFooter() {
			footerView = LayoutInflater.from(FindCommentActivity.this).inflate(
					R.layout.adapter_footview, null);
			loadingLayout = (RelativeLayout) footerView
					.findViewById(R.id.relativelayout_loading);
			clickToLoadView = (TextView) footerView
					.findViewById(R.id.textview_onclick);
			clickToLoadView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shares the loading guard with scroll paging but does not check hasMore and
					// does not switch the footer to its spinner.
					if (!loading) {
						loading = true;
						commentApi.getComments(discoveryId,
								pageIndex, pageSize, commentHandler);
					}
				}
			});

		}

		/**
		 * Shows either the spinner or the label, never both; INVISIBLE keeps the hidden one's
		 * space.
		 */
		private void showLoading() {
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.VISIBLE);
				clickToLoadView.setVisibility(View.INVISIBLE);
			}
		}

		private void hideLoading() {
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.INVISIBLE);
				clickToLoadView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Inflates the activity-detail header, caches its views in a HeaderHolder and fills them from
	 * a ContentItem. createHeaderView must come first, because the other methods use headerView
	 * and the holder's fields.
	 */
	class HeaderViewHelper {
		private View headerView;
		private ListView listView;
		private HeaderHolder holder;
		private ImageDownloader imageLoader;

		public HeaderViewHelper(ListView listView) {
			this.listView = listView;
			holder = new HeaderHolder();
			imageLoader = new ImageDownloader(AppConstants.IMAGE_CACHE_DIR);
		}

		public void createHeaderView() {
			headerView = LayoutInflater.from(FindCommentActivity.this).inflate(
					R.layout.find_act_header, null);
			holder.joinButton = (Button) headerView.findViewById(R.id.find_ibtn_join);
			holder.iconView = (ImageView) headerView
					.findViewById(R.id.iv_find_icon);
			holder.contentImageView = (ImageView) headerView
					.findViewById(R.id.iv_find_content);
			holder.dateView = (TextView) headerView
					.findViewById(R.id.tv_find_date);
			holder.titleView = (TextView) headerView
					.findViewById(R.id.tv_find_des_title);
			holder.nameView = (TextView) headerView
					.findViewById(R.id.tv_find_name);
			holder.descView = (TextView) headerView.findViewById(R.id.tv_find_des);

		}

		public void addHeaderView() {
			// The count check keeps the header attached at most once.
			if (listView.getHeaderViewsCount() == 0) {
				listView.addHeaderView(headerView);
			}

		}

		public void removeHeaderView() {
			if (1 == listView.getHeaderViewsCount()) {
				listView.removeFooterView(headerView);
			}
		}

		/**
		 * Default drawables show until the downloads replace them. A null description becomes an
		 * empty string, and other descriptions are trimmed. The join button gets the popup menu
		 * through setButtonAct.
		 */
		public void setDataToHeaderView(ContentItem actDetail) {
			holder.nameView.setText(actDetail.getName());
			holder.dateView.setText(actDetail.getDate());
			holder.titleView.setText(actDetail.getTitle());
			String desc = actDetail.getDescription() == null ? "" : actDetail
					.getDescription().trim();
			holder.descView.setText(desc);
			holder.iconView.setImageResource(R.drawable.find_default_icon);
			holder.contentImageView.setImageResource(R.drawable.find_default);
			imageLoader.download(actDetail.getIconUrl(), holder.iconView);
			imageLoader.download(actDetail.getPicUrl(), holder.contentImageView);
			setButtonAct(holder.joinButton, actDetail);

		}

		private class HeaderHolder {
			ImageView iconView;
			ImageView contentImageView;
			TextView nameView;
			TextView dateView;
			TextView titleView;
			TextView descView;
			Button joinButton;

		}

	}

	/**
	 * Bottom popup with photo, text and cancel items. Photo and text taps go to the caller's
	 * listener, which must dismiss the window itself; cancel dismisses it here.
	 */
	public class MenuPopupWindow extends PopupWindow {
		private View contentView;
		private LinearLayout takePhotoItem;
		private LinearLayout takeTextItem;
		private LinearLayout cancelItem;

		@SuppressWarnings("deprecation")
		public MenuPopupWindow(Activity context, OnClickListener itemsOnClick) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			contentView = inflater.inflate(
					R.layout.find_act_menu_dialog, null);

			takePhotoItem = (LinearLayout) contentView
					.findViewById(R.id.ll_find_comment_take_photo);
			takeTextItem = (LinearLayout) contentView
					.findViewById(R.id.ll_find_comment_take_text);
			cancelItem = (LinearLayout) contentView
					.findViewById(R.id.ll_find_comment_cancel);

			cancelItem.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			// 设置按钮监听
			takeTextItem.setOnClickListener(itemsOnClick);
			takePhotoItem.setOnClickListener(itemsOnClick);

			/* 设置弹出窗口特征 */
			// 设置视图
			this.setContentView(contentView);
			// 设置弹出窗体的宽和高
			this.setWidth(LayoutParams.MATCH_PARENT);
			// Fills the screen width and takes the content's height.
			this.setHeight(LayoutParams.WRAP_CONTENT);

			// 设置弹出窗体可点击
			this.setFocusable(true);

			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);

			// 实例化一个ColorDrawable颜色为半透明
			ColorDrawable dw = new ColorDrawable(0xb0000000);

			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);

			// contentView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
			contentView.setOnTouchListener(new View.OnTouchListener() {

				// A release above the top of pop_layout, in contentView coordinates, dismisses the
				// popup: with the panel top at 400, a release at y=100 closes it. Returning true
				// consumes every touch on contentView.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int height = contentView.findViewById(R.id.pop_layout)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});

		}

	}

	/**
	 * Each tap builds a new MenuPopupWindow and stores it in menuPopup, so menuItemClickListener
	 * can dismiss it; the popup is shown along the bottom of the root layout.
	 */
	public void setButtonAct(Button ibtn_join, final ContentItem discovery) {

		ibtn_join.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuPopup = new MenuPopupWindow(FindCommentActivity.this, menuItemClickListener);
				menuPopup.showAtLocation((View) findViewById(R.id.layout_find_comment),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

		});
	}

	/**
	 * Depends on menuPopup, which is set only by the join button in setButtonAct. The photo item
	 * leads to the source dialog and the text item opens the composer.
	 */
	private OnClickListener menuItemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			menuPopup.dismiss();
			switch (v.getId()) {
			case R.id.ll_find_comment_take_photo:
				showPhotoSourceDialog();
				break;
			case R.id.ll_find_comment_take_text:
				openMyComment();
				break;
			}
		}
	};
	
	/**
	 * 弹出有关参加活动的底部菜单类
	 */
	MenuPopupWindow menuPopup;


	/**
	 * Item 0 of operator_user_pic opens a gallery chooser and item 1 the camera, which writes to
	 * cameraFile. Their results return under REQUEST_PICK_IMAGE and REQUEST_CAMERA_IMAGE; the
	 * label on each index comes from the array resource.
	 */
	private void showPhotoSourceDialog() {
		new AlertDialog.Builder(this).setTitle(
				this.getString(R.string.find_act_photo_dialog_title))
				.setNegativeButton("取消", null)
				.setItems(R.array.operator_user_pic,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Intent intent = new Intent(
											Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

									intent.setType("image/*");

									startActivityForResult(Intent
											.createChooser(intent, "选择图片"),
											REQUEST_PICK_IMAGE);

									break;
								case 1:
									// 调用相机拍照
									Intent cameraintent = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									cameraintent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(cameraFile));
									startActivityForResult(cameraintent,
											REQUEST_CAMERA_IMAGE);
									break;

								default:
									break;
								}

							}
						}).show();
	}
	
	/**
	 * The quoted word is literal text, so the name is comment_ followed by date and time digits
	 * down to the second, then .jpg.
	 */
	private String createPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'comment'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * Reads the activity's comments list by reference, so its count and items follow appends and
	 * clears made elsewhere. Item ids are positions. Its downloader uses NO_DOWNLOADED_DRAWABLE
	 * mode, unlike the header's.
	 */
	class CommentAdapter extends BaseAdapter {
		List<ArticleComment> comments;
		Context context;
		LayoutInflater inflater;
		private ImageDownloader imageLoader;

		public CommentAdapter(Context context, List<ArticleComment> listComments) {
			comments = listComments;
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.imageLoader = new ImageDownloader(
					AppConstants.IMAGE_CACHE_DIR);
			imageLoader.setMode(ImageDownloader.DownloadMode.NO_DOWNLOADED_DRAWABLE);
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentViewHolder holder = null;
			// New rows look their views up once and store the holder as the tag; recycled rows
			// reuse that holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_find_comment,
						null);
				holder = new CommentViewHolder();

				holder.portraitView = (ImageView) convertView
						.findViewById(R.id.iv_find_comment_portrait_icon);

				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_find_comment_portrait_name);

				holder.contentView = (TextView) convertView
						.findViewById(R.id.tv_find_comment_des);

				holder.picsLayout = (LinearLayout) convertView.findViewById(R.id.layout_ll_find_comment_pics);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.tv_find_comment_date);
				convertView.setTag(holder);
			} else {
				holder = (CommentViewHolder) convertView.getTag();
			}

			ArticleComment itemComment = comments.get(position);
			// A null or empty nick or content is shown as an empty string.
			String nameString = TextUtils
					.isEmpty(itemComment.getFromNick()) ? "" : itemComment
					.getFromNick();;
			String contentString = TextUtils
					.isEmpty(itemComment.getContent()) ? ""
					: itemComment.getContent();;
			
			holder.dateView.setText(ToolsUtils
					.getCurrentTimeByMillisecond(String
							.valueOf(itemComment.getTimeStamp())));
			holder.nameView.setText(nameString);
			holder.contentView.setText(contentString);

			// Cleared first because a recycled row may still hold the previous comment's pictures.
			// Then one padded, center-cropped ImageView is added for each picId entry, starting
			// from the default drawable.
			holder.picsLayout.removeAllViews();
			if (itemComment.getPicId() != null) {
				for (int i = 0; i < itemComment.getPicId().size(); i++) {

					String urlString = itemComment.getPicId().get(i);
					ImageView ivImageView = new ImageView(context);
					ivImageView
							.setImageResource(R.drawable.find_default);
					ivImageView.setScaleType(ScaleType.CENTER_CROP);
					imageLoader.download(urlString, ivImageView);
					ivImageView.setPadding(20, 20, 20, 20);
					holder.picsLayout.addView(ivImageView);
				}
			}

			// The portrait is downloaded only when the URL is non-empty.
			if (!TextUtils.isEmpty(itemComment.getFromIconUrl())) {
				imageLoader.download(itemComment.getFromIconUrl(),
						holder.portraitView);
			}

			return convertView;
		}

		class CommentViewHolder {
			ImageView portraitView;
			TextView contentView;
			TextView nameView;
			TextView dateView;
			LinearLayout picsLayout;
		}

	}


}
