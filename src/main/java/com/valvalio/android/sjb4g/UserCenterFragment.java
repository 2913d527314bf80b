/*
 * Drives the user-center screen: it loads the user's profile, shows the nickname, portrait and up
 * to three traits, and switches the area below between tab panels. onCreateView starts an
 * asynchronous attribute request whose reply comes back through handler. onStart picks the panel
 * through changeView, and onResume then restores the checked tab and resumes that panel, so
 * onStart must set currentView first. Panels are created by reflection, cached by simple class
 * name in viewCache, and the cache is dropped in onDestroyView.
 */
package com.valvalio.android.sjb4g;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.android.sjb4g.ui.CircleImageView;
import com.valvalio.android.sjb4g.ui.UiHelper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ContentItem;
import unnamed.DiscoveryManager;
import unnamed.Logger2;
import unnamed.MappManager;
import unnamed.UserAttributeManager;

/**
 * 用户中心
 */
public class UserCenterFragment extends Fragment implements OnClickListener {

    static public final String TAG = "UserCenterFrament";

    private View rootView;
    private RelativeLayout mainLayout;

    private RadioButton reportRadio;
    private RadioButton clientRadio;
    private RadioButton moneyRadio;//兑换
    private RadioButton collectRadio;//我的收藏Button
    private TextView collectNumText;//收藏数显示

    private TextView nameText;
    private TextView character1Text;
    private TextView character2Text;
    private TextView character3Text;
    private CircleImageView userIcon;

    /**
     * Trait labels from userManager; only the first three are shown, each in its own TextView.
     */
    private List<String> characters;

    /**
     * Receives the reply to the getUserAttribute request made in onCreateView and turns each
     * result code into a UI update or a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case UserAttributeManager.MSG_USER_ATTRIBUTE:
                    switch (msg.arg1) {
                        case UserAttributeManager.RESULT_OK:
                            characters = userManager.getCharacter();
                            // With no traits returned, three fixed labels are shown instead, so
                            // updateCharacters always has three entries on this path.
                            if (characters.size() == 0) {
                                characters.add("土豪");
                                characters.add("流量控");
                                characters.add("萌萌哒");
                            }
                            updateCharacters();
                            nameText.setText(userManager.getNickName());
                            //设置用户图像
                            if (userManager.getPortrait() != null) {
                                userIcon.setImageBitmap(userManager.getPortrait());
                            }
                            break;
                        case UserAttributeManager.RESULT_FAILED:
                            // The reply can arrive after the fragment is detached, when
                            // getActivity returns null; the toast is skipped then.
                            if (getActivity() != null){
                                Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT)
                                        .show();
                            }
                            break;
                        case UserAttributeManager.RESULT_EXCEPTION:
                            if (getActivity() != null){
                                Toast.makeText(getActivity(),R.string.usercenter_error_attribute, Toast.LENGTH_SHORT)
                                        .show();
                            }
                            break;
                        case UserAttributeManager.RESULT_SPECIAL_ERROR:
                            if (getActivity() != null){
                                Toast.makeText(getActivity(),R.string.usercenter_error_data, Toast.LENGTH_SHORT)
                                        .show();
                            }
                            break;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private Resources resources;
    private BaseMiddleView currentView;
    /**
     * Keyed by getSimpleName of the panel class, so each panel type is built at most once while
     * the fragment's view exists.
     */
    private Map<String, BaseMiddleView> viewCache = new HashMap<String, BaseMiddleView>();

    //用户属性管理类
    private UserAttributeManager userManager;
    //收藏数管理类
    private DiscoveryManager collectStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_usercenter, null);

        // The request is sent before initView runs, so initView only shows whatever nickname and
        // portrait userManager already holds; the handler fills in the fresh values later.
        userManager = new UserAttributeManager(getActivity());
        resources = getResources();

        //获取用户属性信息
        userManager.getUserAttribute(handler);

        collectStore = new DiscoveryManager(getActivity());

        initView(rootView);
        return rootView;

    }

    @Override
    public void onResume() {
        // The collect count is reloaded on every resume so it reflects items saved on other
        // screens.
        updateCollectCount();
        updateCheckedTab();
        //通过缓存的用户属性信息更新昵称和头像
        nameText.setText(userManager.getNickName());
        if (userManager.getPortrait() != null)
            userIcon.setImageBitmap(userManager.getPortrait());

        super.onResume();
        // currentView is non-null here because onStart always runs changeView before onResume.
        currentView.onResume();
    }

    @Override
    public void onStart() {
        // On restart the same panel class is re-selected; changeView returns at once when it is
        // already current, so the panel keeps its state.
        if (currentView != null) {
            changeView(currentView.getClass());
        } else {
            changeView(TimeListMiddleView.class);
        }
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing currentView and the cache means a rebuilt view starts again on the
        // TimeListMiddleView panel with new panel instances.
        currentView = null;
        clear();
        mainLayout.removeAllViews();
    }

    private void initView(View main) {
        // The fourth entry of the menu_item array is the title, and this fragment's onClick
        // handles both title-bar button ids.
        UiHelper.commondTitleBarConfiguration(main, resources.getStringArray(R.array.menu_item)[3], R.drawable.button_menu_selector, R.drawable.navigation_bar_usercentersetting_icon, this, this);
        main.findViewById(R.id.iv_line).setVisibility(View.INVISIBLE);

        mainLayout = (RelativeLayout) main.findViewById(R.id.linearlayout_main);

        collectRadio = (RadioButton) main.findViewById(R.id.rb_us_collect);
        collectRadio.setOnClickListener(this);
        collectNumText = (TextView) main.findViewById(R.id.usercenter_collect_num);
        collectNumText.setTypeface(MappManager.getInstance().fontLowvetica);

        reportRadio = (RadioButton) main.findViewById(R.id.rb_us_report);
        reportRadio.setOnClickListener(this);

        moneyRadio = (RadioButton) main.findViewById(R.id.rb_us_money);
        moneyRadio.setOnClickListener(this);

        clientRadio = (RadioButton) main.findViewById(R.id.rb_us_client);
        clientRadio.setOnClickListener(this);

        character1Text = (TextView) main.findViewById(R.id.tv_character1);
        character2Text = (TextView) main.findViewById(R.id.tv_character2);
        character3Text = (TextView) main.findViewById(R.id.tv_character3);
        userIcon = (CircleImageView) main.findViewById(R.id.user_icon);

        // The portrait and nickname are set only when userManager already has them; otherwise the
        // layout's defaults stay until the handler replies.
        Bitmap portrait = userManager.getPortrait();
        if (portrait != null) {
            userIcon.setImageBitmap(portrait);
        }

        nameText = (TextView) main.findViewById(R.id.tv_user_name);
        String nickName = userManager.getNickName();
        if (nickName != null) {
            nameText.setText(nickName);
        }

    }

    // 恢复状态
    private void updateCheckedTab() {
        // Matches the label from getViewName rather than the class, so a panel whose label is not
        // one of these three leaves every radio unchanged.
        String simpleName = currentView.getViewName();
        if ("UserCenterTimeListMiddleView".equals(simpleName)) {
            reportRadio.setChecked(true);

        } else if ("UserCenterMoneyMiddleView".equals(simpleName)) {
            moneyRadio.setChecked(true);

        } else if ("UserCenterClientMiddleView".equals(simpleName)) {
            clientRadio.setChecked(true);
        }
    }

    private void updateCollectCount() {
        // Loads all saved items with one large limit only to count them.
        List<ContentItem> items = collectStore.getSavedItems(0, 1073741823);
        collectNumText.setText(String.valueOf(items.size()));
    }

    //刷新特征
    private void updateCharacters() {
        String character1 = "";
        String character2 = "";
        String character3 = "";

        // A list shorter than three throws on the first missing index; the strings after it stay
        // empty and showCharacter skips them. For example, with two traits get(2) throws and only
        // two labels animate.
        try {
            character1 = characters.get(0);
            character2 = characters.get(1);
            character3 = characters.get(2);
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        showCharacter(character1Text, character1);
        showCharacter(character2Text, character2);
        showCharacter(character3Text, character3);
    }

    //自定义动画展示特征变化
    private void showCharacter(TextView tv, String str) {
        // An empty string leaves the TextView exactly as it was, neither shown nor hidden.
        if (!str.equals("")) {
            tv.setVisibility(View.VISIBLE);
            tv.setTypeface(MappManager.getInstance().fontLowvetica);
            tv.setText(str);
            // Measuring with UNSPECIFIED gives the text's natural width, and the height is then
            // set to that width so the label is square.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            tv.measure(w, h);
            int mwidth = tv.getMeasuredWidth();
            tv.setHeight(mwidth);
            //头像位置
            int[] location1 = new int[2];
            userIcon.getLocationOnScreen(location1);
            int width1 = userIcon.getWidth();
            // Computes where the label's top-left would be if it were centred on the portrait: an
            // icon at (100, 200) sized 80 by 80 with a 40-pixel label gives (120, 220).
            location1[0] = location1[0] + width1 / 2 - mwidth / 2;
            int height1 = userIcon.getHeight();
            location1[1] = location1[1] + height1 / 2 - mwidth / 2;
            //标签位置
            int[] location2 = new int[2];
            tv.getLocationOnScreen(location2);
            // The animation starts offset by this distance and ends at offset zero, so the label
            // slides from the portrait's centre to its laid-out place; with the label at (300,
            // 250) and the values above it starts at (-180, -30).
            int xdis = (location1[0] - location2[0]);
            int ydis = (location1[1] - location2[1]);
            //动画移动距离
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.ABSOLUTE, xdis, Animation.RELATIVE_TO_SELF, 0,
                    Animation.ABSOLUTE, ydis, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(500);
            tv.startAnimation(animation);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Requires the hosting activity to be MainActivity, otherwise the cast throws.
            case R.id.commond_imagebutton_title_leftbutton:
                ((MainActivity)getActivity()).toggleMenu();
                break;

            //跳转到用户中心设置页面
            case R.id.commond_imagebutton_title_Rightbutton:
                Intent intent = new Intent(getActivity(), UserCenterSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.rb_us_report:
                changeView(TimeListMiddleView.class);
                break;
            case R.id.rb_us_money:
                changeView(UserCenterMoneyView.class);
                break;
            case R.id.rb_us_client:
                changeView(UserCenterClientMiddleView.class);
                break;
            case R.id.rb_us_collect:
                Intent collectIntent = new Intent(getActivity(), FindActivity.class);
                // Mode 2 and the title extra are read by FindActivity; the request code 0 makes
                // onActivityResult run on return.
                collectIntent.putExtra("INTENT_FIND_MODE", 2);
                collectIntent.putExtra("INTENT_FIND_TOP_TITLE", resources.getString(R.string.usercenter_collect));
                startActivityForResult(collectIntent,0);
                break;
        }
    }


    public void changeView(Class<? extends BaseMiddleView> targetClazz) {
        // Selecting the already shown class does nothing, so tapping the current tab repeatedly
        // neither pauses nor resumes its panel.
        if (currentView == null || currentView.getClass() != targetClazz) {
            String simpleName = targetClazz.getSimpleName();
            BaseMiddleView target = null;
            if (viewCache.containsKey(simpleName)) {
                target = viewCache.get(simpleName);
            } else {
                try {
                    // Each panel class needs a public constructor taking a single Context, and it
                    // is given the activity as that context.
                    Constructor<? extends BaseMiddleView> constructor = targetClazz
                            .getConstructor(Context.class);
                    target = constructor.newInstance(getActivity());
                    viewCache.put(simpleName, target);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The old panel is paused before its view is removed, and the new one is resumed only
            // after its view is attached, so the order of pause, swap and resume is kept.
            if (currentView != null) {
                currentView.onPause();
            }
            mainLayout.removeAllViews();
            View view = target.getView();
            mainLayout.addView(view);

            target.onResume();
            currentView = target;
        }

    }

    public void clear() {
        viewCache.clear();
    }

    //返回后更新标签
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The collect button is a RadioButton and tapping it can leave it checked, so the tab of
        // the panel still shown is checked again on return.
        updateCheckedTab();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
