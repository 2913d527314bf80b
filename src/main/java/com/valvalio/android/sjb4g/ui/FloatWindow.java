/*
 * Base for a window added directly through WindowManager: subclasses supply the view, its layout
 * parameters and an optional show animation, while show, dismiss and remove manage attachment.
 * Each of the three calls createView again and uses getParent to tell whether the view is
 * attached, so this works only when createView returns the same instance each time. dismiss merely
 * hides an attached view; a later show makes it visible again instead of adding it twice, and
 * remove detaches it.
 */
package com.valvalio.android.sjb4g.ui;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;

public abstract class FloatWindow {

    protected Context context;
    protected WindowManager windowManager;
    private FloatWindowManager manager;

    public FloatWindow(Context context, FloatWindowManager manager) {
        this.context = context;
        this.manager = manager;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    protected FloatWindowManager getManager(){
        return manager;
    }

    public void show() {
        View view = createView();
        WindowManager.LayoutParams params = createLayoutParams();
        // A null view or null params adds nothing; an already attached view is only made visible.
        if (view == null || view.getParent() != null || params == null) {
            if (view != null && view.getParent() != null) {
                view.setVisibility(View.VISIBLE);
            }
            return;
        }
        windowManager.addView(view, params);
        Animation showAnimation = createShowAnimation();
        if (showAnimation != null) {
            view.startAnimation(showAnimation);
        }
    }

    public void dismiss() {
        View view = createView();
        if (view == null || view.getParent() == null) {
            return;
        }
        view.setVisibility(View.INVISIBLE);
    }

    public void remove() {
        View view = createView();
        if (view == null || view.getParent() == null) {
            return;
        }
        windowManager.removeView(view);
    }

    abstract View createView();

    abstract WindowManager.LayoutParams createLayoutParams();

    abstract Animation createShowAnimation();

    abstract Animation createHideAnimation();


}
