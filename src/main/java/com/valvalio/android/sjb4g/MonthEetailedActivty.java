/*
 * Shows the lines of a monthly bill in a list, read from a serialized bill item passed in the
 * starting intent. The activity finishes straight away when that item or its line list is missing
 * or empty, so the adapter only ever runs over a non-empty list. The title bar's left button
 * closes the screen.
 */
package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb4g.ui.UiHelper;

import java.util.List;

import unnamed.BillDetailItem;

public class MonthEetailedActivty extends Activity implements
		View.OnClickListener {

	public static final String ACTION_ITEM_EXTRA = "action_item";

	private ListView listView;

	private BillDetailItem actionItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monthdetailed);

		actionItem = (BillDetailItem) getIntent().getSerializableExtra(
				ACTION_ITEM_EXTRA);

		// Finishing here skips initViews, so DetailAdapter never sees a null list.
		if (actionItem == null || actionItem.getDetailItemList() == null
				|| actionItem.getDetailItemList().size() <= 0) {
			finish();
		} else {
			initViews();
		}
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listview);

		// This activity is passed as the click listener, so the left title button lands in
		// onClick.
		UiHelper.commondTitleBarConfiguration(
				this,
				getResources().getString(R.string.month_cost_detail_title),
				R.drawable.button_back_selector, 0, this, null);

		listView.setAdapter(new DetailAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commond_imagebutton_title_leftbutton:
			finish();
			break;
		default:
			break;
		}
	}

	private class DetailAdapter extends BaseAdapter {

		LayoutInflater inflater;
		List<BillDetailItem> items;

		public DetailAdapter() {

			inflater = LayoutInflater.from(MonthEetailedActivty.this);

			// The adapter reads the same list the intent delivered rather than a copy made here.
			items = actionItem.getDetailItemList();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DetailViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_billfee, null);
				holder = new DetailViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.textview_name);
				holder.valueView = (TextView) convertView
						.findViewById(R.id.textview_value);

				convertView.setTag(holder);
			} else {
				holder = (DetailViewHolder) convertView.getTag();
			}
			BillDetailItem item = items.get(position);
			holder.nameView.setText(item.getItemName());
			// The fee is divided by 100 and shown with two decimals plus the yuan suffix: a fee of
			// 1234 appears as "12.34元".
			holder.valueView.setText(String.format("%.2f",
					(item.getFee() * 1.0 / (100 * 1.0))) + "元");
			return convertView;
		}

		private class DetailViewHolder {

			TextView nameView;

			TextView valueView;
		}
	}
}
