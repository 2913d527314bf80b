package com.valvalio.android.sjb4g.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.valvalio.android.sjb4g.R;

/**
 * 首页的流量瓶：瓶中水位表示套餐剩余的比例，水面带波浪。
 * 水位可直接设置，也可从空瓶涨到目标位置（结束时通知 WaterStateListener）。
 * 画在普通 View 上，波浪动画在 resume 和 stop 之间运行，pause/restore 暂停和恢复它。
 */
public class FlowWaterSurfaceView extends View {

	/**
	 * This gives about 25 frames a second.
	 */
	private static final long FRAME_DELAY = 40;
	private static final long FILL_DURATION = 1500;
	/** Wave height in dp. */
	private static final float WAVE_AMPLITUDE_DP = 4;
	/** Phase change per frame, in radians. */
	private static final float WAVE_STEP = 0.2f;

	public interface WaterStateListener {
		void onWaterAnimationEnd();
	}

	private final Drawable bottleDrawable;
	private final Drawable tipsDrawable;
	private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint waterBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path wavePath = new Path();
	private final RectF waterRect = new RectF();
	private final float amplitude;

	private boolean running;
	private boolean paused;
	private boolean corrected;
	private boolean showTips;
	private float waterPer;
	private float phase;

	/** Level animation of refreshWater; fillStart is 0 when none runs. */
	private long fillStart;
	private float fillTarget;
	private WaterStateListener waterStateListener;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!paused) {
				phase += WAVE_STEP;
			}
			// A nonzero fillStart means a fill is running. The fill advances even while the wave
			// is paused.
			if (fillStart != 0) {
				// The level grows linearly with time. 750 ms into a fill towards 0.8 gives 0.4.
				float progress = (SystemClock.uptimeMillis() - fillStart) / (float) FILL_DURATION;
				if (progress >= 1) {
					fillStart = 0;
					waterPer = fillTarget;
					if (waterStateListener != null) {
						// This is called once per refreshWater, when the level reaches its target.
						// setWaterPer cancels the fill without calling it.
						waterStateListener.onWaterAnimationEnd();
					}
				} else {
					waterPer = fillTarget * progress;
				}
			}
			invalidate();
			// The runnable reposts itself, and scheduleFrame decides whether another frame is due.
			scheduleFrame();
		}
	};

	public FlowWaterSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bottleDrawable = getResources().getDrawable(R.drawable.homepage_bottle);
		tipsDrawable = getResources().getDrawable(R.drawable.bg_onclikcbottle_tips);
		waterPaint.setColor(getResources().getColor(R.color.homepage_watercolor));
		waterBgPaint.setColor(getResources().getColor(R.color.homepage_watercolor_bg));
		amplitude = WAVE_AMPLITUDE_DP * getResources().getDisplayMetrics().density;
	}

	/** Starts the wave. */
	public void resume() {
		running = true;
		scheduleFrame();
	}

	/** Stops the wave. */
	public void stop() {
		running = false;
		removeCallbacks(frame);
	}

	/** Holds the wave still. */
	public void pause() {
		paused = true;
	}

	/** Lets the wave move again after pause. */
	public void restore() {
		paused = false;
		scheduleFrame();
	}

	/** false: the traffic was never corrected, the bottle is drawn without water. */
	public void correct(boolean corrected) {
		this.corrected = corrected;
		invalidate();
	}

	/** Sets the water level at once, as the remaining fraction 0..1. */
	public void setWaterPer(float fraction) {
		// This ends any running fill so the next frame does not overwrite the level.
		fillStart = 0;
		waterPer = clamp(fraction);
		invalidate();
	}

	/** Fills the bottle from empty up to the fraction, then tells the listener. */
	public void refreshWater(float fraction) {
		fillTarget = clamp(fraction);
		// Each call restarts from empty, even when the bottle already holds water.
		waterPer = 0;
		fillStart = SystemClock.uptimeMillis();
		scheduleFrame();
	}

	public void setWaterStateListener(WaterStateListener listener) {
		waterStateListener = listener;
	}

	public boolean showTips() {
		return showTips;
	}

	public void setShowTips(boolean show) {
		showTips = show;
		invalidate();
	}

	private static float clamp(float fraction) {
		// NaN and negatives become 0, and anything above 1 becomes 1.
		if (Float.isNaN(fraction) || fraction < 0) {
			return 0;
		}
		return Math.min(fraction, 1);
	}

	/** Frames run while the wave runs unpaused, or while the level is filling. */
	private void scheduleFrame() {
		// Dropping the pending frame first keeps repeated resume, restore or refreshWater calls
		// from stacking several frame loops.
		removeCallbacks(frame);
		// A running fill keeps frames coming even when the wave is stopped or paused.
		if (running && !paused || fillStart != 0) {
			postDelayed(frame, FRAME_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// This ends the frame loop when the view leaves its window. running keeps its value.
		removeCallbacks(frame);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();
		int width = right - left;
		int height = bottom - top;
		if (width <= 0 || height <= 0) {
			return;
		}
		bottleDrawable.setBounds(left, top, right, bottom);
		bottleDrawable.draw(canvas);

		// The water fills the body of the bottle, below its neck.
		waterRect.set(left + width * 0.12f, top + height * 0.25f, right - width * 0.12f, bottom - height * 0.05f);
		float radius = width * 0.1f;
		// The water background is drawn even when uncorrected or empty.
		canvas.drawRoundRect(waterRect, radius, radius, waterBgPaint);
		if (corrected && (waterPer > 0)) {
			// The level rises from the bottom. waterPer 0.3 in a 200 px tall rect puts it 60 px
			// above the bottom.
			float level = waterRect.bottom - waterRect.height() * waterPer;
			wavePath.reset();
			wavePath.moveTo(waterRect.left, waterRect.bottom);
			// A full bottle has a flat surface.
			float amp = waterPer < 1 ? amplitude : 0;
			for (float x = waterRect.left; x <= waterRect.right; x += 4) {
				// One full sine period spans the water width, and phase shifts it sideways each
				// frame.
				float y = level + amp * (float) Math.sin(phase + (x - waterRect.left) / waterRect.width() * 2 * Math.PI);
				// Crests are held at the top of the rect.
				wavePath.lineTo(x, Math.max(waterRect.top, y));
			}
			wavePath.lineTo(waterRect.right, waterRect.bottom);
			wavePath.close();
			canvas.save();
			// Troughs in an almost empty bottle can dip below the bottom, and the clip keeps them
			// inside.
			canvas.clipRect(waterRect);
			canvas.drawPath(wavePath, waterPaint);
			canvas.restore();
		}

		if (showTips) {
			// The tip uses its intrinsic size, or else half the width and a sixth of the height.
			// It is no wider than the view and is centred at the top.
			int tipWidth = Math.min(tipsDrawable.getIntrinsicWidth() > 0 ? tipsDrawable.getIntrinsicWidth() : width / 2,
					width);
			int tipHeight = tipsDrawable.getIntrinsicHeight() > 0 ? tipsDrawable.getIntrinsicHeight() : height / 6;
			int tipLeft = left + (width - tipWidth) / 2;
			tipsDrawable.setBounds(tipLeft, top, tipLeft + tipWidth, top + tipHeight);
			tipsDrawable.draw(canvas);
		}
	}
}
