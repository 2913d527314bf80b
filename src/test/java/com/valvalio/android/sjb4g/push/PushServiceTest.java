package com.valvalio.android.sjb4g.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb4g.MainActivity;
import com.valvalio.android.sjb4g.Phone;
import com.valvalio.android.sjb4g.PushMessageDetailActivity;
import com.valvalio.android.sjb4g.R;
import com.valvalio.android.sjb4g.SplashActivity;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class PushServiceTest {
    /**
     * Stays null when a test fails before the service is built, so stop() destroys only a service
     * that was actually started.
     */
    private ServiceController<PushService> service;

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        // Runs after every test, even one that never started the service, so the next test starts
        // with fresh servers.
        Phone.stopServers();
    }

    /** The splash starts the push service; it is run as the system would, until the push server has it bound. */
    private void startPushService() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent;
        // The splash may start other services first, so this skips them until it finds the
        // PushService intent.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!PushService.class.getName().equals(intent.getComponent().getClassName()));
        // Built from the intent the splash sent, with flags 0 and start id 1, so the service sees
        // the same extras it would get from the system.
        service = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        // bound once the app has kept the push id the server gave (it reads the reply with one read, so nothing
        // may be pushed before that)
        Phone.waitFor(() -> Phone.push.getBoundClientCount() == 1
                && Phone.push.getUid(Phone.IMSI).equals(AppPreferences.getInstance(app).readPushId(Phone.IMSI)));
    }

    /** Opens what the user taps: the app's notification, which leads to the message list. */
    private MainActivity openNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The newest notification is the last in the list, and it is the one for the message just
        // pushed.
        Intent intent = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The message list fills after setup, so this waits until the MessageFragment is attached
        // and has at least one row.
        Phone.waitFor(() -> messageList(main) != null && messageList(main).getChildCount() > 0);
        return main;
    }

    private static ListView messageList(MainActivity main) {
        // Gives null until a fragment is added under the "MessageFragment" tag, so callers can
        // wait for it instead of reading a view that is not there yet.
        return main.getSupportFragmentManager().findFragmentByTag("MessageFragment") == null ? null
                : (ListView) main.findViewById(R.id.message_listView);
    }

    private static View row(MainActivity main, int position) {
        return messageList(main).getChildAt(position);
    }

    private static void click(MainActivity main, int position) {
        ListView list = messageList(main);
        // The position is passed as both the position and the row id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static String title(MainActivity main, int position) {
        return ((TextView) row(main, position).findViewById(R.id.message_item_title_textview)).getText().toString();
    }

    private static String badge(MainActivity main) {
        ListView menu = (ListView) main.getmMenu().findViewById(R.id.listview_item);
        int index = com.valvalio.android.sjb4g.FragmentNavigator.getFragmentPositionInMenu("MessageFragment");
        TextView badge = (TextView) menu.getChildAt(index).findViewById(R.id.textview_message);
        // A hidden badge reads as "", so "" means no unread messages.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void aPushedNoticeIsAcknowledgedAndShownUnreadInTheMessageList() throws Exception {
        startPushService();
        int id = Phone.push.pushNotice("流量提醒", "本月流量已用80%", "");
        // The server waits for the app's acknowledgement, and 0 is the code the app sends on
        // success.
        assertEquals(Integer.valueOf(0), Phone.push.awaitAck(id, Phone.PATIENCE));

        MainActivity main = openNotification();
        assertEquals("流量提醒", title(main, 0));
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.message_item_left_imageview).getVisibility());
        assertEquals("1", badge(main));

        click(main, 0);
        Activity detail = Phone.next(main);
        assertEquals("本月流量已用80%",
                ((TextView) detail.findViewById(R.id.message_detail_content)).getText().toString());
        // The badge hides once the message has been opened in the detail screen.
        assertEquals("", badge(main));
    }

    @Test
    public void aNoticeLongerThanOneKilobyteIsAcknowledged() throws Exception {
        startPushService();
        StringBuilder content = new StringBuilder();
        // In UTF-8 each piece is 24 bytes (six CJK characters and the full-width comma at 3 bytes
        // each, plus "80%" at 3), so 100 pieces come to 2400 bytes.
        for (int i = 0; i < 100; i++) {
            content.append("本月流量已用80%，");
        }
        int id = Phone.push.pushNotice("流量提醒", content.toString(), "");
        assertEquals(Integer.valueOf(0), Phone.push.awaitAck(id, Phone.PATIENCE));
    }

    @Test
    public void aRichMessageIsFetchedUnpackedAndOpenedAsALocalPage() throws Exception {
        startPushService();
        int id = Phone.push.pushRich("新功能", "流量日历上线", "<html><body>流量日历</body></html>");
        assertEquals(Integer.valueOf(0), Phone.push.awaitAck(id, Phone.PATIENCE));

        MainActivity main = openNotification();
        click(main, 0);
        Activity detail = Phone.next(main);
        assertTrue(detail instanceof PushMessageDetailActivity);
        String url = shadowOf((WebView) detail.findViewById(R.id.message_detail_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///") && url.endsWith("/index.html"));
        assertTrue(new File(url.substring("file://".length())).isFile());
    }

    @Test
    public void anActionLinkOpensItsInAppPageAndAHiddenOneIsNotListed() throws Exception {
        startPushService();
        int hidden = Phone.push.pushAction(0, "local://MainActivity/SettingFragment", false, null);
        assertEquals(Integer.valueOf(0), Phone.push.awaitAck(hidden, Phone.PATIENCE));
        int shown = Phone.push.pushAction(1, "local://MainActivity/BoltonFragment", true, "加油包上新");
        assertEquals(Integer.valueOf(0), Phone.push.awaitAck(shown, Phone.PATIENCE));

        MainActivity main = openNotification();
        // Only the shown action is listed; the hidden one must add no row.
        assertEquals(1, messageList(main).getAdapter().getCount());
        click(main, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("BoltonFragment", started.getStringExtra("intent_name_startpage"));
    }
}
