/*
 * Declares the setters a loading layout must offer: text for the pull, refreshing and release
 * states, a last-updated label, a typeface and a loading drawable.
 */
package com.valvalio.android.sjb4g.ui;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface  LoadingLayoutInterface {
	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
	
	void setTextTypeface(Typeface tf);

	void setLastUpdatedLabel(CharSequence label);
	
	void setLoadingDrawable(Drawable drawable);
}
