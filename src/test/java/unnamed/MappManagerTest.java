package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import java.util.HashMap;

import com.valvalio.android.sjb4g.Phone;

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

    private Application app;
    private MappServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        // With port 0 the address is known only through server.url(), which is why the preference
        // is set from it.
        server = new MappServer().start(0);
        app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(app).setMappAddress(server.url());
        // Comes after the address is stored, so it is in place when MappManager is initialised.
        MappManager.getInstance().initApplication(app);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the request through MappManager, as the app's screens do, and waits for the listener's answer. */
    public static BaseResponse call(BaseRequest request) {
        // Single-element arrays let the anonymous listener hand the result back to this method.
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
        Phone.waitFor(() -> done[0]);
        assertNotNull("no reply", result[0]);
        return result[0];
    }

    private static String registeredUid(String imsi) {
        RegisterRequest request = new RegisterRequest();
        request.setImsi(imsi);
        request.setParams(new HashMap<String, String>());
        BaseResponse response = call(request);
        assertEquals(0, response.getErrorCode());
        return ((RegisterResponse) response).getUid();
    }

    @Test
    public void registeringAnImsiGivesItsOwnUserId() {
        String uid = registeredUid(IMSI);

        assertFalse(uid.isEmpty());
        // The same IMSI must give back the same id, and a different IMSI a different one.
        assertEquals(uid, registeredUid(IMSI));
        assertNotEquals(uid, registeredUid("460011111111111"));
    }

    @Test
    public void unreachableServerGivesErrorCode9001() throws Exception {
        server.stop();
        // Set to null so that stopServer() does not stop the server a second time.
        server = null;
        RegisterRequest request = new RegisterRequest();
        request.setImsi(IMSI);

        // An unreachable server still calls after(), with error code 9001 rather than no reply.
        assertEquals(9001, call(request).getErrorCode());
    }
}
