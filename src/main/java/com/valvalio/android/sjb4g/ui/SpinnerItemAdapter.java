/*
 * List adapter that shows each item's toString text in an inflated row, reusing rows through a
 * tagged holder. refreshData swaps the backing list and clamps a selected index into range.
 */
package com.valvalio.android.sjb4g.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.android.sjb4g.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SpinnerItemAdapter<T> extends BaseAdapter {

	public static class ViewHolder {
		public TextView textView;
	}

	public static interface OnItemClickListener {

		public void onItemClick(int position);
	}

	private Context context;
	private LayoutInflater inflater;
	private List<T> items = new ArrayList<T>();
	private int selectedIndex = 0;

	public SpinnerItemAdapter(Context context) {
		initContext(context);
	}

	/**
	 * The given list is kept by reference. The index is clamped: with 3 items, -1 becomes 0 and 5
	 * becomes 2; with an empty list it ends at -1.
	 */
	public void refreshData(List<T> objects, int selIndex) {
		items = objects;
		if (selIndex < 0) {
			selIndex = 0;
		}
		selectedIndex = selIndex >= items.size() ? items.size() - 1 : selIndex;
	}

	private void initContext(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		// Items must be non-null, since toString is called; getView casts this result to String.
		return items.get(pos).toString();
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already carries its holder as its tag, so the TextView lookup happens
		// once per row.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.spiner_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String txt = (String) getItem(pos);
		viewHolder.textView.setText(txt);
		return convertView;
	}

}
