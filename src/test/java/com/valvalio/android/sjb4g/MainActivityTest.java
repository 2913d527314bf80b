/*
 * Exercises the main screen of a bound user: the side menu and its pages, back handling, dialogs
 * and screens opened from notification extras, a start page named in the intent, SMS template
 * sync, the install event log, the update offer and the download service's network rules.
 * boundUser starts the traffic service and runs FirstRunTest's launch and bind. start finishes
 * that screen and builds a second MainActivity from a given intent, then waits for its
 * trafficBinder. row and openPage find and tap menu rows by their text and tag. The download tests
 * build DownLoadService directly and drive it through the DownLoadManager returned by onBind.
 */
package com.valvalio.android.sjb4g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import com.valvalio.android.sjb4g.db.DatabaseContract;
import com.valvalio.android.sjb4g.download.DownLoadService;
import com.valvalio.android.sjb4g.download.DownLoadTask;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficServiceTest;
import com.valvalio.android.sjb4g.nettraffic.NetTrafficUtils;
import com.valvalio.android.sjb4g.nettraffic.SmsCheckManagerTest;
import com.valvalio.android.sjb4g.nettraffic.SmsTemplateDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import mappserver.MappServer;
import unnamed.AppPreferences;
import unnamed.MappManager;

/** J8-J12: the main host with its side menu, notification dialogs, deep links, sync on resume and version check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class MainActivityTest {

    /**
     * Runs after each test, including the ones that replace Phone.backend with a new MappServer.
     */
    @After
    public void stop() {
        Phone.stopServers();
    }

    static MainActivity boundUser() throws Exception {
        // The traffic service is started before the splash, so it is already running when the main
        // screen appears.
        Phone.startTrafficService();
        return FirstRunTest.bind(FirstRunTest.launch(), Phone.MDN, Phone.backend.servicePassword(Phone.MDN));
    }

    /** Starts the main screen as a notification or another screen of the app would, for a bound user. */
    static MainActivity start(Intent intent) throws Exception {
        // The first MainActivity is only needed for the binding it stores; finishing it leaves the
        // intent-built one as the screen under test.
        boundUser().finish();
        // Callers pass intents that carry only extras; setClass points each one at MainActivity in
        // the test application.
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // setup() can return before the traffic service connects, so this waits until
        // trafficBinder is set and callers get a fully connected screen.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.trafficBinder != null;
            }
        });
        return main;
    }

    /** The clickable row (or button) that shows this text, as the user finds it on the screen. */
    static View row(View root, String text) {
        // A match is a TextView whose text equals the string exactly; from it the loop climbs the
        // parents to the first view with a click listener, so a label inside a row returns the
        // row, and a label with no clickable ancestor falls through to null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            for (View v = root; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v;
                }
            }
        }
        // Searches depth first, with children in order, so when two rows show the same text the
        // earlier one is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a page of the side menu as the user does, by tapping its row; returns the page's view once shown. */
    static View openPage(final MainActivity main, final String tag) {
        ListView menu = (ListView) main.getmMenu().findViewById(R.id.listview_item);
        // The row index comes from FragmentNavigator rather than being fixed, so it follows the
        // menu's current order.
        int row = FragmentNavigator.getFragmentPositionInMenu(tag);
        // performItemClick gets a real row view from the adapter, with both position and id set to
        // the row index, so the listener sees a row as it would on a tap.
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        // The lookup can be null until the fragment transaction commits; the page counts as shown
        // once it is added with a view and the menu has closed.
        Phone.waitFor(() -> {
            Fragment page = main.getSupportFragmentManager().findFragmentByTag(tag);
            return page != null && page.isAdded() && page.getView() != null && !main.getmMenu().isMenuShowing();
        });
        // After the wait, this lookup is known to give a fragment that has a view.
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static Fragment shown(MainActivity main) {
        // Returns null when no fragment carries the tag that MainActivity reports as current.
        return main.getSupportFragmentManager().findFragmentByTag(main.getCurrentFragmentTag());
    }

    @Test
    public void eachSideMenuRowOpensItsPage() throws Exception {
        MainActivity main = boundUser();
        ListView menu = (ListView) main.getmMenu().findViewById(R.id.listview_item);
        String[] tags = { "HomePageFragment", "EraserTrafficFragment", "BoltonFragment", "UserCenterFrament",
                "MessageFragment", "SettingFragment", "AboutFragment" };
        // Seven tags, in menu order, one for each adapter row.
        assertEquals(tags.length, menu.getAdapter().getCount());
        // Walks the rows from last to first, starting from the home page, so every click changes
        // the page, including the final one at row 0, which opens HomePageFragment again.
        for (int row = tags.length - 1; row >= 0; row--) {
            // The view argument is null, so this only checks what the listener does with the
            // position and id.
            menu.performItemClick(null, row, row);
            Phone.runFor(500);
            assertEquals(tags[row], main.getCurrentFragmentTag());
            assertTrue(tags[row], shown(main).isAdded());
            assertFalse(main.getmMenu().isMenuShowing());
        }
    }

    @Test
    public void aMenuRebuiltOnTheSettingsPageKeepsThatPageSelectedAndBackStillLeadsHome() throws Exception {
        MainActivity main = boundUser();
        openPage(main, "SettingFragment");
        // the server's configuration turns the eraser off, and the settings page rebuilds the menu
        AppPreferences.getInstance(main).saveFunctionSwitch("FLOW_ERASER", false);
        // Rebuilding the data and showing the menu again lets its ListView lay out the new rows
        // before they are counted.
        main.getmMenu().updateMenuItemData();
        main.getmMenu().showMenu();
        Phone.runFor(1000);
        ListView menu = (ListView) main.getmMenu().findViewById(R.id.listview_item);
        // Seven rows less the switched-off eraser leaves 6 laid-out children.
        assertEquals(6, menu.getChildCount());
        int settings = FragmentNavigator.getFragmentPositionInMenu("SettingFragment");
        // Exactly one entry is selected: the settings row at the position it has after the
        // rebuild. The entry's tag serves as the message when this fails.
        for (int row = 0; row < MainSlidingMenu.menuItems.size(); row++) {
            assertEquals(MainSlidingMenu.menuItems.get(row).fragmentTag, row == settings,
                    MainSlidingMenu.menuItems.get(row).selected);
        }

        // Back is pressed while the rebuilt menu is showing; the expected result is the home page
        // with the menu closed, not an exit.
        main.onBackPressed();
        Phone.runFor(1000);
        assertEquals("HomePageFragment", main.getCurrentFragmentTag());
        assertFalse(main.getmMenu().isMenuShowing());
    }

    @Test
    public void theTitleButtonOpensTheMenuAndBackClosesIt() throws Exception {
        MainActivity main = boundUser();
        main.findViewById(R.id.left_button).performClick();
        Phone.runFor(1000);
        assertTrue(main.getmMenu().isMenuShowing());
        // While the menu is open, back only closes it, and the activity must not be finishing.
        main.onBackPressed();
        Phone.runFor(1000);
        assertFalse(main.getmMenu().isMenuShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backOnTheHomePageExitsOnlyWhenPressedTwiceWithinThreeSeconds() throws Exception {
        MainActivity main = boundUser();
        // The first back on the home page shows the app_exit toast instead of finishing.
        main.onBackPressed();
        assertEquals(main.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
        // 3.5 s is longer than the three-second window, so the next press counts as a first press
        // again; only the third press, made straight after it, finishes the activity.
        Phone.runFor(3500);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDayLimitNotificationLeadsToTodaysAppRanking() throws Exception {
        // The notification action extra is 4; the main screen answers with a dialog whose positive
        // button reads notification_button_detail.
        MainActivity main = start(new Intent().putExtra("intent_name_notification_action", 4));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(main.getString(R.string.notification_button_detail),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tapping that button must start FlowEstimateActivity titled estimate_detail_day.
        Activity ranking = Phone.next(main);
        assertEquals(FlowEstimateActivity.class, ranking.getClass());
        assertEquals(main.getString(R.string.estimate_detail_day),
                ((TextView) ranking.findViewById(R.id.commond_textview_title_name)).getText().toString());
    }

    @Test
    public void aBindRequestNotificationOpensTheBindScreenForAUserWhoSkippedBinding() throws Exception {
        Phone.startTrafficService();
        Activity bindScreen = FirstRunTest.launch();
        // btn_bind leaves the bind screen for an operator screen, and its btn_ok leads to
        // MainActivity without a binding.
        bindScreen.findViewById(R.id.btn_bind).performClick();
        Activity operator = Phone.next(bindScreen);
        operator.findViewById(R.id.btn_ok).performClick();
        MainActivity main = (MainActivity) Phone.next(operator);
        // MainActivity is singleTask: the notification's intent goes to the running one
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra("intent_name_notification_action", 6));
        Activity again = Phone.next(main);
        assertEquals(BindServicePasswordActivity.class, again.getClass());
        // The fallback of 0 makes the assert fail when the FROM extra is missing; the started bind
        // screen must carry FROM equal to 1.
        assertEquals(1, again.getIntent().getIntExtra("FROM", 0));
    }

    @Test
    public void aStartPageInTheIntentIsShownInsteadOfTheHomePage() throws Exception {
        // intent_name_startpage holds a fragment tag, and after half a second that tag must be the
        // current page.
        MainActivity main = start(new Intent().putExtra("intent_name_startpage", "MessageFragment"));
        Phone.runFor(500);
        assertEquals("MessageFragment", main.getCurrentFragmentTag());
    }

    @Test
    public void resumingFetchesTheSmsTemplatesOfTheSimsArea() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SIM step and the service start come before the activity build, because resuming the
        // activity is what fetches the templates.
        NetTrafficServiceTest.simChosen(app);
        Phone.startTrafficService();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The template database reporting this version string means the backend's
                // templates have been stored.
                return "2015-03-01 00:00:00".equals(SmsTemplateDatabase.getInstance(main).getVersion());
            }
        });
        // the next query (or the one the home page already runs) gets a reply in the carrier's "总流量" wording,
        // which the backend's revision of the bundled template reads
        MappManager.getInstance().checkData(app, null);
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Waits until the app has sent a text message; the carrier reply below answers that query.
        Phone.waitFor(() -> sms.getLastSentTextMessageParams() != null);
        SmsCheckManagerTest.carrierReplies(app, "10086", "尊敬的客户，您本月国内总流量500MB，已使用120.5MB，剩余379.5MB。");
        final NetTrafficUtils.PreferenceStore store = NetTrafficUtils.PreferenceStore.getPrefereces(app);
        // 500L * MB is the 500MB monthly total in the reply, read into slot 0 of the preference
        // store only if the updated template matched the wording.
        Phone.waitFor(() -> store.getTrafficTotalThisMonth(0) == 500L * NetTrafficServiceTest.MB);
    }

    @Test
    public void theFirstStartIsLoggedOnce() throws Exception {
        MainActivity main = boundUser();
        // A second MainActivity goes through setup on the same install, yet the log must still
        // hold exactly one event_log_sjb_installed entry.
        Robolectric.buildActivity(MainActivity.class).setup();
        Cursor log = main.getContentResolver().query(DatabaseContract.EventLog.CONTENT_URI, null, "EVENT=?",
                new String[] { main.getString(R.string.event_log_sjb_installed) }, null);
        try {
            assertEquals(1, log.getCount());
        } finally {
            log.close();
        }
    }

    /** Runs the download service as the system does for the app's bindService, and shows the update's dialog. */
    private static DownLoadService.DownLoadManager updateOffered(MainActivity main) {
        // The service is created directly and its onBind result kept; the shadow then returns that
        // binder to any bindService for an intent naming DownLoadService.
        IBinder downloads = Robolectric.buildService(DownLoadService.class).create().get().onBind(null);
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(main.getApplication(), DownLoadService.class),
                new ComponentName(main.getApplication(), DownLoadService.class), downloads);
        // The dialog appears some time after the screen is up, so the test waits for it before
        // reading its title.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        // Casting the binder gives tests the manager that holds the finished tasks.
        return (DownLoadService.DownLoadManager) downloads;
    }

    @Test
    public void anOlderInstalledVersionIsOfferedTheUpdate() throws Exception {
        // The installed version is set to 150 before the bind, so the version check that follows
        // compares the backend's version against it.
        MappManager.currentVersion = 150;
        final MainActivity main = boundUser();
        DownLoadService.DownLoadManager downloads = updateOffered(main);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The one-element array lets the anonymous Callable pass out the intent it found.
        final Intent[] install = new Intent[1];
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes each intent as it is read, so intents other than
                // the install view are dropped while polling.
                install[0] = shadowOf(main.getApplication()).getNextStartedActivity();
                return install[0] != null && Intent.ACTION_VIEW.equals(install[0].getAction());
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(1, downloads.getFinishTask().size());
        // The file named by the intent's data URI must match the stub's update apk byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/mappserver/data/sjb4g-update.apk")),
                Files.readAllBytes(Paths.get(install[0].getData().getPath())));
    }

    @Test
    public void anUpdateMissingOnTheBackendIsNotOfferedForInstall() throws Exception {
        MappManager.currentVersion = 150;
        final MainActivity main = boundUser();
        updateOffered(main);
        // the backend, on the same address, loses the update's package
        File data = Files.createTempDirectory("mappserver").toFile();
        data.deleteOnExit();
        for (File file : new File("stubs/mappserver/data").listFiles()) {
            if (!file.getName().equals("sjb4g-update.apk")) {
                Files.copy(file.toPath(), new File(data, file.getName()).toPath()).toFile().deleteOnExit();
            }
        }
        // The new server reuses the old port, so the download link already shown in the dialog
        // reaches it.
        int port = Uri.parse(Phone.backend.baseUrl()).getPort();
        // The old server is stopped first so its port is free for the new one.
        Phone.backend.stop();
        Phone.backend = new MappServer(data).start(port);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the service records the failed task last, after it has posted the end of the download
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The failure record is a Download row whose STATE equals stateError, and there
                // must be exactly one.
                Cursor failed = main.getContentResolver().query(DatabaseContract.Download.CONTENT_URI, null, "STATE=?",
                        new String[] { String.valueOf(DownLoadTask.TaskState.stateError) }, null);
                try {
                    return failed.getCount() == 1;
                } finally {
                    failed.close();
                }
            }
        });
        // One more second lets any late activity start reach the queue before it is drained.
        Phone.runFor(1000);
        // Drains every started intent; none of them may be an ACTION_VIEW install.
        for (Intent started; (started = shadowOf(main.getApplication()).getNextStartedActivity()) != null;) {
            assertNotEquals(Intent.ACTION_VIEW, started.getAction());
        }
    }

    @Test
    public void aWaitingWifiDownloadResumedFromAServerThatSendsTheWholeFileIsSavedWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] apk = Files.readAllBytes(Paths.get("stubs/mappserver/data/sjb4g-update.apk"));
        // an earlier run stored the first 100 bytes of a wifi-only download that waits for wifi
        File dir = Files.createTempDirectory("sjb").toFile();
        dir.deleteOnExit();
        File saved = new File(dir, "update.apk");
        saved.deleteOnExit();
        // Arrays.copyOf keeps the first 100 bytes, matching CURRENT_BYTE below, while TOTAL_BYTE
        // holds the full length.
        Files.write(saved.toPath(), Arrays.copyOf(apk, 100));
        ContentValues task = new ContentValues();
        task.put("MINITYPE", "APK");
        task.put("FILE_NAME", saved.getName());
        task.put("FILE_PATH", dir.getPath() + File.separator);
        task.put("TOTAL_BYTE", apk.length);
        task.put("CURRENT_BYTE", 100);
        task.put("URL", Phone.backend.baseUrl() + "/files/sjb4g-update.apk");
        task.put("STATE", DownLoadTask.TaskState.stateWaiting);
        task.put("NETTYPE", 1);
        app.getContentResolver().insert(DatabaseContract.Download.CONTENT_URI, task);
        // the phone is on wifi when the download service starts; the backend ignores Range and sends the whole file
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The service is built only after wifi is active, so it can take up the waiting task as
        // soon as it is created.
        final DownLoadService.DownLoadManager downloads = (DownLoadService.DownLoadManager) Robolectric
                .buildService(DownLoadService.class).create().get().onBind(null);
        Phone.waitFor(() -> downloads.getFinishTask().size() == 1);
        // The saved file must equal the whole apk, not 100 stored bytes followed by the full body,
        // and downloadedSize must equal the apk's length.
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertEquals(apk.length, downloads.getFinishTask().get(0).downloadedSize);
    }

    private static void networkChangesTo(int type) {
        // Broadcasts CONNECTIVITY_ACTION with a connected NetworkInfo of the given type, then runs
        // 100 ms so the receivers can handle it.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(change);
        Phone.runFor(100);
    }

    @Test
    public void aWifiDownloadPausedOnMobileDataGoesOnWhenWifiIsBack() throws Exception {
        // a server that sends a large file slowly, and counts its connections and the ones that the app closed
        final ServerSocket server = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        final AtomicInteger opened = new AtomicInteger();
        final AtomicInteger closed = new AtomicInteger();
        new Thread(() -> {
            try {
                // The accept loop ends when server.close() makes accept throw, and the outer catch
                // swallows that exception.
                while (true) {
                    final Socket connection = server.accept();
                    opened.incrementAndGet();
                    new Thread(() -> {
                        try (Socket c = connection) {
                            OutputStream out = c.getOutputStream();
                            // Each connection announces 100000000 bytes but sends only 1 KB every
                            // 20 ms, about 50 KB/s, so the download is still running throughout
                            // the test.
                            out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000000\r\n\r\n".getBytes());
                            // Sending stops normally only once the server socket is closed; a
                            // write that fails because the app dropped the connection lands in the
                            // catch and counts as closed.
                            while (!server.isClosed()) {
                                out.write(new byte[1024]);
                                Thread.sleep(20);
                            }
                        } catch (Exception e) {
                            closed.incrementAndGet();
                        }
                    }).start();
                }
            } catch (Exception e) {
            }
        }).start();
        try {
            DownLoadService.DownLoadManager downloads = (DownLoadService.DownLoadManager) Robolectric
                    .buildService(DownLoadService.class).create().get().onBind(null);
            DownLoadTask task = new DownLoadTask();
            task.url = "http://127.0.0.1:" + server.getLocalPort() + "/big.apk";
            task.fileName = "big.apk";
            task.dirPath = Files.createTempDirectory("sjb").toString() + File.separator;
            // connectionType 1 makes this a wifi-only task, which the pause on mobile data below
            // relies on.
            task.connectionType = 1;
            downloads.startTask(task);
            networkChangesTo(ConnectivityManager.TYPE_WIFI);
            // On wifi the task must open exactly one connection.
            Phone.waitFor(() -> opened.get() == 1);

            networkChangesTo(ConnectivityManager.TYPE_MOBILE);
            // The switch to mobile data must drop the app's side of the connection, seen as one
            // failed write, and leave the task statePaused.
            Phone.waitFor(() -> closed.get() == 1);
            assertEquals(DownLoadTask.TaskState.statePaused, task.state);

            networkChangesTo(ConnectivityManager.TYPE_WIFI);
            // Back on wifi, the task goes on by opening a second connection.
            Phone.waitFor(() -> opened.get() == 2);
        } finally {
            // Closing the server ends the accept thread and the sender loops, even when an
            // assertion has failed.
            server.close();
        }
    }
}
