/*
 * Creates the app's main fragments from their tag strings, finds a tag's position in the sliding
 * menu, and starts an activity by class name with an optional start-page tag. All methods are
 * static and the constructor is private, so the class is never instantiated.
 */
package com.valvalio.android.sjb4g;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import unnamed.AppPreferences;

public class FragmentNavigator {


    private FragmentNavigator() {

    }

    /**
     * 根据Fragment的Tag,创建新的Fragment实例
     */
    public static Fragment mainFragmentFactory(Context context, String tag) {
        // Each call returns a new instance. An unknown tag throws NullPointerException instead of
        // returning null, and so does the eraser tag while the FLOW_ERASER switch reads false.
        Fragment fragment = null;

        if ("HomePageFragment".equals(tag)) {
            fragment = new HomePageFragment();
        } else if ("BoltonFragment".equals(tag)) {
            fragment = new BoltonFragment();
        } else if (MessageFragment.MESSAGE_FRAGMENT_TAG.equals(tag)) {
            fragment = new MessageFragment();
        } else if ("SettingFragment".equals(tag)) {
            fragment = new SettingFragment();
        } else if (AppPreferences.getInstance(context).readFunctionSwitch("FLOW_ERASER")
                && "EraserTrafficFragment".equals(tag)) {
            fragment = new EraserTrafficFragment();
        } else if ("AboutFragment".equals(tag)) {
            fragment = new AboutFragment();
        } else if ("UserCenterFrament".equals(tag)) {
            fragment = new UserCenterFragment();
        } else {
            throw new NullPointerException("Fragment can't find by tag = " + tag);
        }

        return fragment;
    }

    /**
     * Returns the index of the first menu item with this tag, or -1 when the menu list is null or
     * has no match.
     */
    public static int getFragmentPositionInMenu(String fragmentTag) {
        if (MainSlidingMenu.menuItems != null) {
            for (int i = 0; i < MainSlidingMenu.menuItems.size(); i++) {
                MainSlidingMenu.MenuItem item = MainSlidingMenu.menuItems.get(i);
                if (item.fragmentTag.equals(fragmentTag))
                    return i;
            }
        }

        return -1;
    }

    /**
     * 根据fragment tag 决定启动的开始 fragment
     * */
    public static void startFragmentOrActivityByTag(Context context, String classname, String tag) {
        Intent intent = new Intent();
        intent.setClassName(context, classname);
        // An empty or null tag adds no intent_name_startpage extra.
        if (!TextUtils.isEmpty(tag)) {
            intent.putExtra("intent_name_startpage", tag);
        }
        context.startActivity(intent);
        
    }
}
