/*
 * Draws a ring sector that grows frame by frame: each onDraw fills the band between two radii from
 * currentAngle over sweepStep degrees, then paints a white disc over the hole. sweepStep rises by
 * 6 per frame, and invalidate keeps redrawing until it passes currentSweep; it then returns to 0
 * and drawing stops. The setters do not invalidate.
 */
package com.valvalio.android.sjb4g.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TrafficMouthBigPie extends View {
	private Paint paint = new Paint();
	private Path path = new Path();

	private float sectorWidth;

	private float currentAngle; // 当前绘制扇形的起始角度
	private float currentSweep; // 扇形扫过的最大角度

	private int sweepStep = 0; // 当前已绘制的扫过角度，每次递增6

	public TrafficMouthBigPie(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		paint.reset();
		path.reset();
		paint.setAntiAlias(true);
		// Integer division happens before conversion, so a width of 201 gives 100; the outer
		// radius follows the width only.
		float center_x = this.getWidth() / 2;
		float center_y = this.getHeight() / 2;
		float radius_big = center_x;
		float radius_small = radius_big - sectorWidth;
		paint.setColor(Color.parseColor("#EDEDED"));

		// 扇形
		Path sectorPath = new Path();

		sectorPath.arcTo(new RectF(center_x - radius_big, center_y - radius_big, center_x + radius_big, center_y + radius_big), currentAngle, sweepStep); // 外圆弧

		// The negative sweep traces the inner arc backwards from the sector end, so close joins
		// both arcs into one band.
		sectorPath.arcTo(new RectF(center_x - radius_small, center_y - radius_small, center_x + radius_small, center_y + radius_small), currentAngle + sweepStep, -sweepStep); // 内圆弧

		sectorPath.close();
		canvas.drawPath(sectorPath, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(center_x, center_y, radius_small + 1, paint);

		// 递增
		sweepStep += 6;
		// With currentSweep 90, frames draw 0, 6, ..., 90; the step then becomes 96, is reset, and
		// no further frame is requested.
		if (sweepStep > currentSweep) {
			sweepStep = 0;
		} else {
			this.invalidate();
		}

	}

	public float getCurrentAngle() {
		return currentAngle;
	}

	public void setCurrentAngle(float currentAngle) {
		this.currentAngle = currentAngle;
	}

	public float getCurrentSweep() {
		return currentSweep;
	}

	public void setCurrentSweep(float currentSweep) {
		this.currentSweep = currentSweep;
	}

	public float getSectorWidth() {
		return sectorWidth;
	}

	public void setSectorWidth(float sectorWidth) {
		this.sectorWidth = sectorWidth;
	}

}
