package com.valvalio.android.sjb4g.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 流量包横向滑动条：条内还能朝手指方向滚动时，不让外层的 ViewPager 抢走横向拖动；滚到头后交给 ViewPager 翻页。
 */
public class BoltonHorizontalScrollView extends HorizontalScrollView {

	private ViewPager viewPager;
	private float lastX;

	public BoltonHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (viewPager != null) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastX = ev.getX();
				// On touch down, the pager is kept out whenever the strip has anything to scroll.
				// Later moves refine this by direction.
				viewPager.requestDisallowInterceptTouchEvent(canScroll());
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - lastX;
				lastX = ev.getX();
				// A move with no horizontal change keeps the last decision.
				if (dx != 0) {
					// A finger moving left scrolls the strip towards its right end.
					viewPager.requestDisallowInterceptTouchEvent(dx < 0 ? canScrollRight() : canScrollLeft());
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private int maxScrollX() {
		View child = getChildAt(0);
		// The scroll range is the child's width minus the padded inner width. A 900 px child in a
		// 400 px view with 20+20 padding gives 540. It is never below 0.
		return child == null ? 0 : Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private boolean canScroll() {
		return maxScrollX() > 0;
	}

	private boolean canScrollLeft() {
		return getScrollX() > 0;
	}

	private boolean canScrollRight() {
		return getScrollX() < maxScrollX();
	}
}
