/*
 * Shows a focusable popup with a transparent background that lists items through a
 * SpinnerItemAdapter. Callers register an item listener and push data with refreshData. A tap on a
 * row first closes the popup and then passes the tapped position to the listener.
 */
package com.valvalio.android.sjb4g.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valvalio.android.sjb4g.R;

import java.util.List;

/**
 * @description: 下拉框Window 与Listview 配合使用
 */
public class SpinnerPopupWindow extends PopupWindow implements
		AdapterView.OnItemClickListener {
	private ListView listView;
	private SpinnerItemAdapter adapter;
	private Context context;
	private SpinnerItemAdapter.OnItemClickListener itemListener;

	public SpinnerPopupWindow(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public void setItemListener(SpinnerItemAdapter.OnItemClickListener itemListener) {
		this.itemListener = itemListener;
	}

	private void initView() {
		View view = LayoutInflater.from(this.context).inflate(
				R.layout.spiner_window_layout, null);
		this.setContentView(view);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		listView = (ListView) view.findViewById(R.id.listview);

		adapter = new SpinnerItemAdapter(context) {

		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 刷新Listview 显示的数据 并配置当前显示项目的位置 注：<br>
	 * 当list 为null 或selIndex 为-1时 不进行任何操作
	 */
	public void refreshData(List<Object> list, int selIndex) {
		// Only -1 is filtered out; any other index, such as -2, is passed to the adapter
		// unchanged.
		if (list != null && selIndex != -1) {
			adapter.refreshData(list, selIndex);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
		// The popup is closed before the callback, so the listener runs with the window already
		// gone; pos is the row's position in the adapter.
		dismiss();
		if (itemListener != null) {
			itemListener.onItemClick(pos);
		}
	}

}
