/*
 * Pull-to-refresh indicator that turns the header image through a matrix while the user pulls,
 * then spins it continuously during loading. Pull progress maps to an angle about the drawable's
 * intrinsic centre. startLoadingAnimation runs an endless rotation, and onReset stops it and
 * returns the matrix to identity.
 */
package com.valvalio.android.sjb4g.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.valvalio.android.sjb4g.R;

public class RotateLoadingLayout extends LoadingLayout {

	static final int ROTATE_DURATION = 1200;

	private final Animation rotateAnimation;
	private float centerX;
	private float centerY;

	private final boolean scaleBasedRotation;

	private final Matrix rotateMatrix;

	public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.ScrollDirection scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

		scaleBasedRotation = attrs.getBoolean(15, true);

		// The image matrix only takes effect with the MATRIX scale type.
		headerImage.setScaleType(ImageView.ScaleType.MATRIX);
		rotateMatrix = new Matrix();
		headerImage.setImageMatrix(rotateMatrix);

		// Two full turns about the image centre every 1200 ms, restarting until cleared in
		// onReset.
		rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(animationInterpolator);
		rotateAnimation.setDuration(ROTATE_DURATION);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);

	}

	@Override
	public void onLoadingDrawableSet(Drawable imageDrawable) {
		// A null drawable keeps the previous pivot, which starts at 0,0.
		if (null != imageDrawable) {
			centerX = Math.round(imageDrawable.getIntrinsicWidth() / 2.0f);
			centerY = Math.round(imageDrawable.getIntrinsicHeight() / 2.0f);
		}

	}

	@Override
	protected void onPullReleased() {

	}

	@Override
	protected void onPullProgress(float scaleOfLayout) {
		float angle;
		// Scale-based: 0.5 gives 45 degrees. Otherwise the angle stays 0 until halfway, then 0.75
		// gives 90, and 1.0 or more hits the 180 cap.
		if (scaleBasedRotation) {
			angle = scaleOfLayout * 90f;
		} else {
			angle = Math.max(0f, Math.min(180f, scaleOfLayout * 360f - 180f));
		}
		rotateMatrix.setRotate(angle, centerX, centerY);
		headerImage.setImageMatrix(rotateMatrix);
	}

	@Override
	protected void startLoadingAnimation() {
		headerImage.startAnimation(rotateAnimation);
	}

	@Override
	protected void onRefreshReleased() {

	}

	@Override
	protected void onReset() {
		headerImage.clearAnimation();
		resetMatrix();

	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.default_ptr_rotate;
	}

	private void resetMatrix() {
		if (rotateMatrix != null) {
			rotateMatrix.reset();
			headerImage.setImageMatrix(rotateMatrix);
		}

	}
}
