package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppPreferences;

/** J7: a user who skips binding picks the SIM's province and operator; the SIM is set up and registered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class OperatorAndProvinceActivityTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    /** Taps the row (0 = province, 1 = operator) and picks the label in the dialog it opens. */
    private static void pick(Activity screen, int row, int labels, String label) {
        ((ViewGroup) screen.findViewById(R.id.ll_main)).findViewById(row).performClick();
        // The latest dialog is the one the tap just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Looks up the label's index in the resource array, so the test follows the label and not
        // its position.
        shadowOf(dialog).clickOnItem(Arrays.asList(screen.getResources().getStringArray(labels)).indexOf(label));
    }

    @Test
    public void skippingTheBindLetsTheUserSetUpTheSim() throws Exception {
        Activity bindScreen = FirstRunTest.launch();
        bindScreen.findViewById(R.id.btn_bind).performClick();
        final Activity screen = Phone.next(bindScreen);
        assertEquals(OperatorAndProvinceActivity.class, screen.getClass());

        pick(screen, 0, R.array.city_labels, "上海");
        pick(screen, 1, R.array.operator_labels, "中国联通");
        // The rows carry ids 0 and 1, so the operator row is found by id 1.
        TextView operatorText = (TextView) ((ViewGroup) screen.findViewById(R.id.ll_main)).findViewById(1)
                .findViewById(R.id.textview_name);
        assertEquals("中国联通", operatorText.getText().toString());
        screen.findViewById(R.id.btn_ok).performClick();

        MainActivity main = (MainActivity) Phone.next(screen);
        final AppPreferences prefs = AppPreferences.getInstance(main);
        // The picked labels are stored per IMSI: 上海 as province code 021, 中国联通 as operator code
        // 10010.
        assertEquals("021", prefs.readSimProvinceCode(Phone.IMSI));
        assertEquals("10010", prefs.readSimOperatorCode(Phone.IMSI));
        assertTrue(prefs.isSimInit(Phone.IMSI));
        // The user id and the login come back from the backend later, on the app's threads.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !TextUtils.isEmpty(prefs.readAppUserId(prefs.getCurrentSim()))
                        && prefs.isSimLogin(Phone.IMSI);
            }
        });
        FirstRunTest.assertHomePage(main);
    }
}
