/*
 * Builds one settings section. A vertical LinearLayout is inflated from a layout, and each added
 * option row is preceded by a divider image except the first row when the title is hidden. Each
 * option is a SettingOption subclass that inflates its own row view; the section keeps those
 * options in an ArrayList in the order they were added. The static inflater is set in initViews,
 * so a SettingModuleLayout must be constructed before any option, since option constructors use
 * it. refresh treats option 0 as a SwitchOption master switch and enables or disables every later
 * option to match.
 */
package com.valvalio.android.sjb4g;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.android.sjb4g.ui.CircleImageView;

import java.util.ArrayList;

public class SettingModuleLayout {
    public static final String TAG = "SettingModuleLayout";

    private LinearLayout layout;
    private TextView titleView;
    private Context context;
    /**
     * Holds the row options in the order they were added; divider views are in the layout only.
     */
    private ArrayList<SettingOption> options = new ArrayList<SettingOption>();

    public String title;

    /**
     * Static and replaced by each new SettingModuleLayout, so all options inflate with the most
     * recently set context.
     */
    private static LayoutInflater inflater;

    public SettingModuleLayout(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        layout = (LinearLayout) inflater.inflate(R.layout.commond_view_settingmodule, null);
        titleView = (TextView) layout.findViewById(R.id.textview_title);
    }

    public View getView() {
        return layout;
    }

    public void removeAllPanel() {
        // Keeps child 0 and removes every later child, both rows and dividers.
        layout.removeViews(1, layout.getChildCount() - 1);
        options.clear();
    }

    public void removePanel(SettingOption option) {
        layout.removeView(option.getView());
        options.remove(option);
    }

    public void setTitle(String title) {
        // A null or empty title hides the title view. This also decides whether the first added
        // option gets a leading divider, so setTitle should come before addOption.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    //获得默认的分割线
    private ImageView createDivider() {
        Resources res = context.getResources();
        ImageView divider = new ImageView(context);
        // The color comes from a resource, and the line height from a dimension resource,
        // truncated to whole pixels.
        divider.setBackgroundColor(res.getColor(R.color.conmmd_stroke));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) res.getDimension(R.dimen.commond_line_height));
        divider.setLayoutParams(params);
        return divider;
    }

    public void addOption(SettingOption option) {
        // Example: with the title visible, each option is preceded by a divider. With the title
        // gone, the first option (child count 1) gets none, and the second (child count 2) gets
        // one.
        if (titleView.getVisibility() == View.VISIBLE || layout.getChildCount() > 1) {
            ImageView divider = createDivider();
            layout.addView(divider);
        }
        layout.addView(option.getView());
        options.add(option);
    }

    public SettingOption getOption(int position) {
        // Indexes follow the add order; an index out of range throws from ArrayList.get.
        return options.get(position);
    }

    public int size() {
        return options.size();
    }

    /**
     * 各模块设置项的view
     */
    public static abstract class SettingOption {

        /**
         * Each subclass must assign this in its constructor; while it is null, setOnClickListener
         * and setEnable do nothing.
         */
        protected View view;

        abstract View getView();

        public void setOnClickListener(View.OnClickListener click) {
            if (view != null)
                view.setOnClickListener(click);
        }

        public void setEnable(boolean enable) {
            if (view != null) {
                view.setEnabled(enable);
            }
        }
    }

    /**
     * 普通列表，上面显示title，下面显示content内容,文字+数字文字
     */
    public static class SumOption extends SettingOption {

        protected TextView nameView;
        protected TextView valueView;

        public SumOption() {
            // createView can be overridden, and it runs inside this constructor, before subclass
            // fields exist. The inflated layout must contain textview_name and textview_value.
            view = createView();
            nameView = (TextView) view.findViewById(R.id.textview_name);
            valueView = (TextView) view.findViewById(R.id.textview_value);
        }

        View createView() {
            return inflater.inflate(R.layout.commond_view_setting_sum, null);
        }

        public void setName(String name) {
            nameView.setText(name);
        }

        public void setValue(String value) {
            valueView.setText(value);
        }

        @Override
        public View getView() {
            return view;
        }

        /**
         * 设置value的字体
         * @param typeface
         */
        public void setValueTypeFace(Typeface typeface) {
            valueView.setTypeface(typeface);
        }
    }

    /**
     * 普通列表显示带箭头,可选中状态
     */
    public static class ArrowSumOption extends SumOption {

        ImageView arrowView;

        public ArrowSumOption() {
            // The view was already inflated by the SumOption constructor, so its layout must also
            // contain imageview_arrow. The value starts with a preset string in blue.
            arrowView = (ImageView) view.findViewById(R.id.imageview_arrow);
            arrowView.setBackgroundDrawable(null);
            Resources res = view.getContext().getResources();
            valueView.setTextColor(res.getColor(R.color.conmmd_font_text_blue));
            valueView.setText(res.getString(R.string.exam_sum_value));
        }

        public void settingOptionOver() {
            // Marks the row as finished: the value is hidden, the arrow is replaced by a done
            // icon, and the row is disabled.
            valueView.setVisibility(View.GONE);
            arrowView.setBackgroundResource(R.drawable.icon_setting_ok);
            setEnable(false);
        }
    }

    /**
     * 文字 + 内容 +  文字
     */
    public static class AppSumOption extends ArrowSumOption {

        ImageView iconView;
        TextView contentView;

        public AppSumOption() {
            // Because createView is overridden, the app layout must provide the ids looked up in
            // all three constructors. The preset value is replaced by the app-specific string.
            iconView = (ImageView) view.findViewById(R.id.imageview_icon);
            contentView = (TextView) view.findViewById(R.id.textview_content);
            valueView.setText(view.getContext().getResources().getString(R.string.exam_sum_app_value));
        }

        public void setContent(String content) {
            contentView.setText(content);
        }

        public void setDrawable(Drawable drawable) {
            iconView.setBackgroundDrawable(drawable);
        }

        @Override
        View createView() {
            return inflater.inflate(R.layout.commond_view_setting_app,null);
        }
    }

    public static class AboutSumOption extends SumOption {

        @Override
        View createView() {
            // This layout must still supply textview_name and textview_value for the SumOption
            // constructor.
            return inflater.inflate(R.layout.commond_view_about_sum, null);
        }
    }

    public static class SwitchOption extends SettingOption {
        private TextView nameView;

        /**
         * Starts false. getView and toggle keep the switch image matched to this flag.
         */
        boolean enabled;

        public SwitchOption() {
            view = inflater.inflate(R.layout.commond_view_setting_switch, null);
            nameView = (TextView) view.findViewById(R.id.textview_name);
        }

        public void setName(String name) {
            nameView.setText(name);
        }

        @Override
        public View getView() {
            // The image is set each time the view is fetched, so addOption shows the current
            // state.
            if (enabled)
                ((ImageView) view.findViewById(R.id.imageview_switch)).setImageResource(R.drawable.switch_open);
            else
                ((ImageView) view.findViewById(R.id.imageview_switch)).setImageResource(R.drawable.switch_close);
            return view;
        }

        /**
         * The image is switched before the flag flips. For example, when enabled is true, the
         * closed image is shown and enabled becomes false.
         */
        void toggle() {
            if (enabled)
                ((ImageView) view.findViewById(R.id.imageview_switch)).setImageResource(R.drawable.switch_close);
            else
                ((ImageView) view.findViewById(R.id.imageview_switch)).setImageResource(R.drawable.switch_open);

            enabled = !enabled;
        }

    }

    /**
     * 用户的头像布局
     */
    public static class UserIconOption extends SettingOption {
        protected TextView nameView;
        protected ImageView imageView;

        public UserIconOption() {
            view = createView();
            nameView = (TextView) view.findViewById(R.id.textview_name);
            // imageview_value is cast to CircleImageView, so the layout must use that view type
            // there.
            imageView = (CircleImageView) view.findViewById(R.id.imageview_value);
        }

        public void setName(String name) {
            nameView.setText(name);
        }

        public void setImageOnClickListener(View.OnClickListener click) {
            imageView.setOnClickListener(click);
        }

        public void setValue(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }

        View createView() {
            return inflater.inflate(R.layout.commond_view_usersetting_icon, null);
        }

        @Override
        public View getView() {
            return view;
        }
    }

    public static class ProtectAppOption extends SettingOption {

        private ImageView firstView;
        private ImageView secondView;
        private ImageView thirdView;

        /**
         * Fills three image slots, set separately through the setters below.
         */
        public ProtectAppOption() {
            view = inflater.inflate(R.layout.commond_view_protectapp2, null);
            firstView = (ImageView) view.findViewById(R.id.imageview_first);
            secondView = (ImageView) view.findViewById(R.id.imageview_second);
            thirdView = (ImageView) view.findViewById(R.id.imageview_third);
        }

        public void setFirstBg(Drawable drawable) {
            firstView.setBackgroundDrawable(drawable);
        }

        public void setSecondBg(Drawable drawable) {
            secondView.setBackgroundDrawable(drawable);
        }

        public void setThirdBg(Drawable drawable) {
            thirdView.setBackgroundDrawable(drawable);
        }
        @Override
        View getView() {
            return view;
        }
    }

    public static class SwitchClickListener implements View.OnClickListener {

        public SwitchOption option;

        public SwitchClickListener(SwitchOption option) {
            this.option = option;
        }

        @Override
        public void onClick(View v) {
            // Only flips the switch; rows that depend on it change only when refresh is called.
            option.toggle();
        }
    }

    public void refresh() {
        // Requires at least one option and requires option 0 to be a SwitchOption; otherwise get
        // or the cast throws. Example: with the switch on, options 1 to n-1 are enabled.
        boolean open = ((SwitchOption) options.get(0)).enabled;
        int count = options.size();
        for (int i = 1; i < count; i++) {
            SettingOption option = options.get(i);
            option.setEnable(open);
        }
    }

    public void setEnable(boolean enabled) {
        // Unlike refresh, this also applies to option 0.
        int size = options.size();
        for(int i=0;i<size;i++) {
            SettingOption option = options.get(i);
            option.setEnable(enabled);
        }
    }

    public int getOptionSize() {
        return options.size();
    }
}
