package com.valvalio.android.sjb4g.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 只创建当前页的 ViewPager：不预先加载左右的页面，切到哪页才建哪页，离开的页面交还给适配器销毁。
 * 横向滑动超过一定距离或速度就切到相邻页。页数每次从适配器现读，所以适配器的页数变化在下次切换时生效。
 */
public class LazyViewPager extends ViewGroup {

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private PagerAdapter adapter;
	private int currentItem;
	/** Page objects the adapter has built, by position. */
	private final SparseArray<Object> items = new SparseArray<Object>();
	private OnPageChangeListener listener;

	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean dragging;

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagerAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.startUpdate(this);
			for (int i = 0; i < items.size(); i++) {
				this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
			}
			this.adapter.finishUpdate(this);
			items.clear();
		}
		this.adapter = adapter;
		currentItem = 0;
		populate();
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setCurrentItem(int item) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		if (item == currentItem && items.get(item) != null) {
			return;
		}
		boolean changed = item != currentItem;
		currentItem = item;
		populate();
		if (listener != null) {
			if (changed) {
				listener.onPageSelected(item);
			}
			listener.onPageScrolled(item, 0, 0);
		}
	}

	/** Builds the current page and gives every other built page back to the adapter. */
	private void populate() {
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		adapter.startUpdate(this);
		for (int i = items.size() - 1; i >= 0; i--) {
			int position = items.keyAt(i);
			if (position != currentItem || position >= count) {
				adapter.destroyItem(this, position, items.valueAt(i));
				items.removeAt(i);
			}
		}
		if (currentItem < count) {
			Object current = items.get(currentItem);
			if (current == null) {
				current = adapter.instantiateItem(this, currentItem);
				items.put(currentItem, current);
			}
			adapter.setPrimaryItem(this, currentItem, current);
		}
		adapter.finishUpdate(this);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(),
				MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
		}
	}

	// ---------------------------------------------------------------- swipe

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		}
		return dragging;
	}

	private void checkStartDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
			dragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
			if (listener != null) {
				listener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				float dx = ev.getX() - downX;
				// A swipe over a quarter of the width turns the page.
				if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
						&& Math.abs(dx) > getWidth() / 4) {
					setCurrentItem(dx < 0 ? currentItem + 1 : currentItem - 1);
				}
				if (listener != null) {
					listener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
				}
			}
			return true;
		}
		return true;
	}
}
