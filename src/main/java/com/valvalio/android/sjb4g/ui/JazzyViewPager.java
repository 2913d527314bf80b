package com.valvalio.android.sjb4g.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valvalio.android.sjb4g.R;

import java.util.HashMap;

/**
 * 翻页时带切换效果的 ViewPager。适配器用 setObjectForPosition 登记每页的对象，
 * 翻页时按位置找到左右两页并变换它们。
 */
public class JazzyViewPager extends ViewPager {

	/** Degrees a page turns at the edge of the Tablet effect. */
	private static final float TABLET_MAX_ROTATION = 30.0f;

	/**
	 * The effects the style attribute can name (R.array.jazzy_effects holds their names in this
	 * order). Only Tablet has a drawn transition; the others turn pages as Standard does.
	 */
	public static enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	private TransitionEffect effect = TransitionEffect.Standard;
	private boolean fadeEnabled;
	private boolean outlineEnabled;
	private int outlineColor = Color.WHITE;

	private final HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JazzyViewPager);
		if (a.hasValue(R.styleable.JazzyViewPager_style)) {
			String[] effects = getResources().getStringArray(R.array.jazzy_effects);
			setTransitionEffect(TransitionEffect.valueOf(effects[a.getInt(R.styleable.JazzyViewPager_style, 0)]));
		}
		fadeEnabled = a.getBoolean(R.styleable.JazzyViewPager_fadeEnabled, false);
		outlineEnabled = a.getBoolean(R.styleable.JazzyViewPager_outlineEnabled, false);
		outlineColor = a.getColor(R.styleable.JazzyViewPager_outlineColor, Color.WHITE);
		a.recycle();
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	/** Registers the page object of a position; null clears it. */
	public void setObjectForPosition(Object obj, int position) {
		if (obj == null) {
			objects.remove(Integer.valueOf(position));
		} else {
			objects.put(Integer.valueOf(position), obj);
		}
	}

	/** The child that shows the object registered for the position, or null. */
	public View findViewFromObject(int position) {
		Object obj = objects.get(Integer.valueOf(position));
		PagerAdapter adapter = getAdapter();
		if (obj == null || adapter == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (adapter.isViewFromObject(child, obj)) {
				return child;
			}
		}
		return null;
	}

	/** With outlines on, every page is wrapped in an OutlineContainer. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (outlineEnabled && !(child instanceof OutlineContainer)) {
			OutlineContainer container = new OutlineContainer(getContext(), outlineColor);
			container.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			child = container;
		}
		super.addView(child, index, params);
	}

	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);
		if (positionOffset == 0) {
			// At rest every page is shown flat.
			for (int i = 0; i < getChildCount(); i++) {
				resetTransform(getChildAt(i));
			}
		} else {
			if (effect == TransitionEffect.Tablet) {
				if (left != null) {
					rotateY(left, TABLET_MAX_ROTATION * positionOffset);
				}
				if (right != null) {
					rotateY(right, -TABLET_MAX_ROTATION * (1 - positionOffset));
				}
			}
			if (fadeEnabled) {
				if (left != null) {
					left.setAlpha(1 - positionOffset);
				}
				if (right != null) {
					right.setAlpha(positionOffset);
				}
			}
		}
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	private static void rotateY(View view, float degrees) {
		view.setPivotX(view.getWidth() * 0.5f);
		view.setPivotY(view.getHeight() * 0.5f);
		view.setRotationY(degrees);
	}

	private static void resetTransform(View view) {
		view.setRotationY(0);
		view.setAlpha(1);
	}
}
