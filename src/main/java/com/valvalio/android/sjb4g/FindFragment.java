/*
 * Shows a paged feed of content items in a list and lets the user open, share, comment on, save
 * and recommend each one. The mode comes from the host activity's intent and picks the source: all
 * items or one category, both fetched from DiscoveryManager with replies delivered through
 * resultHandler, or saved items read at once. Each reply is appended to the shared items list,
 * which the adapter reads directly, and onItemsLoaded then refreshes the list, manages the footer
 * and advances pageIndex. The next page loads when the list stops scrolling on its last row;
 * isRequesting blocks a second request while one is running. Comment and recommend counts shown in
 * rows are updated in place when the comment screen returns and when recommend replies arrive.
 */
package com.valvalio.android.sjb4g;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.domob.wall.core.bean.AdInfo;

import com.valvalio.android.sjb4g.db.DBUtils;
import com.valvalio.android.sjb4g.ui.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppConstants;
import unnamed.ContentItem;
import unnamed.ArticleComment;
import unnamed.DiscoveryManager;
import unnamed.AdManager;
import unnamed.Logger2;
import unnamed.ImageDownloader;
import unnamed.AppPreferences;
import unnamed.UmengStats;
import unnamed.DomobService;

public class FindFragment extends Fragment implements OnClickListener, OnScrollListener {
	public final static String FRAGMENT_TAG = "FindFragment";
	
	/**
	 * Find modes read from EXTRA_FIND_MODE; anything other than these values loads nothing in
	 * loadItems.
	 */
	public final static int MODE_ALL = 0;
	public final static int MODE_CATEGORY = 1;
	public final static int MODE_TAGGED = 1;
	public final static int MODE_FAVORITE = 2;
	/**
	 * Paging values: pageIndex starts at PAGE_FIRST and grows by PAGE_STEP after each full page.
	 */
	public final static int STATE_IDLE = 0;
	public final static int STATE_LOADING = 1;
	public final static int PAGE_FIRST = 0;
	public final static int PAGE_STEP = 1;
	/**
	 * Comment and recommend counts above this are shown as this value.
	 */
	public final static int MAX_DISPLAY_COUNT = 99;
	private final static int REQUEST_CODE_FIND = 88;
	/**
	 * Values compared with ContentItem.getType(); they choose the action label, the launch
	 * behaviour and the row layout.
	 */
	public final static int TYPE_BROWSE = 0;
	public final static int TYPE_DOWNLOAD = 1;
	public final static int TYPE_WATCH = 2;
	public final static int TYPE_LISTEN = 3;
	public final static int TYPE_ACT = 4;
	public final static int TYPE_AD = 5;
	public final static int TYPE_FEEDBACK = 6;
	public final static String EXTRA_TOP_TITLE = "INTENT_FIND_TOP_TITLE";
    public final static String EXTRA_FIND_MODE = "INTENT_FIND_MODE";
    public final static String EXTRA_CATEGORY_ID = "INTENT_FIND_MODE_CATEGORY_ID";
    public final static String EXTRA_ACT_DETAIL = "INTENT_FIND_MODE_ACT_DETAIL_FIND";
    public final static int MODE_DEFAULT = MODE_ALL;
	private ListView listView;
	private View loadingView;
	private LinearLayout emptyLayout;
	private TextView emptyText;
	private FootController footController;
	/**
	 * Backing list shared with FindAdapter, which keeps the same reference, so changes here show
	 * up after notifyDataSetChanged.
	 */
	private List<ContentItem> items = new ArrayList<ContentItem>();
	private DiscoveryManager discoveryService;
	private int pageIndex = PAGE_FIRST;
	/**
	 * A reply with at least this many items is taken to mean another page may exist.
	 */
	private int pageSize = 6;
	/**
	 * Adapter index of the last visible data row, computed in onScroll and compared in
	 * onScrollStateChanged.
	 */
	private int lastVisibleIndex = 0;
	private int findMode, categoryId;
	private boolean hasMore = true;
	private boolean isRequesting,moreLoading;
	private FindAdapter adapter;
    /**
     * Id of the item whose comment screen was last opened; -1 means no comment screen has been
     * opened yet.
     */
    private int pendingDiscoveryId = -1;
    /**
     * Static, so it is shared by all instances and can be set outside this class;
     * refreshPendingComment adds it to the pending item and zeroes it.
     */
    public static int pendingCommentCount = 0;
    /**
     * Makes resetList clear the list only once per initViews, so later tagged replies append
     * instead of replacing.
     */
    private boolean listCleared;
    
    //life control
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    discoveryService = new DiscoveryManager(getActivity()); 
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find, null);
		initViews(view);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		UmengStats.onResume(getActivity() );
		UmengStats.onPageStart(FRAGMENT_TAG);
		// Applies comments added while the comment screen was open, since that screen was started
		// without waiting for a result.
		refreshPendingComment();
	}
	/**
	 * Sets pageIndex back to PAGE_FIRST and empties the list the first time it runs after
	 * initViews; later calls do nothing until initViews clears listCleared again.
	 */
	private void resetList() {
		if (!listCleared){
			pageIndex = PAGE_FIRST;
			listCleared = true;
			items.clear();
		}
	}
	/**
	 * Adds pendingCommentCount to the matching item's count, then zeroes it. pendingDiscoveryId is
	 * kept, so later resumes add 0. In favorite mode the changed item is also written to the local
	 * database so the saved copy matches.
	 */
	private void refreshPendingComment() {
		if (pendingDiscoveryId != -1) {
			ContentItem item = findItemById(pendingDiscoveryId);
			if (item != null) {
				item.setCommentCount(pendingCommentCount + item.getCommentCount());
				pendingCommentCount = 0;
				if(findMode == MODE_FAVORITE) {
					DBUtils.updateOrInsertMyDiscoveryItem(getActivity(), item);
				}
			}
            if(adapter != null ) {
            	 adapter.notifyDataSetChanged();
            }
		}
	}
	/**
	 * Linear search for the first item with the given id; returns null when the list is empty or
	 * nothing matches.
	 */
	private ContentItem findItemById(int findId) {
		ContentItem item = null;
		if(items == null || items.size() == 0) {
			return item;
		}
		for(int i = 0;i < items.size();i++) {
			ContentItem itemTemp  = items.get(i);
			if(itemTemp.getId() == findId) {
				item = itemTemp;
				break;
			}
		}
		return item;
	}
	@Override
	public void onPause() {
		super.onPause();
		UmengStats.onPause(getActivity() );
		UmengStats.onPageEnd(FRAGMENT_TAG);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	//init ui, load data from service
	private void initViews(View main) {
		String titleName = "";
		Intent intent = getActivity().getIntent();
		if( intent != null) {
			titleName = intent.getStringExtra(EXTRA_TOP_TITLE);
			findMode = intent.getIntExtra(EXTRA_FIND_MODE, MODE_DEFAULT);
			categoryId = intent.getIntExtra(EXTRA_CATEGORY_ID, 0);
		}
		// A missing or empty title extra falls back to the default find title.
		if(TextUtils.isEmpty(titleName)) {
			titleName = getActivity().getString(R.string.find_title_name);
		}
		initEmptyViews(main);
		UiHelper.commondTitleBarConfiguration(main, titleName, R.drawable.button_back_selector,0,  this, this);
		listView = (ListView) main.findViewById(R.id.lv_find);
		// The footer must be created before onItemsLoaded calls addFootView, which adds footView
		// as it is.
		footController  = new FootController(listView);
		footController.createFootView();
		listView.setOnScrollListener(this);
		pageIndex = PAGE_FIRST;
		listCleared = false;
		items.clear();
		// Clearing the adapter makes onItemsLoaded create a new one for the new ListView.
		adapter = null;
		loadingView = UiHelper.loadingLayoutShow(main,getString(R.string.find_loading_find) );
		loadItems();
	}
	/**
	 * Shows the empty layout with mode-specific text, or hides it.
	 */
	private void showEmptyView(boolean isVisable) {
		if(isVisable) {
			emptyLayout.setVisibility(View.VISIBLE);
			updateEmptyText();
		}else  {
			emptyLayout.setVisibility(View.GONE);
		}
	}
	private void updateEmptyText() {
	     // Network modes show a network error message; favorite mode shows a "no favorites"
	     // message.
	     switch(findMode) {
	     case MODE_ALL:
	     case MODE_CATEGORY:
	    	 emptyText.setText(getString(R.string.bolt_error_net));
	    	 break;
		 case MODE_FAVORITE:
			 emptyText.setText(getString(R.string.find_favorite_empty));
	     }
	}
	private void initEmptyViews(View main) {
		emptyLayout = (LinearLayout)main.findViewById(R.id.ll_find_empty);
		emptyText = (TextView)main.findViewById(R.id.tv_find_empty);
		// Tapping the empty layout retries the request in network modes. In favorite mode it opens
		// the main find screen; the list reloads when that screen returns.
		emptyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 switch(findMode) {
				 case MODE_CATEGORY:
				 case MODE_ALL:
					 loadItems();
					 if(loadingView != null ) {
						 loadingView.setVisibility(View.VISIBLE);
					 }
					 break;
				 case MODE_FAVORITE:
					 Intent intent=new Intent(getActivity(), FindActivity.class);
				     startActivityForResult(intent, REQUEST_CODE_FIND);
					 break;
				 }
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code triggers a reload; the reload continues from the current pageIndex.
		if (requestCode == REQUEST_CODE_FIND) {
			loadItems();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void loadItems() {
		// Prevents a second request while a network reply is outstanding; isRequesting is cleared
		// in resultHandler.
		if(isRequesting ) {
			return;
		}
		switch(findMode) {
		case MODE_ALL:
			showEmptyView(false);
			isRequesting = true;
			discoveryService.getItems(pageIndex, pageSize, resultHandler);
			break;
		case MODE_CATEGORY:
			showEmptyView(false);
			isRequesting = true;
			discoveryService.getTagedItems(categoryId,pageIndex, pageSize, resultHandler);
			break;
		// Saved items are read at once, so no request flag is held and the loading view is
		// dismissed here rather than in the handler.
		case MODE_FAVORITE:
			isRequesting = false;
			// This local list hides the items field, so the field is reached through this.items.
			List<ContentItem> items = discoveryService.getSavedItems(pageIndex, pageSize);
			if (items.size() != 0) {
				showEmptyView(false);
				this.items.addAll(items);
				onItemsLoaded(items);
			} else {
				showEmptyView(true);
			}
			UiHelper.loadingLayoutDismiss(loadingView);
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commond_imagebutton_title_leftbutton:
			getActivity().finish();
			break;
        default:
        	break;
		}
	}
	//click events, user actions, server response
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies can arrive after the fragment has left its activity; getActivity() is then
			// null and the reply is dropped.
			if(getActivity() == null) return;
			// Every reply ends the current request and hides the first-load spinner, whatever its
			// kind or status.
			isRequesting = false;
			UiHelper.loadingLayoutDismiss(loadingView);
			switch (msg.what) {
			case DiscoveryManager.WHAT_ITEMS: {
				List<ContentItem> items = (List<ContentItem>) msg.obj;
				if (items != null) {
					FindFragment.this.items.addAll(items);
					onItemsLoaded(items);
				}
				break;
			}
			// Tagged replies count only with a success status; the first accepted one clears the
			// list through resetList.
			case DiscoveryManager.WHAT_TAGGED_ITEMS:
				if (msg.arg1 == DiscoveryManager.STATUS_OK) {
					List<ContentItem> items = (List<ContentItem>) msg.obj;
					if (items != null) {
						resetList();
						FindFragment.this.items.addAll(items);
						onItemsLoaded(items);
					}
				}
				break;
			case DiscoveryManager.WHAT_HOT_SET:// add recommand
				// For recommend replies arg2 carries the item id and arg1 the status.
				int findId = msg.arg2;
				ContentItem item = findItemById(findId);
				switch (msg.arg1) {
				case DiscoveryManager.STATUS_OK:
					if(adapter != null && item != null ) {
						// Flips the recommend state. For example, hot count 5 with hasHot 0
						// becomes count 6 and hasHot 1; pressing again turns it back to 5 and 0.
						int countTimes = item.getHasHot() == 0 ? 1 : -1;
						int isHot  = item.getHasHot() == 0 ? 1 : 0;
						item.setHotCount(item.getHotCount() + countTimes);
						item.setHasHot(isHot);
						adapter.notifyDataSetChanged();
						if(findMode == MODE_FAVORITE) {
							//sync the discovery item in the local db
							DBUtils.updateOrInsertMyDiscoveryItem(getActivity(), item);
						}
					}
					adapter.notifyDataSetChanged();
					break;
				case DiscoveryManager.STATUS_FAIL:
					UiHelper.showToast(getActivity(), getActivity().getString(
							R.string.net_error));
					break;
				case DiscoveryManager.STATUS_EXCEPTION:
					UiHelper.showToast(getActivity(), getActivity().getString(R.string.find_hot_fail));
					break;
				case 102:
					List<ArticleComment> comments = (List<ArticleComment>) msg.obj;
					List<ContentItem> commentItems = new ArrayList<ContentItem>();
					if (null != comments) {
						for (int i = 0; i < comments.size(); i++) {
							ArticleComment comment = comments.get(i);
							ContentItem content = new ContentItem();
						}
						FindFragment.this.items.addAll(commentItems);
						onItemsLoaded(commentItems);
					}
					break;
				}
				// Clearing the flag lets the recommend button send a request again (see
				// ItemClickListener), whether the request succeeded or failed.
				if(item != null ) {
					item.setRequestHoting(false);
				}
				break;
			}
			// Here items is the fragment's field again, because the local lists above live only in
			// their own blocks.
			if(items == null || items.size() == 0) {
				showEmptyView(true);
			} else {
				showEmptyView(false);
			}
		}
	};
	/**
	 * Called after new items have been appended to the field: refreshes or creates the adapter,
	 * resets the footer to its tap-to-load state, and updates paging. For example, with pageSize
	 * 6, a reply of 6 moves pageIndex from 0 to 1 and keeps hasMore; a reply of 4 clears hasMore
	 * and removes the footer.
	 */
	private void onItemsLoaded(List<ContentItem> aList) {
		if (items == null || items.size() == 0) {
			showEmptyView(true);
		}
		if (aList == null || items == null)
			return;
		footController.displayMoreFootClick();
		footController.addFootView();
		moreLoading = false;
		// The first page creates the adapter over the shared list; selecting row 0 is posted so it
		// runs after the list has laid out the new adapter.
		if (adapter == null) {
			adapter = new FindAdapter(items);
			listView.setAdapter(adapter);
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(0);
				}
			});
		} else {
			adapter.notifyDataSetChanged();
		}
		if (aList.size() >= pageSize) {
			hasMore = true;
			pageIndex = pageIndex + PAGE_STEP;
		} else {
			hasMore = false;
			footController.removeFootView();
		}
	}
	/**
	 * visibleItemCount includes the footer row, so subtracting 2 gives the adapter index of the
	 * last data row. For example, firstVisibleItem 0 with 7 visible (6 items plus footer) gives 5,
	 * which equals getCount() - 1 for 6 items.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;

	}
	/**
	 * Loads the next page only when scrolling has stopped with the last data row visible, more
	 * pages may exist, and no footer load is marked running.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter != null) {
			int lastIndex = adapter.getCount() - 1;
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& lastIndex == lastVisibleIndex && hasMore && !moreLoading) {
				loadItems();
				footController.dispalyMoreFootLoading();
			}
		}
	}
	/**
	 * Manages the list's single footer, which shows either a tap-to-load text or a loading
	 * indicator.
	 */
	class FootController {
		private View footView;
		private RelativeLayout footLayout;
		private TextView footText;
		private ListView footListView;

		public FootController(ListView listView) {
			this.footListView = listView;
		}

		/**
		 * Adds the footer only when the list has none, so repeated page loads never stack footers.
		 */
		public void addFootView() {
			if (footListView.getFooterViewsCount() == 0)
				footListView.addFooterView(footView);
		}

		public void removeFootView() {
			if (1 == footListView.getFooterViewsCount())
				footListView.removeFooterView(footView);
		}

		/**
		 * Must run before addFootView or either display method; until then footView and footLayout
		 * are null.
		 */
		public void createFootView() {
			footView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_footview, null);
			footLayout = (RelativeLayout) footView.findViewById(R.id.relativelayout_loading);
			footText = (TextView) footView.findViewById(R.id.textview_onclick);
			// Tapping the footer text loads the next page by hand, going through the same
			// isRequesting guard.
			footText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadItems();
				}
			});
		}

		public void dispalyMoreFootLoading() {
			if (footLayout != null) {
				footLayout.setVisibility(View.VISIBLE);
				footText.setVisibility(View.INVISIBLE);
			}
		}

		public void displayMoreFootClick() {
			if (footLayout != null) {
				footLayout.setVisibility(View.INVISIBLE);
				footText.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the lookups.
	 */
	private class ItemHolder {
		ImageView ivIcon, ivContent;
		ImageView ivMoney;
		TextView tvName, tvDate, tvDesTitle, tvDes;
		Button btnGo;
		RelativeLayout commentMenuLayout, snsMenuLayout, recommendMenuLayout, likeMenuLayout;
		ImageView ivLike,ivRecommend;
		LinearLayout categoryLayout;
		TextView tvCommentTotal,tvRecommendTotal;
		ImageView ivLikeAnim,ivRecommendAnim;
		LinearLayout bottomMenuLayout;
		ImageView lineView;
	}

	/**
	 * Binds the shared items list to rows and handles the actions on each row; all actions work on
	 * the ContentItem captured when the row was bound.
	 */
	class FindAdapter extends BaseAdapter {
		/**
		 * One downloader per adapter, using the shared image cache directory.
		 */
		private ImageDownloader downloader = new ImageDownloader(AppConstants.IMAGE_CACHE_DIR);
		private LayoutInflater inflater;
		private List<ContentItem> itemList;
		private Animation likeAnim,recommendAnim;
		private int imageWidth,imageHeight;
		public FindAdapter(List<ContentItem> alist) {
			inflater = LayoutInflater.from(getActivity());
			itemList = alist;
			likeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.find_hot_like);  
			recommendAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.find_hot_like); 
		}

		@Override
		public int getCount() {
			return itemList.size();
		}
		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Uses the position as the id, because items may not have unique ids in this list.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = inflater.inflate(R.layout.item_find, null);
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_find_icon);
				holder.ivContent = (ImageView) convertView.findViewById(R.id.iv_find_content);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_find_date);
				holder.ivMoney = (ImageView)convertView.findViewById(R.id.iv_find_money);
				holder.tvDesTitle = (TextView) convertView.findViewById(R.id.tv_find_des_title);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_find_name);
				holder.tvDes = (TextView) convertView.findViewById(R.id.tv_find_des);
				holder.btnGo = (Button) convertView.findViewById(R.id.btn_find_go);
				holder.commentMenuLayout =  (RelativeLayout)convertView.findViewById(R.id.layout_find_bottom_menu_comment);
				holder.likeMenuLayout =  (RelativeLayout)convertView.findViewById(R.id.layout_find_booton_menu_like);
				holder.recommendMenuLayout =  (RelativeLayout)convertView.findViewById(R.id.layout_find_booton_menu_recommand);
				holder.snsMenuLayout =  (RelativeLayout)convertView.findViewById(R.id.layout_find_booton_menu_sns);
				holder.ivLike = (ImageView)convertView.findViewById(R.id.iv_find_like);
				holder.ivRecommend = (ImageView)convertView.findViewById(R.id.iv_find_recommand);
				holder.categoryLayout = (LinearLayout)convertView.findViewById(R.id.layout_find_category);
				holder.tvCommentTotal = (TextView)convertView.findViewById(R.id.tv_find_menu_item_comment_total);
				holder.tvRecommendTotal = (TextView)convertView.findViewById(R.id.tv_find_recommand_total);
				holder.ivLikeAnim =  (ImageView)convertView.findViewById(R.id.iv_find_like_anim);
				holder.ivRecommendAnim = (ImageView)convertView.findViewById(R.id.iv_find_recommand_anim);
				holder.bottomMenuLayout =  (LinearLayout)convertView.findViewById(R.id.ll_find_bottom_menu);
				holder.lineView = (ImageView)convertView.findViewById(R.id.line);
				// The content image size is measured once, unconstrained, on the first row
				// inflated and cached, then applied to every new row so all content images get the
				// same fixed size.
				if(imageWidth == 0 ) {
					int width = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
					int height = MeasureSpec.makeMeasureSpec(0 ,MeasureSpec.UNSPECIFIED);
					holder.ivContent.measure(width, height);
					imageHeight = holder.ivContent.getMeasuredHeight();
					imageWidth = holder.ivContent.getMeasuredWidth();
				}
				LayoutParams layoutParams = (LayoutParams)holder.ivContent.getLayoutParams();
				layoutParams.width = imageWidth;
				layoutParams.height = imageHeight;
				holder.ivContent.setLayoutParams(layoutParams);
				convertView.setTag(holder);
			}else {
				holder = (ItemHolder)convertView.getTag();
			}
			// Binding runs for new and recycled rows, before the type-specific visibility below.
			bindHolder(position,holder);
			ContentItem item = itemList.get(position);
			// Ad rows hide the bottom menu and divider and put the stored action points in the
			// date field, overwriting the date that bindHolder set.
			if(item.getType() == TYPE_AD ) {
				holder.lineView.setVisibility(View.GONE);
				holder.bottomMenuLayout.setVisibility(View.GONE);
				holder.ivMoney.setVisibility(View.VISIBLE);
				int points = AppPreferences.getInstance(getActivity()).readActionPoints();
				holder.tvDate.setText(String.valueOf(points));
			}else {
				// Recycled rows may last have shown an ad, so every view hidden or changed for ads
				// is set back here.
				holder.lineView.setVisibility(View.VISIBLE);
				holder.bottomMenuLayout.setVisibility(View.VISIBLE);
				holder.ivMoney.setVisibility(View.GONE);
				holder.tvDate.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		/**
		 * Fills one row from the item at position: texts, tags, images, action button, recommend
		 * and like icons, capped counts, and new click listeners.
		 */
		private void bindHolder(final int position,ItemHolder holder) {
			final ContentItem item = itemList.get(position);
			holder.tvName.setText(item.getName());
			holder.tvDate.setText(item.getDate());
			holder.tvDesTitle.setText(item.getTitle());
			String desString = item.getDescription() == null ? ""  : item.getDescription().trim();
		    holder.tvDes.setText(desString);
		    fillTags(holder.categoryLayout,item);
		    // Default images are set before downloading so a recycled row does not keep the
		    // previous item's picture while the new one loads.
		    holder.ivIcon.setImageResource(R.drawable.find_default_icon);
		    holder.ivContent.setImageResource(R.drawable.find_default);
		    // Ad items carry an AdInfo as their payload; only the logo is downloaded and the
		    // content area gets a fixed default picture.
		    if(item.getType() == TYPE_AD ) {
		    	 AdInfo adInfo = (AdInfo)item.getItem();
		    	 downloader.download(adInfo.getAdLogoURL() , holder.ivIcon);
		    	 holder.ivContent.setImageResource(R.drawable.find_default_duomeng);
		    }else {
		    	 downloader.download(item.getIconUrl() , holder.ivIcon);
				 downloader.download(item.getPicUrl() , holder.ivContent);
		    }
			bindActionButton(holder.btnGo, item);
			if(item.getHasHot() == 1) {
				holder.ivRecommend.setImageResource(R.drawable.dashboard_recommand_on_default);
			}else {
				holder.ivRecommend.setImageResource(R.drawable.dashboard_recommand_off_default);
			}
			if(item.getHasSaved() == 1) {
				holder.ivLike.setImageResource(R.drawable.dashboard_like_on_default);
			}else {
				holder.ivLike.setImageResource(R.drawable.dashboard_like_off_default);
			}
			String commentTotalString = "";
			// Counts are capped for display: 150 shows "99", 42 shows "42", and zero or less shows
			// nothing.
			if(item.getCommentCount() > MAX_DISPLAY_COUNT ) {
				commentTotalString = String.valueOf(MAX_DISPLAY_COUNT);
			}else if(item.getCommentCount() > 0 ) {
				commentTotalString= String.valueOf(item.getCommentCount());
			}
			String recommandTotalString = "";
			if(item.getHotCount() > MAX_DISPLAY_COUNT ) {
				recommandTotalString = String.valueOf(MAX_DISPLAY_COUNT);
			}else if(item.getHotCount() > 0 ) {
				recommandTotalString = String.valueOf(item.getHotCount());
			}
			holder.tvCommentTotal.setText(commentTotalString);
			holder.tvRecommendTotal.setText(recommandTotalString);
		  
			 // New listeners are made on each bind so a recycled row acts on its current item, not
			 // the one it showed before.
			 holder.ivContent.setOnClickListener(new ItemClickListener(item, holder));
			 holder.commentMenuLayout.setOnClickListener(new ItemClickListener(item, holder));
			 holder.likeMenuLayout.setOnClickListener(new ItemClickListener(item, holder));
			 holder.recommendMenuLayout.setOnClickListener(new ItemClickListener(item, holder));
			 holder.snsMenuLayout.setOnClickListener(new ItemClickListener(item, holder));
		}
		/**
		 * Rebuilds the row's tag labels from the item's id-to-name map, one label per entry with a
		 * 30-pixel left margin; a null map leaves no labels. HashMap iteration has no fixed order.
		 */
		private void fillTags(LinearLayout layout, final ContentItem item) {
			layout.removeAllViews();
			HashMap<Integer, String> hm = item.getTagList();
			if( hm == null)   return;
		 	@SuppressWarnings("rawtypes")
		 	Iterator it = hm.entrySet().iterator();
		 	while (it.hasNext()) {
		 	 	   @SuppressWarnings("rawtypes")
		 	 	   final Map.Entry entry = (Map.Entry)it.next();
		 	 	   if(entry != null ) {
		 	 		   final TextView tvCategory = new TextView(getActivity());
		 	 		   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		 	 				   LinearLayout.LayoutParams.WRAP_CONTENT
		 	 				   , LinearLayout.LayoutParams.WRAP_CONTENT);
		 	 		    tvCategory.setText(entry.getValue().toString());
		 	 		    params.setMargins(30 , 0, 0, 0);
		 	 		   layout.addView(tvCategory, params);
		 	 		   tvCategory.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Tags on ad items open the ad list screen; other tags open a category
							// list titled with the tag's text.
							if(item.getType() == TYPE_AD ) {
								 Intent intent=new Intent(getActivity(), DomobListActivity.class); 
						         startActivity(intent);
							}else {
								openCategory((Integer)entry.getKey() , tvCategory.getText().toString());
							}
						}
					});
		 	 	   }
		 	}
		}
		
		/**
		 * Saves or unsaves the item locally through DiscoveryManager; a result of 0 is treated as
		 * success and anything else leaves the item unchanged.
		 */
		private void toggleSaved(final ContentItem discoveryItem) {
			int hasSaved = discoveryItem.getHasSaved();
			if(hasSaved == 0) {
			   int result = discoveryService.save(discoveryItem.getId());
				if (result == 0) {
					discoveryItem.setHasSaved(1);
					adapter.notifyDataSetChanged();
				}
			}else {
				int result = discoveryService.unsave(discoveryItem.getId());
				if (result == 0) {
					discoveryItem.setHasSaved(0);
					// In favorite mode an unsaved item is dropped from the list at once, and the
					// empty view appears when the last one goes.
					if(findMode == MODE_FAVORITE) {
						items.remove(discoveryItem);
						if(items.size() == 0 ) {
							showEmptyView(true);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
		/**
		 * Sends the recommend or unrecommend request; the reply comes back to resultHandler as
		 * WHAT_HOT_SET, which updates the count.
		 */
		private void toggleHot(final ContentItem discoveryItem) {
			int hasHot = discoveryItem.getHasHot();
			if(hasHot == 0) {
				discoveryService.setHot(discoveryItem.getId(), resultHandler);
			}else {
				discoveryService.unsetHot(discoveryItem.getId(), resultHandler);
			}
		}
		/**
		 * Opens another find screen in category mode; its initViews reads these three extras back.
		 */
		private void openCategory(int id, String text) {
			Intent intent=new Intent(getActivity(), FindActivity.class); 
			intent.putExtra(EXTRA_FIND_MODE, MODE_CATEGORY);
			intent.putExtra(EXTRA_CATEGORY_ID, id);
			intent.putExtra(EXTRA_TOP_TITLE, text);
	        startActivity(intent);
		}
		/**
		 * Opens the comment screen and records the item, so refreshPendingComment can apply new
		 * comments on return.
		 */
		private void openComments(ContentItem item, String text) {
			Intent intent=new Intent(getActivity(), FindCommentActivity.class); 
		    Bundle bundle = new Bundle();
		    bundle.putSerializable(EXTRA_ACT_DETAIL, item);
		    intent.putExtras(bundle);
		    intent.putExtra(EXTRA_TOP_TITLE  ,  text);
		    intent.putExtra("DISCOVERY_ID",item.getId() );
		    startActivity(intent);
		    pendingDiscoveryId = item.getId();
		    pendingCommentCount = 0;
		}
		/**
		 * Sets the action button label from the item type, ads sharing the download label; unknown
		 * types get an empty label. The holder is null because the button's click path never uses
		 * it.
		 */
		private void bindActionButton(Button btnFindGo, ContentItem item) {
			String btnTextString = "";
			switch(item.getType()) {
			case TYPE_BROWSE:
				 btnTextString = getString(R.string.find_immediately_brower);
				 break;
			case TYPE_AD:
			case TYPE_DOWNLOAD:
				btnTextString = getString(R.string.find_immediately_download);
				 break;
			case TYPE_WATCH:
				 btnTextString = getString(R.string.find_immediately_watch);
				 break;
			case TYPE_LISTEN:
				btnTextString = getString(R.string.find_immediately_listen);
				 break;
			case TYPE_ACT:
				btnTextString = getString(R.string.find_immediately_act);
				 break;
			case TYPE_FEEDBACK:
				btnTextString = getString(R.string.find_immediately_feedback);
				break;
			}
			btnFindGo.setText(btnTextString);
			btnFindGo.setOnClickListener(new ItemClickListener(item, null));
		}
		/**
		 * Starts the action for the item's type. Browse and download hand the target URL to a VIEW
		 * intent; watch and listen add a video or audio MIME type. Exceptions such as no activity
		 * able to handle the intent reach the caller's catch.
		 */
		private void openItem(final ContentItem item) {
			if(item == null ) return;
			Intent intent = new Intent();
			switch(item.getType()) {
			case TYPE_BROWSE:
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(item.getTargetUrl());
				intent.setData(uri);
				startActivity(intent);
				break;
			case TYPE_DOWNLOAD:
				intent.setAction("android.intent.action.VIEW");
				uri = Uri.parse(item.getTargetUrl());
				intent.setData(uri);
				startActivity(intent);
				break;
			case TYPE_WATCH:
				intent.setAction("android.intent.action.VIEW");
				 uri = Uri.parse(item.getTargetUrl());
				intent.setDataAndType(uri, "video/*");
				startActivity(intent);
				break;
			case TYPE_LISTEN:
				intent.setAction("android.intent.action.VIEW");
				 uri = Uri.parse(item.getTargetUrl());
				intent.setDataAndType(uri, "audio/*");
				startActivity(intent);
				break;
			case TYPE_ACT:
				openComments(item,getString(R.string.find_act_title));
				break;
			 // Ad items ask for confirmation first; only Yes passes the AdInfo to the ad service.
			 case TYPE_AD:
				 final DialogInterface.OnClickListener onYesClickListener = new DialogInterface.OnClickListener() {
	         			@Override
	         			public void onClick(DialogInterface dialog, int which) {
	         				DomobService dService = AdManager.getInstance(getActivity()).getDService();
	         				 AdInfo adInfo = (AdInfo)item.getItem();
	         				dService.onClickWallItemButton(adInfo);
	         			}
	         		};
	         	UiHelper.showYesNoAlertDialog(getActivity(), getString(R.string.info_title), getString(R.string.find_domob_ad_message_download), 
	         			getString(R.string.button_ok),getString(R.string.button_cancel), onYesClickListener,null);
				 break;
			case TYPE_FEEDBACK:
				openLocalUrl(item.getTargetUrl());
				break;
			}
		}
		/**
		 * Builds a class name relative to the app's package and opens it by tag; any failure is
		 * only printed.
		 */
		private void launchByClassName(String className,String tag) {
			try {
				String packageNameString = getActivity().getPackageName();
				String fullClassName =  packageNameString + "." + className ;
				FragmentNavigator.startFragmentOrActivityByTag(getActivity(), fullClassName, tag);
		    } catch (Exception e) {
		    	 e.printStackTrace();
		    }
		}
		private final static String URL_LOCAL = "local://";
		private void openLocalUrl(String localUrl) {
			try {
				if(localUrl.length()   > URL_LOCAL.length() ) {
					String className  =  "";
					String tagName = "";
					String[]  itemStrings = localUrl.substring(URL_LOCAL.length()).split("/");
					if( itemStrings != null)  {
						className = itemStrings[0];
						if(!TextUtils.isEmpty(className)) {
							className = className.trim();
						}
						if(itemStrings.length > 1) {
							tagName = itemStrings[1];
							if(!TextUtils.isEmpty(tagName)) {
								tagName = tagName.trim();
							}
						}
					}
					launchByClassName(className , tagName);
				}
			 } catch (Exception e) {
		    	Logger2.printThrowable(e);
		     }
		}
		/**
		 * Reports a stats event named after the item type when an item is opened.
		 */
		private void recordEvent(ContentItem item) {
			if(item != null)  {
				String eventString = "";
				switch(item.getType()) {
				case TYPE_BROWSE:
					eventString = "event_find_browser";
					break;
				case TYPE_DOWNLOAD:
					eventString = "event_find_download";
					break;
				case TYPE_WATCH: 
					eventString = "event_find_watch";
					break;
				case TYPE_LISTEN:
					eventString = "event_find_listen";
					break;
				}
				 UmengStats.onEnvent(getActivity(),eventString);
			}
		}
		/**
		 * One listener class serves every clickable part of a row and tells them apart by view id;
		 * the holder is needed only for the animation cases.
		 */
		class ItemClickListener implements View.OnClickListener {
			ContentItem item;
			ItemHolder holder;
			ItemClickListener(ContentItem item, ItemHolder holderView) {
				this.item = item;
				this.holder = holderView;
			}
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.iv_find_content:
				case R.id.btn_find_go:
					try {
					    openItem(item);
					} catch (Exception e) {
						Logger2.printThrowable(e);
					}
					 recordEvent(item);
					break;
				case R.id.layout_find_bottom_menu_comment:
					openCommentPage();
					break;
				case R.id.layout_find_booton_menu_sns:
					shareItem();
					break;
				case R.id.layout_find_booton_menu_recommand:
					// The per-item flag stops repeated taps from sending more requests until
					// resultHandler clears it on the reply.
					if(!item.isRequestHoting() ) {
						item.setRequestHoting(true);
						toggleHot(item);
						holder.ivRecommendAnim.startAnimation(recommendAnim);
					}
					break;
				case R.id.layout_find_booton_menu_like:
					toggleSaved(item);
					holder.ivLikeAnim.startAnimation(likeAnim);
					break;	
				}
			}
			/**
			 * Passes the description plus target URL as the share message, along with title, URL
			 * and name for the share screen.
			 */
			private void shareItem() {
				Intent intent=new Intent(getActivity(), MySnsActivity.class); 
				intent.putExtra("FROM", 1);
				intent.putExtra("MESSAGE", item.getDescription() + " " + item.getTargetUrl());
				intent.putExtra("WX_Title", item.getTitle());
				intent.putExtra("WX_Web_Page_Url", item.getTargetUrl());
				intent.putExtra("WX_Description", item.getName());
			    startActivity(intent);
			}
			/**
			 * Act items open the comment screen with the full item; items with no comments open
			 * the write-comment screen in direct mode; others open the comment list by id only.
			 * Each case records the item for refreshPendingComment.
			 */
			private void openCommentPage() {
				Intent intent =   new Intent(getActivity(), FindCommentActivity.class); 
				if(TYPE_ACT == item.getType() ) {
					 Bundle bundle = new Bundle();
					 bundle.putSerializable(EXTRA_ACT_DETAIL, item);
					 intent.putExtras(bundle);
					 intent.putExtra("INTENT_ACT", TYPE_ACT);
				}else if(item.getCommentCount() <= 0 ) {
					 intent =   new Intent(getActivity(), FindMyCommentActivity.class); 
					 intent.putExtra("intent_name_from", FindMyCommentActivity.MODE_DIRECT);
				}
				intent.putExtra("DISCOVERY_ID",item.getId() );
				startActivity(intent);
				pendingDiscoveryId = item.getId();
				pendingCommentCount = 0;
			}
		}
	}
  
}
