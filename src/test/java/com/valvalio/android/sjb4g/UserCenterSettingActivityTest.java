package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppPreferences;
import unnamed.GetConfigRequest;
import unnamed.GetConfigResponse;
import unnamed.MappManagerTest;

/**
 * Native graphics mode gives bitmaps real pixel storage, which the portrait test needs when it
 * reads back a pixel colour.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCenterSettingActivityTest {

    @After
    public void stop() {
        // Every test here reaches Phone's servers, so they are stopped after each one.
        Phone.stopServers();
    }

    /** The user centre's settings, opened from its title button. */
    private static Activity settings() throws Exception {
        MainActivity main = MainActivityTest.boundUser();
        MainActivityTest.openPage(main, "UserCenterFrament");
        main.findViewById(R.id.commond_imagebutton_title_Rightbutton).performClick();
        Activity settings = Phone.next(main);
        assertEquals(UserCenterSettingActivity.class, settings.getClass());
        return settings;
    }

    @Test
    public void aNewNicknameIsTakenByTheServerAndShown() throws Exception {
        Activity settings = settings();
        MainActivityTest.row(settings.getWindow().getDecorView(), settings.getString(R.string.usercenter_nick_name))
                .performClick();
        // The latest dialog is taken, so the nickname row's click must be what opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.settings_dialog_input_exit)).setText("流量达人");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The row and the stored nickname are checked only after the success toast, once the
        // server has answered.
        Phone.waitForToast(settings.getString(R.string.usercenter_set_ok));
        assertTrue(MainActivityTest.row(settings.getWindow().getDecorView(), "流量达人") != null);
        assertEquals("流量达人", AppPreferences.getInstance(settings).getUserNickName());
    }

    @Test
    public void aCroppedPortraitIsUploadedAndServedBackToTheUsersPhones() throws Exception {
        Activity settings = settings();
        MainActivityTest.row(settings.getWindow().getDecorView(), settings.getString(R.string.usercenter_portrait))
                .performClick();
        // Item 0 of the portrait dialog must lead to the gallery pick, as the next assertion
        // requires.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 300x300 picture of one colour, so any pixel, such as the centre (150, 150), must keep
        // that colour after the round trip. A served width of 300 means it was not rescaled.
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 40, 40));
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        Phone.waitForToast(settings.getString(R.string.usercenter_set_ok));

        // what the user's other screens fetch: the attribute, whose picture the app loads from the server
        GetConfigRequest request = new GetConfigRequest();
        request.setUid(AppPreferences.getInstance(settings).readAppUserId(0));
        request.setType(GetConfigRequest.TYPE_FULL);
        GetConfigResponse config = (GetConfigResponse) MappManagerTest.call(request);
        // The icon URL must point at the test backend, so the picture checked below comes from the
        // server.
        assertTrue(config.getConfigList().get("user.icon").startsWith(Phone.backend.baseUrl()));
        Bitmap served = (Bitmap) config.data;
        assertEquals(300, served.getWidth());
        assertEquals(Color.rgb(200, 40, 40), served.getPixel(150, 150));
    }
}
