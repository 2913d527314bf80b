package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.MappManager;

/**
 * The About page's check-version and share rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class AboutFragmentTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    @Test
    public void checkingTheVersionOfAnOlderInstallShowsThatAnUpdateIsThere() throws Exception {
        // Set before boundUser so the value is in place when the check runs.
        MappManager.currentVersion = 150;
        final MainActivity main = MainActivityTest.boundUser();
        final View about = MainActivityTest.openPage(main, "AboutFragment");
        MainActivityTest.row(about, main.getString(R.string.about_check_version)).performClick();
        // Passes once a row with the update text shows on the page.
        Phone.waitFor(() -> MainActivityTest.row(about, main.getString(R.string.about_verion_update)) != null);
    }

    @Test
    public void theAppIsSharedWithItsOwnTextFromTheAboutPage() throws Exception {
        MainActivity main = MainActivityTest.boundUser();
        MainActivityTest.row(MainActivityTest.openPage(main, "AboutFragment"), main.getString(R.string.about_sns)).performClick();
        Activity sns = Phone.next(main);
        assertTrue(sns instanceof MySnsActivity);
        // The first share target's intent must carry the app's own sns_content text.
        Intent send = MySnsActivityTest.shared(sns, 0);
        assertEquals(sns.getString(R.string.sns_content), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
