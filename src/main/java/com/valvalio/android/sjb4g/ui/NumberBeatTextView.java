package com.valvalio.android.sjb4g.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 数字跳动的文本：beatNumber 让显示的数字（保留一位小数）从当前值逐步变到新值。
 */
public class NumberBeatTextView extends TextView {

	private static final long BEAT_DURATION = 800;
	private static final long FRAME_DELAY = 40;

	private float shownValue;
	private float startValue;
	private float targetValue;
	private long startTime;

	private final Runnable beat = new Runnable() {
		@Override
		public void run() {
			float progress = (SystemClock.uptimeMillis() - startTime) / (float) BEAT_DURATION;
			if (progress >= 1) {
				show(targetValue);
			} else {
				show(startValue + (targetValue - startValue) * progress);
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public NumberBeatTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Counts the shown number up or down to value. */
	public void beatNumber(float value) {
		removeCallbacks(beat);
		startValue = shownValue;
		targetValue = value;
		startTime = SystemClock.uptimeMillis();
		if (startValue == targetValue) {
			show(targetValue);
		} else {
			post(beat);
		}
	}

	private void show(float value) {
		shownValue = value;
		setText(String.format(Locale.US, "%.1f", value));
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(beat);
		show(targetValue);
		super.onDetachedFromWindow();
	}
}
