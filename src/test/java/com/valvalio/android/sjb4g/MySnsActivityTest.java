package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class MySnsActivityTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    /** Taps a platform of the share screen; returns what the app shares through the system's chooser. */
    static Intent shared(Activity sns, int row) {
        // Rows 0 and 2 are the ones the test below reads for Weibo and WeChat.
        ListView platforms = (ListView) sns.findViewById(R.id.umeng_socialize_platforms_lv);
        // Taps the way a user does, with a row built by the adapter.
        platforms.performItemClick(platforms.getAdapter().getView(row, null, platforms), row, row);
        // the share SDKs' stand-ins wrap what the app shares in a chooser
        Intent chooser = shadowOf(sns).getNextStartedActivity();
        // What the app shares is the intent carried inside the chooser.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aFindCardIsSharedToWeiboAndWeChatWithItsOwnText() throws Exception {
        Activity find = FindFragmentTest.openFind(MainActivityTest.boundUser());
        FindFragmentTest.card(find, 0).findViewById(R.id.layout_find_booton_menu_sns).performClick();
        Activity sns = Phone.next(find);
        assertTrue(sns instanceof MySnsActivity);

        assertTrue(shared(sns, 0).getStringExtra(Intent.EXTRA_TEXT).startsWith("关闭应用自动更新、用WiFi看视频"));
        // Each tap starts its own chooser, and each is read once, in turn.
        Intent wechat = shared(sns, 2);
        assertEquals("每月省下100M流量的五个习惯", wechat.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(wechat.getStringExtra(Intent.EXTRA_TEXT).startsWith("省流量"));
    }
}
