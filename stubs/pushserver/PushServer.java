/*
 * Replacement for the app's push server (an outside server that can't be had), written from
 * the client in com.valvalio.android.sjb4g.push.PushClient. It listens on 127.0.0.1 only; the app
 * reaches it through its preferences push.server.ip / push.server.port (default port 9909).
 *
 * Frames, both ways: int32 length (= 4 + body bytes), int16 version (1), int16 command, UTF-8
 * JSON body. It answers bind 1001 ({"target":...}) with 1002 {"code":0,"uid":...}, keeping one
 * push id per target; re-bind 1007 ({"uid":...}) with 1008 {"code":0} (an id it does not know
 * yet is taken on); heartbeat 1005 with 1006. It records every acknowledgement 1004
 * ({"code","uid","mid"}). The code that runs it sends a push message 1003 of each type with
 * pushNotice (type 1), pushRich (type 2) and pushAction (type 3); a rich message's page is zipped
 * (index.html at the top) and served over HTTP from 127.0.0.1.
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PushServer {
    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, String> uidByTarget = new ConcurrentHashMap<String, String>();
    private final List<String> knownUids = new CopyOnWriteArrayList<String>();
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    /** mid -> code of the acknowledgement, in arrival order. */
    private final Map<String, Integer> acks = new LinkedHashMap<String, Integer>();
    private final Map<String, byte[]> zips = new ConcurrentHashMap<String, byte[]>();
    private final AtomicInteger nextMessageId = new AtomicInteger(1);
    private final AtomicInteger nextUid = new AtomicInteger(1);

    private ServerSocket serverSocket;
    private HttpServer httpServer;
    private volatile boolean running;

    /** Starts listening on 127.0.0.1 (port 0 picks a free port) and the zip HTTP server. */
    public synchronized void start(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        serverSocket = new ServerSocket(port, 50, loopback);
        httpServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        httpServer.createContext("/push/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = zips.get(exchange.getRequestURI().getPath());
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "application/zip");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        httpServer.start();
        running = true;
        Thread acceptor = new Thread("push-accept") {
            @Override
            public void run() {
                while (running) {
                    try {
                        Socket socket = serverSocket.accept();
                        Session session = new Session(socket);
                        sessions.add(session);
                        session.start();
                    } catch (IOException e) {
                        if (running) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        running = false;
        for (Session s : sessions) {
            s.close();
        }
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
        httpServer.stop(0);
    }

    /** The push id kept for a bound IMSI or MDN, or null. */
    public String getUid(String target) {
        return uidByTarget.get(target);
    }

    /** Number of clients bound or re-bound on a live connection. */
    public int getBoundClientCount() {
        int n = 0;
        for (Session s : sessions) {
            if (s.uid != null && !s.closed) {
                n++;
            }
        }
        return n;
    }

    /** Waits up to timeoutMs for the acknowledgement of a message; null if none came. */
    public Integer awaitAck(int messageId, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (acks) {
            while (!acks.containsKey(String.valueOf(messageId))) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                acks.wait(left);
            }
            return acks.get(String.valueOf(messageId));
        }
    }

    /** Sends a type-1 text notice to every bound client; returns its message id. */
    public int pushNotice(String title, String content, String href) throws IOException {
        Map<String, Object> msg = newMessage(1);
        msg.put("title", title);
        msg.put("content", content);
        msg.put("href", href);
        return send(msg);
    }

    /**
     * Sends a type-2 rich message to every bound client; its page is zipped as index.html and
     * served at http://127.0.0.1:<port>/push/<id>/page.zip. Returns its message id.
     */
    public int pushRich(String title, String content, String indexHtml) throws IOException {
        Map<String, Object> msg = newMessage(2);
        String path = "/push/" + msg.get("messageid") + "/page.zip";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("index.html"));
        zip.write(indexHtml.getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        zips.put(path, bytes.toByteArray());
        msg.put("title", title);
        msg.put("content", content);
        msg.put("downloadUrl", "http://127.0.0.1:" + httpServer.getAddress().getPort() + path);
        return send(msg);
    }

    /**
     * Sends a type-3 action link (href such as local://MainActivity/BoltonFragment) to every
     * bound client; visible decides whether the app lists it, notify is the notification text
     * shown when action is 1. Returns its message id.
     */
    public int pushAction(int action, String href, boolean visible, String notify) throws IOException {
        Map<String, Object> msg = newMessage(3);
        Map<String, String> param = new HashMap<String, String>();
        param.put("visiable", String.valueOf(visible));
        if (notify != null) {
            param.put("notify", notify);
        }
        msg.put("action", action);
        msg.put("href", href);
        msg.put("param", param);
        return send(msg);
    }

    private Map<String, Object> newMessage(int type) {
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put("messageid", String.valueOf(nextMessageId.getAndIncrement()));
        msg.put("type", type);
        return msg;
    }

    private int send(Map<String, Object> msg) throws IOException {
        byte[] body = json.writeValueAsBytes(msg);
        for (Session s : sessions) {
            if (s.uid != null && !s.closed) {
                s.write(1003, body);
            }
        }
        return Integer.parseInt((String) msg.get("messageid"));
    }

    private class Session extends Thread {
        private final Socket socket;
        private volatile String uid;
        private volatile boolean closed;

        Session(Socket socket) {
            super("push-session");
            setDaemon(true);
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (running) {
                    int length = in.readInt();
                    in.readShort(); // version
                    int command = in.readShort();
                    byte[] body = new byte[length - 4];
                    in.readFully(body);
                    handle(command, body);
                }
            } catch (IOException e) {
                // connection closed
            } finally {
                close();
            }
        }

        @SuppressWarnings("unchecked")
        private void handle(int command, byte[] body) throws IOException {
            switch (command) {
            case 1001: {
                Map<String, Object> request = json.readValue(body, Map.class);
                String target = String.valueOf(request.get("target"));
                String id = uidByTarget.get(target);
                if (id == null) {
                    id = "P" + nextUid.getAndIncrement() + "-" + UUID.randomUUID().toString().substring(0, 8);
                    uidByTarget.put(target, id);
                    knownUids.add(id);
                }
                uid = id;
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("code", 0);
                reply.put("uid", id);
                write(1002, json.writeValueAsBytes(reply));
                break;
            }
            case 1007: {
                Map<String, Object> request = json.readValue(body, Map.class);
                String id = (String) request.get("uid");
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                if (id == null || id.length() == 0) {
                    reply.put("code", 1);
                } else {
                    if (!knownUids.contains(id)) {
                        knownUids.add(id);
                    }
                    uid = id;
                    reply.put("code", 0);
                }
                write(1008, json.writeValueAsBytes(reply));
                break;
            }
            case 1005:
                write(1006, new byte[0]);
                break;
            case 1004: {
                Map<String, Object> ack = json.readValue(body, Map.class);
                synchronized (acks) {
                    acks.put(String.valueOf(ack.get("mid")), ((Number) ack.get("code")).intValue());
                    acks.notifyAll();
                }
                break;
            }
            default:
                break;
            }
        }

        /** Header and body go out in one write, as the client reads a reply with one read. */
        synchronized void write(int command, byte[] body) throws IOException {
            ByteBuffer frame = ByteBuffer.allocate(8 + body.length);
            frame.putInt(4 + body.length);
            frame.putShort((short) 1);
            frame.putShort((short) command);
            frame.put(body);
            OutputStream out = socket.getOutputStream();
            out.write(frame.array());
            out.flush();
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }
}
