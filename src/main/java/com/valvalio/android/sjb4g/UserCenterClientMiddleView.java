/*
 * Fills a user-center panel with a list whose footer image adds one row per tap and animates the
 * new row in. init inflates the content, builds the footer and the adapter, and attaches both to
 * the ListView. The adapter's row count is the size of items, and each row is the same inflated
 * layout tagged with its position.
 */
package com.valvalio.android.sjb4g;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 客户端中页面
 * 
 */
public class UserCenterClientMiddleView extends BaseMiddleView {

	private ImageView footerImage;

	private ListView listView;

	private ClientAdapter adapter;

	private View footerView;

	private ArrayList<Integer> items;

	public UserCenterClientMiddleView(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		contentView = (ViewGroup) View.inflate(context,
				R.layout.usercenter_client_middle, null);

		listView = (ListView) findView(R.id.lv_us_client);
		adapter = new ClientAdapter();
		items = new ArrayList<Integer>();
		footerView = View.inflate(context,
				R.layout.usercenter_client_middle_listview_footer, null);
		footerImage = (ImageView) footerView
				.findViewById(R.id.iv_us_client_footer);
		footerImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				items.add(8);// 点击一次增加一个条目
				adapter.notifyDataSetChanged();
				// After 16 ms the new last row is located by its adapter position minus the first
				// visible position, because ListView children hold only the rows on screen, and it
				// is then zoomed in over 500 ms.
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						int postion = adapter.getCount() - 1;
						View item = listView.getChildAt(postion
								- listView.getFirstVisiblePosition());
						Animation anim = AnimationUtils.loadAnimation(context,
								R.anim.umeng_xp_zoom_in);
						anim.setDuration(500);
						item.startAnimation(anim);
					}
				}, 16);
			}
		});
		// The footer is added before setAdapter, which ListView requires on older Android
		// versions.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
	}

	@Override
	public void setListener() {
	}

	@Override
	protected String getViewName() {
		return "UserCenterClientMiddleView";
	}

	private class ClientAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return (View) listView.getItemAtPosition(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = View
						.inflate(
								context,
								R.layout.usercenter_client_middle_listview_item,
								null);
			}
			convertView.setTag(position);
			return convertView;
		}

	}

}
