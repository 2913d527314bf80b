/*
 * Shifts its drawing sideways by a finger drag so content wider than the view can be scrolled.
 * onTouch moves offsetX within bounds and invalidates; onDraw clamps it again before translating
 * the canvas. contentWidth and visibleWidth are read but not assigned in this class.
 */
package com.valvalio.android.sjb4g.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class TouchMoveView extends View implements View.OnTouchListener {
	private static final String TAG = "TouchMoveView";
	protected float contentWidth;

	protected int visibleWidth;
	protected float lastTouchX;

	protected float offsetX;
	protected int slotIndex;

	public TouchMoveView(Context context) {
		super(context);
		initTouchListener();
	}

	public TouchMoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchListener();
	}

	private void initTouchListener() {
		this.setOnTouchListener(this);

	}

	public void positionMove(float offsetX) {
		this.offsetX = offsetX;
		postInvalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ViewGroup parent = (ViewGroup) this.getParent();
		if (parent != null) {
			// Keeps a scrolling parent from taking over the drag.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		boolean hasConsume = true;
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// 视图长度小于经过计算后的偏移值
			int screen_draw = (int) (visibleWidth - contentWidth);
			// When the content fits, e.g. visible 300 and content 250, the move is left
			// unconsumed.
			if (screen_draw >= 0) {
				hasConsume = false;
				break;
			}
			float currentPosition = event.getX();
			float deltaX = lastTouchX - currentPosition;
			float newOffsetX = offsetX - deltaX;
			// With visible 300 and content 500, screen_draw is -200, and only offsets strictly
			// between -200 and 2 are accepted. lastTouchX still advances when a move is rejected.
			if (newOffsetX < 2 && newOffsetX > screen_draw) {
				offsetX = newOffsetX;
				invalidate();
			}

			lastTouchX = event.getX();
			break;
		default:
			break;
		}

		return hasConsume;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Clamps into getWidth() - contentWidth through 0, so an offset up to 2 from dragging is
		// drawn at 0.
		if (offsetX > 0) {
			offsetX = 0;
		} else if (offsetX < -contentWidth + getWidth()) {
			offsetX = -contentWidth + getWidth();
		}
		canvas.translate(offsetX, 0);
		super.onDraw(canvas);
	}
}
