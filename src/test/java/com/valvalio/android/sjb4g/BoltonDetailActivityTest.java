package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class BoltonDetailActivityTest {

    @After
    public void stop() {
        Phone.stopServers();
    }

    @Test
    public void aPackageChosenFromTheMenuIsOrderedThroughTheServer() throws Exception {
        final MainActivity main = MainActivityTest.boundUser();
        MainActivityTest.openPage(main, "BoltonFragment");
        Phone.waitFor(() -> {
            ViewGroup tiles = (ViewGroup) main.findViewById(R.id.bolt_on_pager_item_bottom_horizontalScrollView_layout);
            return tiles != null && tiles.getChildCount() > 0;
        });
        ((ViewGroup) main.findViewById(R.id.bolt_on_pager_item_bottom_horizontalScrollView_layout)).getChildAt(0)
                .performClick();
        Activity detail = Phone.next(main);
        assertTrue(detail instanceof BoltonDetailActivity);
        assertEquals("5元30M", ((TextView) detail.findViewById(R.id.bolt_on_detail_name_value_textview)).getText().toString());

        detail.findViewById(R.id.bolt_on_detail_commit_button).performClick();
        final Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(detail.getString(R.string.bolt_dialog_title_order_ok), String.valueOf(shadowOf(result).getTitle()));
        assertTrue(String.valueOf(shadowOf(result).getMessage()).endsWith("已为" + Phone.MDN + "订购5元30M（5元）"));
    }
}
