package com.valvalio.android.sjb4g.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * 费用构成环形图：每项一段，点中的一段向外移出，并把对应的数据项交给 OnChatChangeListener。
 */
public class ChatView extends View {

	private static final int[] COLORS = { 0xFF3DA5E0, 0xFFF5A623, 0xFF7ED321, 0xFFE94B3C, 0xFF9B59B6, 0xFF50C8C6,
			0xFFF8E71C, 0xFF8B572A };
	/** Ring thickness as a share of the radius. */
	private static final float RING_WIDTH = 0.4f;
	/** How far the selected sector moves out, in dp. */
	private static final float SELECT_OFFSET_DP = 6;

	public interface OnChatChangeListener {
		void onChatChange(Object item);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float selectOffset;

	private long[] values = new long[0];
	private List<?> items;
	private long total;
	private int selected = -1;
	private OnChatChangeListener listener;

	public ChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectOffset = SELECT_OFFSET_DP * getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setOnChatChangeListener(OnChatChangeListener listener) {
		this.listener = listener;
	}

	/** values[i] is the share drawn for items.get(i); the first item is selected. */
	public void setData(long[] values, List<?> items) {
		this.values = values;
		this.items = items;
		total = 0;
		for (long value : values) {
			// Negative values count as zero in the total and in every sweep, so they get no
			// sector.
			total += Math.max(0, value);
		}
		// Selecting notifies the listener at once, with null when values is empty.
		select(values.length > 0 ? 0 : -1);
	}

	private void select(int index) {
		selected = index;
		invalidate();
		if (listener != null) {
			// An index outside items reports null rather than failing.
			Object item = index >= 0 && items != null && index < items.size() ? items.get(index) : null;
			listener.onChatChange(item);
		}
	}

	private float radius() {
		// The select offset is taken off the radius so the moved-out sector stays inside the
		// padding.
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop()
				- getPaddingBottom()) / 2f - selectOffset;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = radius();
		if (radius <= 0 || total <= 0) {
			return;
		}
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float ringWidth = radius * RING_WIDTH;
		// The stroke is centred on middle, so the ring spans from radius - ringWidth to radius.
		float middle = radius - ringWidth / 2;
		paint.setStrokeWidth(ringWidth);
		float start = -90;
		for (int i = 0; i < values.length; i++) {
			// The sweep is the value's share of 360. Values {1, 3} give 90 and 270 degrees.
			float sweep = Math.max(0, values[i]) * 360f / total;
			float dx = 0, dy = 0;
			if (i == selected) {
				// The selected sector moves outward along its own bisector.
				double mid = Math.toRadians(start + sweep / 2);
				dx = (float) (Math.cos(mid) * selectOffset);
				dy = (float) (Math.sin(mid) * selectOffset);
			}
			oval.set(cx - middle + dx, cy - middle + dy, cx + middle + dx, cy + middle + dy);
			paint.setColor(COLORS[i % COLORS.length]);
			canvas.drawArc(oval, start, sweep, false, paint);
			start += sweep;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (total <= 0) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() != MotionEvent.ACTION_UP) {
			// Consuming every event keeps the gesture here until ACTION_UP, where the hit is
			// tested.
			return true;
		}
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float dx = event.getX() - cx;
		float dy = event.getY() - cy;
		double distance = Math.sqrt(dx * dx + dy * dy);
		float radius = radius();
		// The hit band is widened by selectOffset on both sides so a moved-out sector can still be
		// hit.
		if (distance > radius + selectOffset || distance < radius * (1 - RING_WIDTH) - selectOffset) {
			return true;
		}
		// Angle clockwise from 12 o'clock, where the first sector starts.
		double angle = Math.toDegrees(Math.atan2(dy, dx)) + 90;
		// atan2 is 0 at 3 o'clock, so after the shift only the upper-left quarter is negative.
		// Straight left gives 270, and up-left gives -45 + 360 = 315.
		if (angle < 0) {
			angle += 360;
		}
		float start = 0;
		for (int i = 0; i < values.length; i++) {
			float sweep = Math.max(0, values[i]) * 360f / total;
			if (angle < start + sweep) {
				// Tapping the already selected sector does not notify the listener again.
				if (i != selected) {
					select(i);
				}
				break;
			}
			start += sweep;
		}
		return true;
	}
}
