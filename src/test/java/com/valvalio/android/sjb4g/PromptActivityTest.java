package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficServiceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class PromptActivityTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    @Test
    public void aMonthLimitSetOnThePromptScreenPromptsOnceTheMonthPassesIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Chooses the SIM before the service starts, so the limit is kept for that SIM.
        NetTrafficServiceTest.simChosen(app);
        Phone.startTrafficService();
        PromptActivity screen = Robolectric.buildActivity(PromptActivity.class).setup().get();
        MainActivityTest.row(screen.getWindow().getDecorView(), screen.getString(R.string.prompt_month_name))
                .performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.settings_dialog_input_exit)).setText("3");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> shown = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(shown, "3.0MB", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 2 MB is under the 3 MB limit: after five seconds of the phone's clock, notification 1000
        // must not be shown.
        ShadowTrafficStats.setMobileRxBytes(2 * NetTrafficServiceTest.MB);
        Phone.runFor(5000);
        assertNull(shadowOf(nm).getNotification(1000));
        // 4 MB passes the limit, so notification 1000 must now be shown.
        ShadowTrafficStats.setMobileRxBytes(4 * NetTrafficServiceTest.MB);
        Phone.runFor(5000);
        assertNotNull(shadowOf(nm).getNotification(1000));
    }
}
