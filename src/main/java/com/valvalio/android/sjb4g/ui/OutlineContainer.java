package com.valvalio.android.sjb4g.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * JazzyViewPager 的页面外框：包住一个页面并在四周画一圈描边。
 */
public class OutlineContainer extends FrameLayout {

	private final Paint outlinePaint = new Paint();

	public OutlineContainer(Context context, int outlineColor) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(2 * density);
		outlinePaint.setColor(outlineColor);
		int padding = Math.round(2 * density);
		setPadding(padding, padding, padding, padding);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float half = outlinePaint.getStrokeWidth() / 2;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, outlinePaint);
	}
}
