package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvalio.android.sjb4g.ui.JazzyViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Ordering bolt-on packages through the server or by SMS, and the prompt when the order fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class BoltonDetailActivityTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    /** The tiles of the bolt-on menu's page on screen, or null before it shows. */
    private static ViewGroup shownTiles(MainActivity main) {
        JazzyViewPager pager = (JazzyViewPager) main.findViewById(R.id.bolt_on_home_viewpager);
        // Only the current item's page holds the tiles on screen.
        View page = pager == null ? null : pager.findViewFromObject(pager.getCurrentItem());
        return page == null ? null : (ViewGroup) page.findViewById(R.id.bolt_on_pager_item_bottom_horizontalScrollView_layout);
    }

    /** The bolt-on menu's first page, then the detail screen of the package its tile at this position shows. */
    private static Activity detailOfTile(int tile) throws Exception {
        final MainActivity main = MainActivityTest.boundUser();
        MainActivityTest.openPage(main, "BoltonFragment");
        // Tiles come from the backend. Waiting until the wanted position exists keeps getChildAt
        // from returning null.
        Phone.waitFor(() -> shownTiles(main) != null && shownTiles(main).getChildCount() > tile);
        shownTiles(main).getChildAt(tile).performClick();
        Activity detail = Phone.next(main);
        assertTrue(detail instanceof BoltonDetailActivity);
        return detail;
    }

    /** Taps the order button, confirms, and gives the dialog that tells the order's result. */
    private static AlertDialog orderResult(Activity detail) throws Exception {
        detail.findViewById(R.id.bolt_on_detail_commit_button).performClick();
        // Right after the tap, the latest dialog is the confirm dialog.
        final Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A new latest dialog means the order finished and its result is showing.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aPackageChosenFromTheMenuIsOrderedThroughTheServer() throws Exception {
        Activity detail = detailOfTile(0);
        assertEquals("5元30M", ((TextView) detail.findViewById(R.id.bolt_on_detail_name_value_textview)).getText().toString());

        AlertDialog result = orderResult(detail);
        assertEquals(detail.getString(R.string.bolt_dialog_title_order_ok), String.valueOf(shadowOf(result).getTitle()));
        // The message must end with the number, the package and its price.
        assertTrue(String.valueOf(shadowOf(result).getMessage()).endsWith("已为" + Phone.MDN + "订购5元30M（5元）"));
    }

    @Test
    public void anOrderTheBackendCannotTakeEndsInAPrompt() throws Exception {
        Activity detail = detailOfTile(0);
        // Stopped after the detail screen loaded, so only the order request fails.
        Phone.backend.stop();

        AlertDialog result = orderResult(detail);
        // The info title, not the ok title, marks an order that did not go through.
        assertEquals(detail.getString(R.string.bolt_dialog_title_order_info), String.valueOf(shadowOf(result).getTitle()));
    }

    @Test
    public void aPackageSoldBySmsIsOrderedByItsCommandToItsNumber() throws Exception {
        Activity detail = detailOfTile(3);
        assertEquals("2元10M", ((TextView) detail.findViewById(R.id.bolt_on_detail_name_value_textview)).getText().toString());

        detail.findViewById(R.id.bolt_on_detail_commit_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No server call: the order goes out as a text message through SmsManager.
        ShadowSmsManager phone = shadowOf(SmsManager.getDefault());
        Phone.waitFor(() -> phone.getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sms = phone.getLastSentTextMessageParams();
        assertEquals("10086", sms.getDestinationAddress());
        assertEquals("KTJY2", sms.getText());
        // the phone's radio reports the message sent
        sms.getSentIntent().send(detail, Activity.RESULT_OK, null);
        Phone.waitForToast(detail.getString(R.string.bolt_order_sms_traffic) + ",发送成功!");
    }
}
