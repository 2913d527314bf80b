package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.HashMap;

import mappserver.MappServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MappManagerTest {
    private static final String IMSI = "460001234567890";
    private static final String MDN = "13800100001";

    private Application app;
    private MappServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        server = new MappServer().start(0);
        app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(app).setMappAddress(server.url());
        MappManager.getInstance().initApplication(app);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the request through MappManager and waits for the listener, idling the main looper. */
    private static BaseResponse call(BaseRequest request) throws InterruptedException {
        final BaseResponse[] result = new BaseResponse[1];
        final boolean[] done = new boolean[1];
        MappManager.getInstance().callMapp(request, new TaskListener() {
            @Override
            public void before() {
            }

            @Override
            public void after(BaseResponse response) {
                result[0] = response;
                done[0] = true;
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no reply", result[0]);
        return result[0];
    }

    private static RegisterResponse register(String imsi) throws InterruptedException {
        RegisterRequest request = new RegisterRequest();
        request.setImsi(imsi);
        request.setParams(new HashMap<String, String>());
        BaseResponse response = call(request);
        assertEquals(0, response.getErrorCode());
        return (RegisterResponse) response;
    }

    @Test
    public void registeringAnImsiGivesItsOwnUserId() throws Exception {
        String uid = register(IMSI).getUid();

        assertFalse(uid.isEmpty());
        assertEquals(uid, register(IMSI).getUid());
        assertNotEquals(uid, register("460011111111111").getUid());
    }

    @Test
    public void bindingNeedsTheCheckCodeSentToTheNumber() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(IMSI);
        MappManager.getInstance().initPhoneInfo();
        MappManager.getInstance().prepareForBindUseCheckCode(app, MDN);
        long end = System.currentTimeMillis() + 20000;
        while (server.lastCheckCode(MDN) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String code = server.lastCheckCode(MDN);
        assertNotNull("no check code sent", code);
        AppPreferences prefs = AppPreferences.getInstance(app);

        BindCarrierRequest request = new BindCarrierRequest();
        request.setImsi(IMSI);
        request.setOperators(prefs.readSimOperatorCode(IMSI));
        request.setProvince(prefs.readSimProvinceCode(IMSI));
        BindParams bindPara = new BindParams();
        bindPara.setServiceNum(MDN);
        bindPara.setPassword("");
        bindPara.setCode(code.equals("000000") ? "111111" : "000000");
        request.setBindPara(bindPara);
        assertNotEquals(0, call(request).getErrorCode());

        bindPara.setCode(code);
        assertEquals(0, call(request).getErrorCode());
        assertEquals("10086", request.getOperators());
    }

    @Test
    public void unreachableServerGivesErrorCode9001() throws Exception {
        server.stop();
        server = null;
        RegisterRequest request = new RegisterRequest();
        request.setImsi(IMSI);

        assertEquals(9001, call(request).getErrorCode());
    }
}
