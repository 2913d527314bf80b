package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AppPreferences;

/**
 * The timed-disconnect settings opened from the protect screen: the options to turn mobile data and Wi-Fi off
 * follow the main switch and are saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class AutoDiscconnectedOptionActivityTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    @Test
    public void theMobileDataOptionIsUsableOnceTimedDisconnectIsOnAndIsSaved() throws Exception {
        MainActivity main = MainActivityTest.boundUser();
        // The home page's right title button opens the protect screen.
        Activity protect = HomePageFragmentTest.tap(main, R.id.commond_imagebutton_title_Rightbutton);
        MainActivityTest.row(protect.getWindow().getDecorView(), protect.getString(R.string.protect_autodisconnect_name))
                .performClick();
        Activity options = Phone.next(protect);
        assertEquals(AutoDiscconnectedOptionActivity.class, options.getClass());

        View root = options.getWindow().getDecorView();
        View mobileData = MainActivityTest.row(root, options.getString(R.string.autodownline_setting_set_3g_name));
        // The option stays disabled while the main switch is off.
        assertFalse(mobileData.isEnabled());
        // Turning the main switch on enables the option in place, without reopening the screen.
        MainActivityTest.row(root, options.getString(R.string.autodownline_setting_mode_name)).performClick();
        assertTrue(mobileData.isEnabled());
        mobileData.performClick();
        // The tap is saved at once as "1", before the screen is left.
        assertEquals("1", AppPreferences.getInstance(options).readAutoDisconnect3GPromptStatus());
    }
}
