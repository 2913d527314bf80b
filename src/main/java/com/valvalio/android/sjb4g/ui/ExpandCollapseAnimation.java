/*
 * Slides a view inside a LinearLayout open or shut by animating its bottom margin between minus
 * its measured height and zero, requesting layout each frame. Collapse ends by marking the view
 * GONE. The view must carry LinearLayout.LayoutParams, or the cast throws.
 */
package com.valvalio.android.sjb4g.ui;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandCollapseAnimation extends Animation {

	public static final int TYPE_EXPAND = 0;
	public static final int TYPE_COLLAPSE = 1;

	private View target;
	private int height;
	private LinearLayout.LayoutParams layoutParams;
	private int type;

	public ExpandCollapseAnimation(View view, int type) {
		this.target = view;
		// Captured once here, so the view must already be measured; an unmeasured view gives 0 and
		// nothing moves.
		this.height = target.getMeasuredHeight();
		layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		this.type = type;
		if (this.type == TYPE_EXPAND) {
			layoutParams.bottomMargin = -height;
		} else {
			layoutParams.bottomMargin = 0;
		}
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Intermediate frames scale linearly: with height 200 and time 0.25, expand gives -200 +
		// 50 = -150 and collapse gives -50.
		if (interpolatedTime < 1.0f) {
			if (type == TYPE_EXPAND)
				layoutParams.bottomMargin = -height + (int) (height * interpolatedTime);
			else
				layoutParams.bottomMargin = -(int) (height * interpolatedTime);
			Log.d("ExpandCollapseAnimation", "anim height " + layoutParams.bottomMargin);
			target.requestLayout();
		} else {
			// At time 1.0 the margin is pinned to its end value, and collapse also hides the view
			// so it leaves the layout.
			if (type == TYPE_EXPAND) {
				layoutParams.bottomMargin = 0;
				target.requestLayout();
			} else {
				layoutParams.bottomMargin = -height;
				target.setVisibility(View.GONE);
				target.requestLayout();
			}
		}
	}

}
