package com.valvalio.android.sjb4g.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalio.android.sjb4g.R;

/**
 * 下拉刷新的头部/底部视图：图标、状态文字和上次更新时间。子类决定图标在各状态下的动画。
 */
public abstract class LoadingLayout extends FrameLayout implements LoadingLayoutInterface {

	protected final ImageView headerImage;
	protected final Interpolator animationInterpolator = new LinearInterpolator();

	private final View innerLayout;
	private final ProgressBar headerProgress;
	private final TextView headerText;
	private final TextView subHeaderText;

	private CharSequence pullLabel;
	private CharSequence refreshingLabel;
	private CharSequence releaseLabel;

	public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.ScrollDirection scrollDirection,
			TypedArray attrs) {
		super(context);
		int layoutRes = scrollDirection == PullToRefreshBase.ScrollDirection.HORIZONTAL
				? R.layout.pull_to_refresh_header_horizontal : R.layout.pull_to_refresh_header_vertical;
		LayoutInflater.from(context).inflate(layoutRes, this);

		innerLayout = findViewById(R.id.fl_inner);
		headerText = (TextView) innerLayout.findViewById(R.id.pull_to_refresh_text);
		subHeaderText = (TextView) innerLayout.findViewById(R.id.pull_to_refresh_sub_text);
		headerProgress = (ProgressBar) innerLayout.findViewById(R.id.pull_to_refresh_progress);
		headerImage = (ImageView) innerLayout.findViewById(R.id.pull_to_refresh_image);

		// The header sits on top and shows its content at its bottom edge, the footer the other way.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) innerLayout.getLayoutParams();
		Drawable drawable = null;
		if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
			lp.gravity = Gravity.TOP;
			pullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
			refreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
			releaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
			drawable = getAttrDrawable(attrs, R.styleable.PullToRefresh_ptrDrawableEnd,
					R.styleable.PullToRefresh_ptrDrawableBottom);
		} else {
			lp.gravity = Gravity.BOTTOM;
			pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
			releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
			drawable = getAttrDrawable(attrs, R.styleable.PullToRefresh_ptrDrawableStart,
					R.styleable.PullToRefresh_ptrDrawableTop);
		}

		if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
			Drawable background = attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground);
			if (background != null) {
				setBackgroundDrawable(background);
			}
		}
		if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderTextAppearance)) {
			headerText.setTextAppearance(context,
					attrs.getResourceId(R.styleable.PullToRefresh_ptrHeaderTextAppearance, 0));
		}
		if (attrs.hasValue(R.styleable.PullToRefresh_ptrSubHeaderTextAppearance)) {
			subHeaderText.setTextAppearance(context,
					attrs.getResourceId(R.styleable.PullToRefresh_ptrSubHeaderTextAppearance, 0));
		}
		if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderTextColor)) {
			ColorStateList colors = attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor);
			if (colors != null) {
				headerText.setTextColor(colors);
			}
		}
		if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderSubTextColor)) {
			ColorStateList colors = attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderSubTextColor);
			if (colors != null) {
				subHeaderText.setTextColor(colors);
			}
		}

		if (attrs.hasValue(R.styleable.PullToRefresh_ptrDrawable)) {
			drawable = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
		}
		if (drawable == null) {
			drawable = context.getResources().getDrawable(getDefaultDrawableResId());
		}
		setLoadingDrawable(drawable);
		reset();
	}

	private static Drawable getAttrDrawable(TypedArray attrs, int index, int fallbackIndex) {
		if (attrs.hasValue(index)) {
			return attrs.getDrawable(index);
		}
		if (attrs.hasValue(fallbackIndex)) {
			return attrs.getDrawable(fallbackIndex);
		}
		return null;
	}

	/** Height of the visible part: how far the user must pull to refresh. */
	public final int getContentSize() {
		return innerLayout.getHeight();
	}

	/** Called while pulling; 1.0 means the pull has reached the refresh distance. */
	public final void onPull(float scaleOfLayout) {
		onPullProgress(scaleOfLayout);
	}

	public final void pullToRefresh() {
		headerText.setText(pullLabel);
		onPullReleased();
	}

	public final void releaseToRefresh() {
		headerText.setText(releaseLabel);
		onRefreshReleased();
	}

	public final void refreshing() {
		headerText.setText(refreshingLabel);
		if (headerImage.getDrawable() != null) {
			startLoadingAnimation();
		} else {
			headerProgress.setVisibility(View.VISIBLE);
		}
	}

	public final void reset() {
		headerText.setText(pullLabel);
		headerProgress.setVisibility(View.GONE);
		onReset();
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
		headerText.setText(pullLabel);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		headerText.setTypeface(tf);
		subHeaderText.setTypeface(tf);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		subHeaderText.setText(label);
		subHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	/** A null drawable means no icon; the progress bar then shows while refreshing. */
	@Override
	public final void setLoadingDrawable(Drawable drawable) {
		headerImage.setImageDrawable(drawable);
		headerImage.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
		onLoadingDrawableSet(drawable);
	}

	public abstract void onLoadingDrawableSet(Drawable imageDrawable);

	/** The pull is below the refresh distance. */
	protected abstract void onPullReleased();

	protected abstract void onPullProgress(float scaleOfLayout);

	protected abstract void startLoadingAnimation();

	/** The pull is past the refresh distance: releasing now refreshes. */
	protected abstract void onRefreshReleased();

	protected abstract void onReset();

	protected abstract int getDefaultDrawableResId();
}
