package unnamed;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP client for ToolsUtils.downloadBitmap, in place of android.net.http.AndroidHttpClient,
 * which the SDK no longer has: a DefaultHttpClient with a user agent and timeouts, closed after
 * use.
 */
public final class AndroidHttpClient extends DefaultHttpClient {
    /**
     * One minute applies both to opening a connection and to each wait for data.
     */
    private static final int TIMEOUT_MILLIS = 60000;

    /**
     * The constructor is private, so instances come only from newInstance with the agent and
     * timeouts set.
     */
    private AndroidHttpClient() {
        super();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpParams params = client.getParams();
        params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
        return client;
    }

    /**
     * Releases the connections of this client.
     */
    public void close() {
        // Shutting down the connection manager closes its pooled connections. The client cannot be
        // used after this.
        getConnectionManager().shutdown();
    }
}
