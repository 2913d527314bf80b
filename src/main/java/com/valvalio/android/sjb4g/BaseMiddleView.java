/*
 * Base for swappable content panels: a subclass's init must inflate and assign contentView, and
 * getView hands that view to a host layout, giving it full-size layout params if it has none.
 * getViewName supplies a fixed label hosts compare against, and onResume and onPause are empty
 * hooks for when the panel is shown or hidden.
 */
package com.valvalio.android.sjb4g;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

    /**
     * 把设置listener写在setListener里面
     * 数据加载和view的绑定写在init方法里面比较规整美观
     *
     */
    public abstract class BaseMiddleView {

        protected abstract String getViewName() ;
        protected Context context;
        public ViewGroup contentView;

        /**
         * init and setListener run inside this constructor, before a subclass's own field
         * initializers, so init cannot rely on those initializers, and they would overwrite
         * anything init assigned.
         */
        public BaseMiddleView(Context context) {
            this.context = context;
            init();
            setListener();
        }

        /**
         * 初始化view，绑定view
         */
        protected abstract void init();
        public abstract void setListener();
        public void onResume() {};
        public void onPause() {};

        public View getView() {
            ViewGroup.LayoutParams p = contentView.getLayoutParams();
            if (p == null) {
                p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 0);
                contentView.setLayoutParams(p);
            }
            return contentView;
        }

        protected View findView(int id) {
            return contentView.findViewById(id);
        }

    }
