package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.MappManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class AboutFragmentTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    private static View aboutPage(MainActivity main) {
        MainActivityTest.openPage(main, "AboutFragment");
        return main.getSupportFragmentManager().findFragmentByTag("AboutFragment").getView();
    }

    @Test
    public void checkingTheVersionOfAnOlderInstallShowsThatAnUpdateIsThere() throws Exception {
        MappManager.currentVersion = 150;
        final MainActivity main = MainActivityTest.boundUser();
        final View about = aboutPage(main);
        MainActivityTest.row(about, main.getString(R.string.about_check_version)).performClick();
        Phone.waitFor(() -> MainActivityTest.row(about, main.getString(R.string.about_verion_update)) != null, 10000);
    }

    @Test
    public void theAppIsSharedWithItsOwnTextFromTheAboutPage() throws Exception {
        MainActivity main = MainActivityTest.boundUser();
        MainActivityTest.row(aboutPage(main), main.getString(R.string.about_sns)).performClick();
        Activity sns = Phone.next(main, 5000);
        assertTrue(sns instanceof MySnsActivity);
        ListView platforms = (ListView) sns.findViewById(R.id.umeng_socialize_platforms_lv);
        platforms.performItemClick(platforms.getAdapter().getView(0, null, platforms), 0, 0);
        Intent chooser = shadowOf(sns).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(sns.getString(R.string.sns_content), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
