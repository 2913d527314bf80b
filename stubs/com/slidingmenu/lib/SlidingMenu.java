/*
 * Stand-in for the outside SlidingMenu library (package com.slidingmenu.lib), which no package
 * registry serves. A small, freshly written side menu with just the members the app calls: it
 * holds a menu layout behind the activity's window content and slides the content aside to show
 * it (showMenu, showContent, toggle, dragging per touch mode), calling the open/close listeners.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SlidingMenu extends ViewGroup {

    /** The menu is on the left of the content. */
    public static final int LEFT = 0;
    /** The menu is on the right of the content. */
    public static final int RIGHT = 1;

    /** A drag from the left (or right) margin of the content opens the menu. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** A drag anywhere on the content opens the menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** Dragging the content does not open the menu. */
    public static final int TOUCHMODE_NONE = 2;

    /** attachToActivity: the whole window content (title included) slides. */
    public static final int SLIDING_WINDOW = 0;

    private static final int MARGIN_DP = 48;
    private static final int MIN_FLING_DP = 400;
    private static final int SETTLE_DURATION = 250;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout behindView;
    private View contentView;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private float fadeDegree;

    /** Current left edge of the content; 0 when the menu is closed. */
    private int contentLeft;
    private boolean menuShowing;
    private boolean settling;
    private boolean settleTarget;
    private final Scroller scroller;

    private final int touchSlop;
    private final int marginWidth;
    private final float minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private int dragStartLeft;
    private boolean dragging;
    private boolean dragAllowed;
    private boolean downOnContent;

    private final Paint fadePaint = new Paint();

    private OnOpenListener openListener;
    private OnOpenedListener openedListener;
    private OnCloseListener closeListener;
    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
        behindView = new FrameLayout(context);
        behindView.setVisibility(View.INVISIBLE);
        addView(behindView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scroller = new Scroller(context);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginWidth = (int) (MARGIN_DP * density);
        minFlingVelocity = MIN_FLING_DP * density;
        fadePaint.setColor(Color.BLACK);
        setWillNotDraw(false);
    }

    // ------------------------------------------------------------------ setup

    public void setMenu(int layoutRes) {
        behindView.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behindView, true);
    }

    /** Sets the view that slides above the menu. */
    public void setContent(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves the activity's window content into this view and puts this view in its place.
     * Only SLIDING_WINDOW is supported.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // Any style other than SLIDING_WINDOW throws here. The SlidingMenu library also accepts
        // SLIDING_CONTENT, which slides only the content view below the title.
        if (slideStyle != SLIDING_WINDOW) {
            throw new IllegalArgumentException("slideStyle must be SLIDING_WINDOW");
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (decorChild.getBackground() == null) {
            // The content must hide the menu behind it.
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
            decorChild.setBackgroundDrawable(a.getDrawable(0));
            a.recycle();
        }
        decor.removeView(decorChild);
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setContent(decorChild);
    }

    public void setMode(int mode) {
        // Only LEFT and RIGHT are accepted, and a bad mode throws IllegalArgumentException. The
        // library also has LEFT_RIGHT, with menus on both sides, and throws IllegalStateException
        // for a bad mode.
        if (mode != LEFT && mode != RIGHT) {
            throw new IllegalArgumentException("mode must be LEFT or RIGHT");
        }
        this.mode = mode;
        requestLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        if (touchMode != TOUCHMODE_MARGIN && touchMode != TOUCHMODE_FULLSCREEN && touchMode != TOUCHMODE_NONE) {
            throw new IllegalArgumentException("touch mode must be MARGIN, FULLSCREEN or NONE");
        }
        touchModeAbove = touchMode;
    }

    /** Width of the content still seen when the menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    /** How dark the menu is while covered, 0 (not at all) to 1 (black). */
    public void setFadeDegree(float degree) {
        // A value outside 0 to 1 throws IllegalArgumentException here, where the library throws
        // IllegalStateException.
        if (degree < 0 || degree > 1) {
            throw new IllegalArgumentException("fade degree must be between 0 and 1");
        }
        fadeDegree = degree;
        invalidate();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    // ------------------------------------------------------------------ open / close

    public boolean isMenuShowing() {
        return settling ? settleTarget : menuShowing;
    }

    public void showMenu() {
        settle(true, true);
    }

    public void showContent() {
        settle(false, true);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private int openLeft() {
        return mode == LEFT ? menuWidth() : -menuWidth();
    }

    private void settle(boolean open, boolean notifyStart) {
        int target = open ? openLeft() : 0;
        if (!settling && contentLeft == target && menuShowing == open) {
            return;
        }
        if (notifyStart) {
            notifyStart(open);
        }
        settling = true;
        settleTarget = open;
        scroller.abortAnimation();
        if (getWidth() == 0 || contentLeft == target) {
            // Not laid out yet, or already there: no movement to show.
            setContentLeft(target);
            finishSettle();
            return;
        }
        scroller.startScroll(contentLeft, 0, target - contentLeft, 0, SETTLE_DURATION);
        invalidate();
    }

    private void notifyStart(boolean open) {
        if (open) {
            if (openListener != null) {
                openListener.onOpen();
            }
        } else if (closeListener != null) {
            closeListener.onClose();
        }
    }

    private void finishSettle() {
        settling = false;
        menuShowing = settleTarget;
        if (menuShowing) {
            if (openedListener != null) {
                openedListener.onOpened();
            }
        } else if (closedListener != null) {
            closedListener.onClosed();
        }
    }

    @Override
    public void computeScroll() {
        if (!settling) {
            return;
        }
        if (scroller.computeScrollOffset() && !scroller.isFinished()) {
            setContentLeft(scroller.getCurrX());
            invalidate();
            return;
        }
        setContentLeft(scroller.getFinalX());
        finishSettle();
    }

    private void setContentLeft(int left) {
        contentLeft = left;
        if (contentView != null) {
            contentView.offsetLeftAndRight(left - contentView.getLeft());
        }
        behindView.setVisibility(left == 0 ? View.INVISIBLE : View.VISIBLE);
        invalidate();
    }

    // ------------------------------------------------------------------ layout and drawing

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        behindView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), heightSpec);
        if (contentView != null) {
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mode == LEFT) {
            behindView.layout(0, 0, behindView.getMeasuredWidth(), height);
        } else {
            behindView.layout(width - behindView.getMeasuredWidth(), 0, width, height);
        }
        if (!settling && !dragging) {
            contentLeft = menuShowing ? openLeft() : 0;
        }
        if (contentView != null) {
            contentView.layout(contentLeft, 0, contentLeft + width, height);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (contentLeft == 0 || contentView == null) {
            return;
        }
        int height = getHeight();
        int edge = mode == LEFT ? contentLeft : contentLeft + getWidth();
        // Darkens the uncovered part of the menu, less as it opens.
        int menuWidth = menuWidth();
        float openFraction = menuWidth == 0 ? 1 : Math.abs(contentLeft) / (float) menuWidth;
        int alpha = (int) (fadeDegree * (1 - openFraction) * 255);
        if (alpha > 0) {
            fadePaint.setAlpha(alpha);
            if (mode == LEFT) {
                canvas.drawRect(0, 0, edge, height, fadePaint);
            } else {
                canvas.drawRect(edge, 0, getWidth(), height, fadePaint);
            }
        }
        if (shadowDrawable != null && shadowWidth > 0) {
            if (mode == LEFT) {
                shadowDrawable.setBounds(edge - shadowWidth, 0, edge, height);
            } else {
                shadowDrawable.setBounds(edge, 0, edge + shadowWidth, height);
            }
            shadowDrawable.draw(canvas);
        }
    }

    // ------------------------------------------------------------------ touch

    private boolean isOnContent(float x) {
        if (contentView == null) {
            return false;
        }
        return x >= contentView.getLeft() && x < contentView.getRight();
    }

    private boolean canStartDrag(float x) {
        if (isMenuShowing()) {
            return isOnContent(x);
        }
        switch (touchModeAbove) {
        case TOUCHMODE_FULLSCREEN:
            return true;
        case TOUCHMODE_MARGIN:
            return mode == LEFT ? x < marginWidth : x > getWidth() - marginWidth;
        default:
            return false;
        }
    }

    /** True once a horizontal move, in the direction that changes the menu's state, passes the slop. */
    private boolean checkStartDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!dragAllowed || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        boolean towardsOpen = mode == LEFT ? dx > 0 : dx < 0;
        if (towardsOpen == isMenuShowing()) {
            return false;
        }
        dragging = true;
        scroller.abortAnimation();
        if (settling) {
            settling = false;
        } else {
            notifyStart(!menuShowing);
        }
        dragStartLeft = contentLeft;
        downX = ev.getX();
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            onDown(ev);
            // While the menu is open, the visible edge of the content only closes the menu.
            return isMenuShowing() && downOnContent;
        case MotionEvent.ACTION_MOVE:
            return dragging || checkStartDrag(ev);
        default:
            return dragging;
        }
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        downOnContent = isOnContent(downX);
        dragAllowed = canStartDrag(downX);
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            onDown(ev);
            velocityTracker.addMovement(ev);
            return dragAllowed || isMenuShowing();
        case MotionEvent.ACTION_MOVE:
            if (dragging || checkStartDrag(ev)) {
                int open = openLeft();
                int left = dragStartLeft + (int) (ev.getX() - downX);
                left = mode == LEFT ? Math.max(0, Math.min(open, left)) : Math.min(0, Math.max(open, left));
                setContentLeft(left);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                dragging = false;
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                if (mode == RIGHT) {
                    velocity = -velocity;
                }
                boolean open;
                if (Math.abs(velocity) > minFlingVelocity) {
                    open = velocity > 0;
                } else {
                    open = Math.abs(contentLeft) > menuWidth() / 2;
                }
                menuShowing = !open;
                settle(open, false);
            } else if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
                    && isMenuShowing() && downOnContent) {
                showContent();
            }
            return true;
        default:
            return true;
        }
    }
}
