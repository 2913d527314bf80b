/*
 * Adds finger dragging and tap detection to a floating window whose view and layout parameters
 * come from the subclass. Construction reads the default display size once and attaches one touch
 * listener to the view. That listener follows each gesture from down to up. Once movement passes a
 * threshold it moves the window through the inherited window manager, and it reports drags or taps
 * to optional listeners. Each drag step rebuilds layout parameters from createLayoutParams and
 * pins them to the top-left corner, so any gravity set there is replaced.
 */
package com.valvalio.android.sjb4g.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public abstract class DraggableFloatWindow extends FloatWindow {
    public interface OnDragListener {
        void onDrag(View v);
        void onEndDrag(View v);
    }

    public interface OnActionListener {
        void onAction(View v);
    }

    /**
     * Pixels a move must exceed on either axis, measured from the touch-down point, before the
     * window starts following the finger.
     */
    private static final float DRAG_THRESHOLD = 50f;
    /**
     * On release, a tap is reported when the movement on both axes is under this many pixels.
     */
    private static final float CLICK_SLOP = 5f;

    private OnDragListener dragListener;
    private OnActionListener actionListener;

    private int touchDownX;
    private int touchDownY;
    /**
     * Set once a drag has moved the window and cleared on release, so later moves keep dragging
     * even if the finger comes back inside the threshold.
     */
    private boolean dragging = false;

    /** 屏幕宽来高 */
    private int screenWidth = 0, screenHeight = 0;

    /** 接边 **/
    private int targetEdge = 0;
    
    public DraggableFloatWindow(Context context, FloatWindowManager manager) {
        super(context, manager);

        initialize();
    }
    
    /**
     * Screen size is read only here and not again on rotation, so changeScreen always works from
     * the sizes taken at construction.
     */
    private void initialize() {
        Display display = windowManager.getDefaultDisplay();
        targetEdge = screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        
       // createView is the subclass override and runs during construction, before the subclass's
       // own field initializers, so it must not rely on them.
       View v = createView();
        if (null != v) {
            v.setOnTouchListener(touchListener);
        }
    }
    
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = false;
            
            // 非法的触摸操作
            if (null == windowManager) {
                return consumed;
            }
            
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int)x;
                touchDownY = (int)y;
                break;

            case MotionEvent.ACTION_MOVE:
                // Example: down at (10,10) and a move to (70,12) gives 60 > 50 on x, so the drag
                // starts; a 30 px move on both axes does nothing unless a drag is already under
                // way.
                if (DRAG_THRESHOLD < Math.abs(x - touchDownX)
                    || DRAG_THRESHOLD < Math.abs(y - touchDownY) || dragging) {
                    dragTo(event.getRawX(),event.getRawY());
                    consumed = true;
                }
                                
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // A release either ends a drag or counts as a tap, and only a drag or a tap
                // triggers a callback; a release after a move between 5 and 50 px reports nothing.
                if (dragging) {
                    if (null != dragListener) {
                        dragListener.onEndDrag(createView());
                    }
                    
                    dragging = false;
                }
                else if (CLICK_SLOP > Math.abs(x - touchDownX)
                    && CLICK_SLOP > Math.abs(y - touchDownY)) {
                    if (null != actionListener) {
                        actionListener.onAction(createView());
                    }
                }
                
                break;

            case MotionEvent.ACTION_OUTSIDE:
                break;
            }
            
            return consumed;
        }
        
    };

    /**
     * The layout update is requested before the flag is set and the listener is told, so onDrag
     * runs after the window has been asked to move.
     */
    private void dragTo(float x,float y) {
        updatePosition(x, y);
        
        dragging = true;
        if (null != dragListener) {
            dragListener.onDrag(createView());
        }
    }

    private void updatePosition(float x,float y) {
        WindowManager.LayoutParams wmParams = createLayoutParams();
        // Top-left gravity makes x and y plain offsets from the top-left corner of the screen.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;

        // 计算出悬浮窗当前的坐标
        wmParams.x = (int)x - createView().getMeasuredWidth() * 1 / 2;// -回到原始位置，乘以1/2
        wmParams.y = (int)y - createView().getMeasuredHeight() * 199 / 200;// -回到原始位置，乘以199/200

        updateLayout(wmParams);
    }
    
    private void updateLayout(WindowManager.LayoutParams layout) {
        // The update is skipped while the view has no parent, because updateViewLayout needs a
        // view already added to the window manager.
        if (null != createView().getParent()) {
            windowManager.updateViewLayout(createView(), layout);
        }
    }
    
    /**
     * @brief 横竖屏切换处理
     * 
     * @param orientation
     */
    public void changeScreen(final int orientation) {
        WindowManager.LayoutParams layout = createLayoutParams();

        int x = layout.x;

        // Portrait takes the stored width as the new edge and landscape the stored height. x moves
        // to that edge only when it exactly equals the dimension compared; otherwise it is kept.
        switch (orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
            targetEdge = screenWidth;
            
            // 边界
            if (x == screenHeight) {
                x = targetEdge;
            }
            
            break;
            
        case Configuration.ORIENTATION_LANDSCAPE:
            targetEdge = screenHeight;
            
            // 边界
            if (x == screenWidth) {
                x = targetEdge;
            }

            break;
            
        default:
            break;
        }
        
        layout.x = x;
        updateLayout(layout);
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }
    
    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }
    
    @Override
    abstract View createView();

    @Override
    abstract WindowManager.LayoutParams createLayoutParams();
}
