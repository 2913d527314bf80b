package com.valvalio.android.sjb4g.nettraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.SmsManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import com.valvalio.android.sjb4g.MainActivity;
import com.valvalio.android.sjb4g.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;

import unnamed.AppPreferences;
import unnamed.GprsPreference;
import unnamed.MappManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Phone.class)
public class SmsCheckManagerTest {
    private static final long MB = NetTrafficServiceTest.MB;
    /**
     * Parsed as a 500 MB plan with 120.5 MB used, so (long) (120.5 * MB) = 126353408 bytes.
     */
    public static final String REPLY = "尊敬的客户，您本月国内流量共500MB，已使用120.5MB，剩余379.5MB。";

    @After
    public void stop() {
        Phone.stopServers();
    }

    /**
     * Only sends the broadcast. Callers wait for its effect.
     */
    public static void carrierReplies(Application app, String from, String body) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] { SMSreceiveandmaskTest.pdu(from, body) });
        app.sendBroadcast(sms);
    }

    /** Starts the carrier query as the app does and waits for its SMS; the job's result code lands in the array. */
    static int[] startQuery(Application app) {
        // 1 marks "not finished yet". Waits end when it changes, so a real result code of 1 would
        // look unfinished.
        final int[] finished = { 1 };
        MappManager.getInstance().checkData(app, new SmsCheckManager.CheckListener() {
            public void onCheckJobFinished(int resultCode) {
                finished[0] = resultCode;
            }
        });
        final ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Stays null until the query has sent its text.
                return smsManager.getLastSentTextMessageParams() != null;
            }
        });
        return finished;
    }

    /** Starts the carrier query as the app does, waits for its SMS and answers it; returns the job's result code. */
    public static int queryBySms(final Application app, String reply) {
        final int[] finished = startQuery(app);
        final ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());
        assertEquals("10086", smsManager.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("CXLL", smsManager.getLastSentTextMessageParams().getText());

        carrierReplies(app, "10086", reply);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return finished[0] != 1;
            }
        });
        return finished[0];
    }

    @Test
    public void theCarrierQueryBySmsStoresThePlanFromTheReply() {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        assertEquals(SmsCheckManager.CheckListener.RESULT_SUCCESS, queryBySms(app, REPLY));
        NetTrafficUtils.PreferenceStore store = NetTrafficUtils.PreferenceStore.getPrefereces(app);
        assertEquals(500 * MB, store.getTrafficTotalThisMonth(0));
        assertEquals((long) (120.5 * MB), store.getTrafficSumTotalThisMonth(0));
        assertEquals(true, GprsPreference.getInstance(app).getGPRS_UPDATE_TIME("0") > 0);
    }

    @Test
    public void aQueryStoresItsResultUnderTheQueriedSimWhenTheUserSwitchesSimMeanwhile() {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        final int[] finished = startQuery(app);
        final ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());
        // The SIM is switched after the query is sent. The result must still land under SIM 0, the
        // queried one.
        AppPreferences.getInstance(app).setCurrentSim(1);
        carrierReplies(app, "10086", REPLY);
        Phone.waitFor(() -> finished[0] != 1);
        assertEquals(SmsCheckManager.CheckListener.RESULT_SUCCESS, finished[0]);
        assertEquals(true, GprsPreference.getInstance(app).getGPRS_UPDATE_TIME("0") > 0);
        assertEquals(500 * MB, NetTrafficUtils.PreferenceStore.getPrefereces(app).getTrafficTotalThisMonth(0));
    }

    @Test
    public void aTemplateWithTwoCommandsStoresTheReplyToTheSecondCommand() {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        // Copies template 1 as template 99 with the command CXLL2. The query must then send CXLL
        // and CXLL2 and store only the second reply: 1000 MB and 300 MB instead of 500 and 120.5.
        SmsTemplateDatabase.getInstance(app).getWritableDatabase().execSQL("insert into tbl_sms_template"
                + " select 99, TemplateType, AreaId, Band, 'CXLL2', TargetNum, 2, Value, Regex, Status, Version"
                + " from tbl_sms_template where TemplateId=1");
        final int[] finished = startQuery(app);
        final ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());
        assertEquals("CXLL", smsManager.getLastSentTextMessageParams().getText());
        carrierReplies(app, "10086", REPLY);
        Phone.waitFor(() -> "CXLL2".equals(smsManager.getLastSentTextMessageParams().getText()));
        // the carrier answers the second command a few seconds later
        final long answerAt = System.currentTimeMillis() + 3000;
        Phone.waitFor(() -> System.currentTimeMillis() > answerAt);
        carrierReplies(app, "10086", "尊敬的客户，您本月国内流量共1000MB，已使用300MB，剩余700MB。");
        Phone.waitFor(() -> finished[0] != 1);
        assertEquals(SmsCheckManager.CheckListener.RESULT_SUCCESS, finished[0]);
        assertEquals(1000 * MB, NetTrafficUtils.PreferenceStore.getPrefereces(app).getTrafficTotalThisMonth(0));
        assertEquals(300 * MB, NetTrafficUtils.PreferenceStore.getPrefereces(app).getTrafficSumTotalThisMonth(0));
    }

    @Test
    public void twoQueriesMadeWhileTheBackendIsOutOfReachAreBothUploadedLater() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetTrafficServiceTest.simChosen(app);
        // Keeps the text after the last colon as the port, so the backend restarts where the app
        // looks. This needs baseUrl to end with the port.
        int port = Integer.parseInt(Phone.backend.baseUrl().replaceAll(".*:", ""));
        Phone.backend.stop();
        // A reply with no plan figures; its log must still be uploaded.
        String unparsed = "尊敬的客户，您的话费余额为12.30元。";
        queryBySms(app, REPLY);
        queryBySms(app, unparsed);
        // the app's uploads of the two logs, made while the backend is out of reach, end first
        Phone.runFor(1000);
        // Waits until no AsyncTask is running, so the failed uploads have ended before the backend
        // comes back.
        Phone.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        Phone.runFor(1000);

        Phone.backend.start(port);
        // Starting the main screen must upload both pending logs.
        Robolectric.buildActivity(MainActivity.class).setup();
        Phone.waitFor(() -> !Phone.backend.pickedData().isEmpty());
        String uploaded = Phone.backend.pickedData().toString();
        assertTrue(uploaded.contains(REPLY));
        assertTrue(uploaded.contains(unparsed));
    }
}
