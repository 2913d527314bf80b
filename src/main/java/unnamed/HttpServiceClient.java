/*
 * Sends JSON text or raw file bytes to a service endpoint by HTTP POST and returns the response
 * body decoded as UTF-8, reporting start, byte progress and finish to an optional
 * ProgressListener. Proxy, timeout and logging settings are static, so every instance shares them
 * and each post reads them again before sending. A caller builds an instance, calls setUrl, then
 * calls post. The JSON post turns failures into timeoutResult or errorResult, while the upload
 * post returns null.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

@SuppressWarnings("deprecation")
public class HttpServiceClient {
    /**
     * Proxy settings shared by all instances. setNetProxy applies them only when useProxy is true,
     * and adds credentials only when proxyUser is non-empty.
     */
    private static boolean useProxy = false;
    private static String proxyHost = "proxy.example";
    private static int proxyPort = 8080;
    private static String proxyUser = "";
    private static String proxyPassword = "";
    
    private static String jsonParamKey = "jsonParameter";
    private static String pageSizeKey = "ps";
    
    private static String charset = "utf-8";
    private static String emptyText = "";

    /**
     * Milliseconds, copied into the client parameters on every post, so a change through a setter
     * takes effect on the next request.
     */
    private static int connectTimeout = 15 * 1000;
    private static int socketTimeout = 15 * 1000;
    /**
     * The JSON post returns these in place of a body: timeoutResult for a connect timeout and
     * errorResult for any other failure.
     */
    public static String timeoutResult = "9000";
    public static String errorResult = "9001";
    
    /**
     * Gates logDebug only; printMessage prints regardless of this flag.
     */
    private static boolean logEnabled = false;  // log control
    
    // ====================== fields ================================
    public String status = "0";
    private String url = null;
    private ProgressListener progressListener = null;

    /**
     * Reused across requests, so it keeps its cookie store and any proxy parameter between calls.
     */
    private DefaultHttpClient httpClient = null;
    private DefaultHttpClient backupHttpClient = null;

    public HttpServiceClient(ProgressListener aProgressListener) {
        // HTTP Client
        httpClient = new DefaultHttpClient();
        backupHttpClient = new DefaultHttpClient();
        setProgressListener(aProgressListener);
    }

    /**
     * 设置代理
     */
    public void setNetProxy(boolean useProxy) {
        // Passing false removes nothing, so a proxy set by an earlier call stays on httpClient.
        if (true == useProxy) {
            HttpHost proxy = new HttpHost(proxyHost, proxyPort);
            if (proxyUser != null && proxyUser.length() > 0) {
                httpClient.getCredentialsProvider().setCredentials(new AuthScope(proxyHost, proxyPort), new UsernamePasswordCredentials(proxyUser, proxyPassword));
            }
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
    }

    public void setUrl(String serviceUrl) {
        // The channel query is appended without checking for an existing query, so a service URL s
        // becomes s?chn= followed by MappManager.channelId. Both post methods use this url and
        // need setUrl called first.
        this.url = String.format("%s?chn=%s", serviceUrl, MappManager.channelId);
    }

    public void setProgressListener(ProgressListener aProgressListener) {
        this.progressListener = aProgressListener;
    }

    /**
     * POST JSON
     * 
     * @param aPayload
     *            : request body
     * @return response text, or timeoutResult / errorResult on failure
     */
    public synchronized String post(String aPayload) {
        // The method is synchronized, so requests on this instance run one at a time, because each
        // post changes the shared httpClient parameters before executing.
        String resultXml = "";
        InputStream instream = null;
        try {
            logDebug("post host: " + this.url);
            logDebug("post Request: " + aPayload);
            System.gc();
            // 重要参数
            setNetProxy(useProxy);
            // These are set on every call so that values changed through the static setters reach
            // this client.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, socketTimeout);

            HttpPost post = new HttpPost(this.url);

            post.setHeader("content-type", "application/json");

            StringEntity entity = new StringEntity(aPayload, HTTP.UTF_8);
            post.setEntity(entity);
            // start is called once per request here. stop is called once, in the success path or
            // in the matching catch, but it can run without start if a failure occurs before this
            // point.
            if (this.progressListener != null) {
                this.progressListener.start();
            }
            ByteArrayBuffer buffer = new ByteArrayBuffer(4096);
            HttpResponse httpResponse = httpClient.execute(post);
            instream = httpResponse.getEntity().getContent();
            
            if (instream == null) {
                printMessage("DataService Http instream null");
                throw new IOException();
            }
            
            if (entity.getContentLength() > Integer.MAX_VALUE) {
                printMessage("DataService HTTP entity too large to be buffered in memory");
                throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
            }

            long temp = httpResponse.getEntity().getContentLength();
            // The content length is -1 when the server sends none. The contentLength > 0 check
            // below then suppresses progress calls, but the body is still read in full.
            int contentLength = (int) temp;
            byte[] chunk = new byte[1024];
            int count = -1;
            // Reads up to 1024 bytes at a time into the growing buffer. With full reads, a
            // 3000-byte body reports progress of 1024, 2048 and 3000 out of 3000.
            while ((count = instream.read(chunk)) != -1) {
                buffer.append(chunk, 0, count);
                if (this.progressListener != null && contentLength > 0) {
                    this.progressListener.onProgres(buffer.length(), contentLength);
                }
            }
            
            // The body is decoded only after the stream ends, so multi-byte UTF-8 characters split
            // across chunks still decode correctly.
            resultXml = new String(buffer.toByteArray(), charset);
            if (this.progressListener != null) {
                this.progressListener.stop(ProgressListener.STATUS_SUCCESS, null);
            }
        } catch (ConnectTimeoutException e) {
            // ConnectTimeoutException is an IOException, so its catch must come first to yield
            // timeoutResult. A read timeout from SO_TIMEOUT is a plain IOException and yields
            // errorResult.
            Logger2.printThrowable(e);
            resultXml = timeoutResult;
            if (this.progressListener != null) {
                this.progressListener.stop(ProgressListener.STATUS_FAILURE, e);
            }
        } catch (IOException e) {
            Logger2.printThrowable(e);
            resultXml = errorResult;
            if (this.progressListener != null) {
                this.progressListener.stop(ProgressListener.STATUS_FAILURE, e);
            }
        } catch (Exception e) {
            Logger2.printThrowable(e);
            resultXml = errorResult;
            if (this.progressListener != null) {
                this.progressListener.stop(ProgressListener.STATUS_FAILURE, e);
            }
        } finally{
            // A failed close replaces even a successfully read body with errorResult.
            if (instream != null){
                try {
                    instream.close();
                } catch (IOException e) {
                    Logger2.printThrowable(e);
                    resultXml = errorResult;
                }
            }
        }
        return resultXml;
    }

    /**
     * 文件上传
     * 
     * @param payload
     *            : file content
     * @param mimeType
     *            : MIME Type
     * @param filename
     *            : filename
     * @return response text, or null if the request failed
     */
    public synchronized String post(byte[] payload, String mimeType, String filename) {
        // This stays null unless the body is fully read, so every failure in this overload returns
        // null rather than a result code.
        String resultXml = null;
        InputStream inputStream = null;
        try {
            logDebug("post host: " + this.url);
            
            System.gc();
            // 重要参数
            setNetProxy(useProxy);
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, socketTimeout);

            HttpPost post = new HttpPost(this.url);

            post.setHeader("Content-Type", mimeType);
            // For the filename a.jpg the header reads attachment;filename=a.jpg; the name is
            // inserted without quoting.
            post.setHeader("Content-Disposition", "attachment;filename=" + filename);
            
            ByteArrayEntity entity = new ByteArrayEntity(payload);
            post.setEntity(entity);
            
            if (this.progressListener != null) {
                this.progressListener.start();
            }
            ByteArrayBuffer buffer = new ByteArrayBuffer(4096);
            HttpResponse httpResponse = httpClient.execute(post);
            inputStream = httpResponse.getEntity().getContent();
            
            if (inputStream == null) {
                printMessage("DataService Http instream null");
                throw new IOException();
            }
            
            if (entity.getContentLength() > Integer.MAX_VALUE) {
                printMessage("DataService HTTP entity too large to be buffered in memory");
                throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
            }
            
            long temp = httpResponse.getEntity().getContentLength();
            int contentLength = (int) temp;
            byte[] chunk = new byte[1024];
            int count = -1;
            while ((count = inputStream.read(chunk)) != -1) {
                buffer.append(chunk, 0, count);
                if (this.progressListener != null && contentLength > 0) {
                    this.progressListener.onProgres(buffer.length(), contentLength);
                }
            }
            
            resultXml = new String(buffer.toByteArray(), charset);
            if (this.progressListener != null) {
                this.progressListener.stop(ProgressListener.STATUS_SUCCESS, null);
            }
        } catch (Exception e) {
            Logger2.printThrowable(e);
            if (this.progressListener != null) {
                this.progressListener.stop(ProgressListener.STATUS_FAILURE, e);
            }
        } finally{
            // Any exception from closing is logged and leaves resultXml unchanged.
            try {
                inputStream.close();
            } catch (Exception e) {
                Logger2.printThrowable(e);
            }
        }
        return resultXml;
    }

    public static boolean isLog() {
        return logEnabled;
    }

    public static void setLog(boolean isLog) {
        HttpServiceClient.logEnabled = isLog;
    }

    /**
     * These static accessors change settings for every instance, and the new values are used from
     * the next post onward.
     */
    public static int getCONNECTION_TIMEOUT() {
        return connectTimeout;
    }

    public static void setCONNECTION_TIMEOUT(int cONNECTION_TIMEOUT) {
        HttpServiceClient.connectTimeout = cONNECTION_TIMEOUT;
    }

    public static int getSO_TIMEOUT() {
        return socketTimeout;
    }

    public static void setSO_TIMEOUT(int sO_TIMEOUT) {
        HttpServiceClient.socketTimeout = sO_TIMEOUT;
    }

    public static boolean isUseProxy() {
        return useProxy;
    }

    public static void setUseProxy(boolean useProxy) {
        HttpServiceClient.useProxy = useProxy;
    }

    public String getUrl() {
        return url;
    }

    public static String getProxyHost() {
        return proxyHost;
    }

    public static void setProxyHost(String proxyHost) {
        HttpServiceClient.proxyHost = proxyHost;
    }

    public static int getProxyPort() {
        return proxyPort;
    }

    public static void setProxyPort(int proxyPort) {
        HttpServiceClient.proxyPort = proxyPort;
    }
    
    /**
     * 打印响应头
     * @param response
     */
    private void logResponseHeaders(HttpResponse response) {
        // Logs the status line and each header, then every cookie in the client's store, which can
        // include cookies kept from earlier requests on this client.
        logDebug("HttpHeader:" + response.getStatusLine().toString());
        Header[] headers = response.getAllHeaders();
        for (int i = 0; i < headers.length; i++) {
            logDebug("HttpHeader:" + headers[i].toString());
        }
        CookieStore cookieStore = httpClient.getCookieStore();
        List<Cookie> cookies = cookieStore.getCookies();
        Iterator<Cookie> iterator = cookies.iterator();
        while (iterator.hasNext()) {
            Cookie cookie = iterator.next();
            logDebug("HttpHeader:" + cookie.toString());
        }
    }

    private void printMessage(String message) {
        // Writes to standard output whether or not logEnabled is set.
        System.out.println(message);
    }

    private void logDebug(String message) {
        // Messages are logged at info level under the HttpLog tag, and only while logEnabled is
        // true.
        if (logEnabled) {
            Log.i("HttpLog", message);
        }
    }
    
    private final String flagOn = "1";
    private final String flagOff = "0";
}
