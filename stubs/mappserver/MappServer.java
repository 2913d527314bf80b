package mappserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import unnamed.CryptoHelper;
import unnamed.ToolsUtils;

/**
 * Local replacement of the app's backend (the "Mapp" server), which cannot be had. It speaks the
 * app's own protocol: a signed 192-character header, an AES body whose key the request's uuId
 * chooses, and a reply encrypted with the key that the request's timestamp chooses; the JSON is
 * written and read with Jackson, as the app's beans expect. It keeps users (by IMSI), carrier
 * bindings, check codes, service passwords, attributes, points, orders, usage observations,
 * comments and uploaded pictures in memory, and reads its catalogues from data/*.json.
 * Check codes go out by SMS in real life; here they are printed and kept for lastCheckCode().
 * Started by tests and runs on 127.0.0.1; the app reaches it through the preference
 * mapp.general.server.addr (set it to url()).
 */
public class MappServer implements HttpHandler {
    public static final String PATH = "/AppServer/servlet/Service";
    private static final String FILES = "/files/";
    /**
     * A check code is accepted for ten minutes after it was issued.
     */
    private static final long CODE_LIFETIME = 10 * 60 * 1000L;
    /**
     * Within a minute of issuing, sendCheckCode repeats the same code instead of making a new one.
     */
    private static final long CODE_INTERVAL = 60 * 1000L;
    private static final long MB = 1024L * 1024L;

    private final File dataDir;
    private final ObjectMapper json = new ObjectMapper();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    private final Map<String, Map<String, Object>> usersByImsi = new HashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> usersByUid = new HashMap<String, Map<String, Object>>();
    private final Map<String, String> bindings = new HashMap<String, String>();
    private final Map<String, String> checkCodes = new HashMap<String, String>();
    private final Map<String, Long> checkCodeTimes = new HashMap<String, Long>();
    private final Map<String, String> servicePasswords = new HashMap<String, String>();
    private final Map<String, Long> carrierPoints = new HashMap<String, Long>();
    private final Map<String, List<Map<String, Object>>> orders = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, List<Map<String, Object>>> exchanges = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, Long> usage = new HashMap<String, Long>();
    private final Map<Integer, List<Map<String, Object>>> comments = new HashMap<Integer, List<Map<String, Object>>>();
    private final Map<Integer, Set<String>> hot = new HashMap<Integer, Set<String>>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final List<Object> pickedData = new ArrayList<Object>();
    private long eraserOrderCount;
    private long eraserSaveFee;
    private int sequence;

    public MappServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Reads its catalogues from stubs/mappserver/data, relative to the working directory. */
    public MappServer() {
        // The system property mappserver.data overrides the default folder.
        this(new File(System.getProperty("mappserver.data", "stubs/mappserver/data")));
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public MappServer start(int port) throws IOException {
        // A backlog of 0 lets HttpServer use the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
        return this;
    }

    public void stop() {
        // Only valid after start(); http is null before.
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The address the app's preference mapp.general.server.addr must hold. */
    public String url() {
        return baseUrl() + PATH;
    }

    /** The check code last sent "by SMS" to this number, or null. */
    public synchronized String lastCheckCode(String mdn) {
        return checkCodes.get(mdn);
    }

    /** The records received by "pickData" (feedback among them), each as the request's JSON map. */
    public synchronized List<Object> pickedData() {
        return new ArrayList<Object>(pickedData);
    }

    /** The carrier's service password of this number. */
    public synchronized String servicePassword(String mdn) {
        // The password is made on first request and kept until getUserServicePassword replaces it.
        String password = servicePasswords.get(mdn);
        if (password == null) {
            password = digits(6);
            servicePasswords.put(mdn, password);
        }
        return password;
    }

    /** The points a user (by IMSI) has left after the exchanges. */
    public synchronized long points(String imsi) {
        Map<String, Object> user = usersByImsi.get(imsi);
        // Balance is points earned minus points spent; an unknown IMSI gives 0, since num reads a
        // null map as 0.
        return num(user, "points") - num(user, "exchanged");
    }

    /** Records the use of a number in a month ("yyyy-MM", in bytes), as the carrier's records of past months hold it. */
    public synchronized void recordUse(String mdn, String month, long bytes) {
        // Keys are "number|month", the same keys productPackage2 writes, so a later report from
        // the app overwrites this value.
        usage.put(mdn + "|" + month, bytes);
    }

    public static void main(String[] args) throws IOException {
        MappServer server = new MappServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("MappServer listening on " + server.url());
    }

    /******************************* HTTP *******************************/

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // GET /files/<name> serves uploads and data files. A POST to PATH with an image/ type
            // stores a picture and answers its URL as plain text. Any other POST to PATH is an
            // envelope.
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(FILES)) {
                byte[] file = file(path.substring(FILES.length()));
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            } else if (!"POST".equals(exchange.getRequestMethod()) || !PATH.equals(path)) {
                send(exchange, 404, new byte[0]);
            } else if (type != null && type.startsWith("image/")) {
                String name = upload(readAll(exchange.getRequestBody()),
                        exchange.getRequestHeaders().getFirst("Content-Disposition"));
                send(exchange, 200, (baseUrl() + FILES + name).getBytes("UTF-8"));
            } else {
                send(exchange, 200, answer(new String(readAll(exchange.getRequestBody()), "UTF-8")).getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0]);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        // -1 tells HttpExchange there is no body; 0 would mean a chunked body of unknown length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized String upload(byte[] data, String disposition) {
        // The filename is cut to letters, digits, dot, underscore and dash, so quotes go too:
        // filename="a b.jpg" becomes "ab.jpg", stored as "3-ab.jpg" when sequence reaches 3.
        String name = disposition != null && disposition.contains("filename=")
                ? disposition.substring(disposition.indexOf("filename=") + 9).replaceAll("[^A-Za-z0-9._-]", "")
                : "";
        // The sequence prefix keeps names unique, even for equal or empty filenames.
        name = (++sequence) + "-" + (name.length() > 0 ? name : "upload");
        uploads.put(name, data);
        return name;
    }

    private synchronized byte[] file(String name) throws IOException {
        // Uploads are looked up first, so an upload shadows a data file of the same name.
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        File file = new File(dataDir, name);
        // Names with a slash never match, so only files directly in dataDir are read. The .json
        // catalogues are never served.
        return name.matches("[A-Za-z0-9._-]+") && !name.endsWith(".json") && file.isFile()
                ? Files.readAllBytes(file.toPath()) : null;
    }

    /******************************* envelope *******************************/

    /**
     * Parses "header(padded to 192) + Base64(AES(body))", checks the sign, runs the method and
     * returns Base64(AES(reply)) under the key of the request's timestamp.
     */
    String answer(String payload) throws Exception {
        // The header runs up to and including "&lang=zh-hans", which must close it; everything
        // after is the Base64 body.
        int end = payload.indexOf("&lang=zh-hans") + "&lang=zh-hans".length();
        Map<String, String> header = new HashMap<String, String>();
        for (String pair : payload.substring(0, end).split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' makes substring throw, and handle answers 500.
            header.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String method = header.get("method");
        String timestamp = header.get("timestamp");
        String uuId = header.get("uuId");
        // A malformed uuId throws here and ends in a 500 reply.
        UUID uuid = UUID.fromString(uuId);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        String sign = CryptoHelper.signMsg(header.get("appId") + header.get("version") + method + timestamp + uuId
                + CryptoHelper.getChallenge((int) (Math.abs(uuid.getLeastSignificantBits()) % 10)));
        if (!sign.equals(header.get("sign"))) {
            reply.put("errorCode", 100001);
            reply.put("errorMsg", "签名错误");
        } else {
            // The body key comes from the most significant bits of uuId, unlike the sign's
            // challenge.
            String key = CryptoHelper.getCryptKey(CryptoHelper.getChallenge((int) (Math.abs(uuid.getMostSignificantBits()) % 10)));
            // The MIME decoder skips line breaks inside the Base64, and trim() drops whitespace
            // around it.
            byte[] body = CryptoHelper.AESDecrypt(Base64.getMimeDecoder().decode(payload.substring(end).trim()), key.getBytes());
            // Handlers only report errors through fail(), so 0 stays unless one overwrites it.
            reply.put("errorCode", 0);
            if (body == null) {
                fail(reply, 100001, "解密失败");
            } else {
                // Every handler runs under the server's lock, the same one the public accessors,
                // upload and file use.
                synchronized (this) {
                    // A body that is not a JSON object is handled as an empty map.
                    dispatch(method, map(json.readValue(new String(body, "UTF-8"), Map.class)), reply);
                }
            }
        }
        // Every reply carries interfaceName, sign errors included.
        reply.put("interfaceName", method);
        // The reply key is chosen by the timestamp's digits after the tenth character mod 10. For
        // example, "1400000000123" gives 123 % 10 = 3. A timestamp of ten characters or fewer
        // throws.
        String key = CryptoHelper.getCryptKey(CryptoHelper.getChallenge(Integer.valueOf(timestamp.substring(10)) % 10));
        return Base64.getEncoder().encodeToString(CryptoHelper.AESEncrypt(json.writeValueAsBytes(reply), key.getBytes()));
    }

    private void dispatch(String method, Map<String, Object> q, Map<String, Object> r) throws IOException {
        // Method names match case-insensitively. Unknown ones get error 9998, and pickData just
        // keeps the request map.
        if ("register".equalsIgnoreCase(method)) register(q, r);
        else if ("sendCheckCode".equalsIgnoreCase(method)) sendCheckCode(q, r);
        else if ("bindCarrier".equalsIgnoreCase(method)) bindCarrier(q, r);
        else if ("getUserServicePassword".equalsIgnoreCase(method)) servicePassword(q, r);
        else if ("getConfig".equalsIgnoreCase(method)) getConfig(q, r);
        else if ("updateUserAttr".equalsIgnoreCase(method)) updateUserAttr(q, r);
        else if ("addPoints".equalsIgnoreCase(method)) addPoints(q, r);
        else if ("exchangePoints".equalsIgnoreCase(method)) exchangePoints(q, r);
        else if ("versionUpdate".equalsIgnoreCase(method)) versionUpdate(q, r);
        else if ("correctData".equalsIgnoreCase(method)) correctData(q, r);
        else if ("queryAccStat".equalsIgnoreCase(method)) queryAccStat(q, r);
        else if ("queryTraffic".equalsIgnoreCase(method)) queryTraffic(q, r);
        else if ("trafficReports".equalsIgnoreCase(method)) trafficReports(q, r);
        else if ("order".equalsIgnoreCase(method)) order(q, r);
        else if ("queryCarrierPoints".equalsIgnoreCase(method)) queryCarrierPoints(q, r);
        else if ("getProductPackage2".equalsIgnoreCase(method)) productPackage2(q, r);
        else if ("getSmsTemplate".equalsIgnoreCase(method)) smsTemplate(q, r);
        else if ("wallpaper".equalsIgnoreCase(method)) wallpaper(q, r);
        else if ("dataExchange".equalsIgnoreCase(method)) dataExchange(q, r);
        else if ("discovery".equalsIgnoreCase(method)) discovery(q, r);
        else if ("getArticleComment".equalsIgnoreCase(method)) getComments(q, r);
        else if ("uploadArticleComment".equalsIgnoreCase(method)) uploadComment(q, r);
        else if ("payAttention".equalsIgnoreCase(method)) payAttention(q, r);
        else if ("pickData".equalsIgnoreCase(method)) pickedData.add(q);
        else fail(r, 9998, "不支持的接口: " + method);
    }

    /******************************* helpers *******************************/

    private static void fail(Map<String, Object> r, long code, String msg) {
        r.put("errorCode", code);
        r.put("errorMsg", msg);
    }

    private static String str(Map<String, Object> q, String key) {
        Object value = q == null ? null : q.get(key);
        // A missing key or null gives "", and numbers come back in their string form.
        return value == null ? "" : String.valueOf(value);
    }

    private static long num(Map<String, Object> q, String key) {
        Object value = q == null ? null : q.get(key);
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            // Strings are parsed and rounded, so "12.6" gives 13. Anything unparseable or missing
            // gives 0.
            return Math.round(Double.parseDouble(String.valueOf(value)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
    }

    private Map<String, Object> data(String name) throws IOException {
        return map(json.readValue(new File(dataDir, name), Map.class));
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        // The code is kept as a string and may start with 0, e.g. "042917".
        for (int i = 0; i < n; i++) s.append(random.nextInt(10));
        return s.toString();
    }

    private static String month(Date date) {
        // Uses the default time zone; a new formatter each call, since SimpleDateFormat is not
        // thread-safe.
        return new SimpleDateFormat("yyyy-MM").format(date);
    }

    private static boolean validMdn(String mdn) {
        // Eleven digits starting with 1, e.g. "13800000000".
        return mdn.matches("^1\\d{10}$");
    }

    private Map<String, Object> user(Map<String, Object> q, String key, Map<String, Object> r) {
        Map<String, Object> user = usersByUid.get(str(q, key));
        // The caller must return when this gives null; the error is already in the reply.
        if (user == null) fail(r, 100002, "用户不存在");
        return user;
    }

    /** The number bound to some IMSI, or null with an error in the reply. */
    private String boundMdn(Map<String, Object> q, String key, Map<String, Object> r) {
        String mdn = str(q, key);
        // Only checks that some IMSI is bound to this number, not that the caller's IMSI is.
        if (!bindings.containsValue(mdn)) {
            fail(r, 200002, "号码未绑定");
            return null;
        }
        return mdn;
    }

    /** Operator and province codes of a number, from the segment table. */
    private String[] segment(String mdn) throws IOException {
        Map<String, Object> carriers = data("carriers.json");
        // The operator comes from the first 3 digits and the province from the first 7. An invalid
        // number gives "" for both.
        String operator = validMdn(mdn) ? str(map(carriers.get("operators")), mdn.substring(0, 3)) : "";
        String province = validMdn(mdn) ? str(map(carriers.get("provinces")), mdn.substring(0, 7)) : "";
        return new String[] { operator, province };
    }

    private Map<String, Object> plan(String mdn) throws IOException {
        // A number of unknown operator gives an empty plan, so amount, fee and name read as 0 or
        // "".
        return map(map(data("carriers.json").get("plans")).get(segment(mdn)[0]));
    }

    private List<Map<String, Object>> ordersOf(String mdn, String month) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> all = orders.get(mdn);
        if (all != null) {
            for (Map<String, Object> order : all) {
                if (month.equals(order.get("month"))) result.add(order);
            }
        }
        return result;
    }

    /** Observed use of the number (or of the IMSI bound to it) in a month, in bytes. */
    private long used(String mdn, String month) {
        Long value = usage.get(mdn + "|" + month);
        for (Map.Entry<String, String> binding : bindings.entrySet()) {
            // Falls back to the use recorded under an IMSI bound to this number. With several such
            // IMSIs, the first in hash order wins.
            if (value == null && mdn.equals(binding.getValue())) value = usage.get(binding.getKey() + "|" + month);
        }
        return value == null ? 0 : value;
    }

    /** {amount, used, exceeded} and the per-package items of a month, in bytes. */
    private List<Map<String, Object>> flowItems(String mdn, String month, float[] totals) throws IOException {
        // Use fills the plan first, then the month's orders in the order they were placed.
        // Example: plan 100 MB, 150 MB used and one 100 MB order gives a plan item with 100 used,
        // an order item with 50, and totals 200 / 150 / 0 exceeded.
        Map<String, Object> plan = plan(mdn);
        long amount = num(plan, "amount");
        long used = used(mdn, month);
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        items.add(flowItem(str(plan, "name"), amount, Math.min(used, amount)));
        long rest = Math.max(0, used - amount);
        for (Map<String, Object> order : ordersOf(mdn, month)) {
            long volume = num(order, "volume");
            items.add(flowItem(str(order, "name"), volume, Math.min(rest, volume)));
            amount += volume;
            rest = Math.max(0, rest - volume);
        }
        // Totals are floats, so byte counts above 2^24 (16 MB) are rounded to float precision.
        totals[0] = amount;
        totals[1] = used;
        totals[2] = Math.max(0, used - amount);
        return items;
    }

    private static Map<String, Object> flowItem(String name, long amount, long used) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("itemName", name);
        item.put("type", 0);
        item.put("dataAmount", amount);
        item.put("dataUsed", used);
        item.put("dataRemain", amount - used);
        // Items never report overage; only totals[2] holds it.
        item.put("dataExceeded", 0);
        return item;
    }

    private static Map<String, Object> bill(String name, long fee, List<Map<String, Object>> details) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("itemName", name);
        item.put("fee", fee);
        item.put("detailItemList", details);
        return item;
    }

    /** Bill items of a month, in cents: the plan fee and one item holding the orders. */
    private List<Map<String, Object>> billItems(String mdn, String month) throws IOException {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        items.add(bill("套餐月费", num(plan(mdn), "fee"), new ArrayList<Map<String, Object>>()));
        List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
        long sum = 0;
        for (Map<String, Object> order : ordersOf(mdn, month)) {
            // Type 6 products are paid with carrier points (see order), so they add no fee.
            if (num(order, "productType") != 6) {
                details.add(bill(str(order, "name"), num(order, "price"), new ArrayList<Map<String, Object>>()));
                sum += num(order, "price");
            }
        }
        items.add(bill("增值业务", sum, details));
        return items;
    }

    private static long sum(List<Map<String, Object>> bills) {
        long fee = 0;
        for (Map<String, Object> item : bills) fee += num(item, "fee");
        return fee;
    }

    /******************************* users and binding *******************************/

    private void register(Map<String, Object> q, Map<String, Object> r) throws IOException {
        String imsi = str(q, "imsi");
        if (imsi.length() == 0) {
            fail(r, 9998, "缺少IMSI");
            return;
        }
        Map<String, Object> user = usersByImsi.get(imsi);
        if (user == null) {
            user = new HashMap<String, Object>();
            // Users are never removed, so uids stay unique: the first is "100001", the next
            // "100002".
            user.put("uid", String.valueOf(100000 + usersByImsi.size() + 1));
            user.put("imsi", imsi);
            user.put("attributes", new HashMap<String, Object>());
            user.put("points", 0L);
            usersByImsi.put(imsi, user);
            usersByUid.put(str(user, "uid"), user);
        }
        Map<String, Object> params = map(q.get("params"));
        // The client's params are copied onto the user record on every register.
        user.putAll(params);
        Map<String, Object> config = data("config.json");
        Map<String, Object> reply = new LinkedHashMap<String, Object>(map(config.get("config")));
        reply.put("CONFIG_VERSION", str(config, "version"));
        String[] segment = segment(str(params, "mdn"));
        // The operator and province are sent only when the number is valid and found in the
        // segment table.
        if (segment[0].length() > 0) reply.put("user.operators", segment[0]);
        if (segment[1].length() > 0) reply.put("user.province", segment[1]);
        r.put("uid", user.get("uid"));
        r.put("params", reply);
    }

    private void sendCheckCode(Map<String, Object> q, Map<String, Object> r) {
        String mdn = str(q, "userId");
        if (!validMdn(mdn) || str(q, "operators").length() == 0 || str(q, "province").length() == 0) {
            fail(r, 9998, "参数错误");
            return;
        }
        Long issued = checkCodeTimes.get(mdn);
        // The time is reset only when a new code is issued, so the lifetime counts from the first
        // send within the interval.
        if (issued == null || System.currentTimeMillis() - issued > CODE_INTERVAL) {
            checkCodes.put(mdn, digits(6));
            checkCodeTimes.put(mdn, System.currentTimeMillis());
        }
        // No SMS is sent; tests read the code through lastCheckCode().
        System.out.println("MappServer SMS to " + mdn + ": 您的验证码是" + checkCodes.get(mdn));
    }

    /** A check code is good once, within its lifetime. */
    private boolean useCheckCode(String mdn, String code) {
        Long issued = checkCodeTimes.get(mdn);
        if (code.length() == 0 || !code.equals(checkCodes.get(mdn)) || issued == null
                || System.currentTimeMillis() - issued > CODE_LIFETIME) {
            return false;
        }
        // Removal on success makes a code single-use. A wrong code leaves it in place.
        checkCodes.remove(mdn);
        checkCodeTimes.remove(mdn);
        return true;
    }

    private void bindCarrier(Map<String, Object> q, Map<String, Object> r) {
        Map<String, Object> para = map(q.get("bindPara"));
        String mdn = str(para, "serviceNum");
        String imsi = str(q, "imsi");
        boolean ok;
        // A non-empty code takes precedence, and the password is then ignored.
        // servicePassword(mdn) makes a password if none exists.
        if (str(para, "code").length() > 0) {
            ok = useCheckCode(mdn, str(para, "code"));
        } else {
            ok = str(para, "password").length() > 0 && str(para, "password").equals(servicePassword(mdn));
        }
        if (!validMdn(mdn) || imsi.length() == 0 || !ok) {
            fail(r, 200001, "验证码或服务密码错误");
            return;
        }
        // Rebinding an IMSI replaces its number; one number may be bound to several IMSIs.
        bindings.put(imsi, mdn);
        Map<String, Object> user = usersByImsi.get(imsi);
        if (user != null) {
            user.put("mdn", mdn);
            user.put("operators", str(q, "operators"));
            user.put("province", str(q, "province"));
        }
    }

    private void servicePassword(Map<String, Object> q, Map<String, Object> r) {
        String mdn = str(q, "mdn");
        if (!useCheckCode(mdn, str(map(q.get("params")), "code"))) {
            fail(r, 200001, "验证码错误");
            return;
        }
        // Each successful call issues a new password that replaces the old one.
        servicePasswords.put(mdn, digits(6));
        r.put("password", servicePasswords.get(mdn));
    }

    private void getConfig(Map<String, Object> q, Map<String, Object> r) throws IOException {
        Map<String, Object> user = user(q, "uid", r);
        if (user == null) return;
        Map<String, Object> config = data("config.json");
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        // Type 0 returns an empty list. Above 0, the full config is sent only when the client's
        // version differs, user attributes win on equal keys, and type 1 keeps only the keys asked
        // for in params.
        if (num(q, "type") > 0) {
            if (!str(config, "version").equals(str(q, "version"))) list.putAll(map(config.get("config")));
            list.putAll(map(user.get("attributes")));
            if (num(q, "type") == 1) list.keySet().retainAll(map(q.get("params")).keySet());
        }
        r.put("version", str(config, "version"));
        r.put("configList", list);
    }

    private void updateUserAttr(Map<String, Object> q, Map<String, Object> r) {
        Map<String, Object> user = user(q, "uid", r);
        Map<String, Object> attribute = map(q.get("attribute"));
        if (user == null) return;
        if (attribute.isEmpty()) {
            fail(r, 9998, "属性为空");
            return;
        }
        if (attribute.containsKey("user.nickname")) {
            String nick = str(attribute, "user.nickname");
            for (Map<String, Object> other : usersByUid.values()) {
                // A nickname held by another user is cleared, so it fails the blank check below.
                if (other != user && nick.equals(map(other.get("attributes")).get("user.nickname"))) nick = "";
            }
            // A nickname must be non-blank and at most 16 characters.
            if (nick.trim().length() == 0 || nick.length() > 16) {
                fail(r, 800001, "昵称不可用");
                return;
            }
        }
        // Attributes are merged, so keys not sent keep their values.
        map(user.get("attributes")).putAll(attribute);
    }

    private void addPoints(Map<String, Object> q, Map<String, Object> r) {
        Map<String, Object> user = user(q, "uid", r);
        if (user == null) return;
        // Zero points are accepted and change nothing.
        if (num(q, "points") < 0) {
            fail(r, 9998, "积分不能为负");
            return;
        }
        user.put("points", num(user, "points") + num(q, "points"));
        r.put("points", user.get("points"));
        r.put("exchanged", num(user, "exchanged"));
    }

    /** Pays a product for a number with the user's points: "points" are the points earned, "exchanged" those spent. */
    private void exchangePoints(Map<String, Object> q, Map<String, Object> r) {
        Map<String, Object> user = user(q, "uid", r);
        String mdn = str(q, "mdn");
        long price = num(q, "points");
        if (user == null) return;
        if (!validMdn(mdn) || str(q, "product").length() == 0 || price <= 0) {
            fail(r, 9998, "参数错误");
        } else if (num(user, "points") - num(user, "exchanged") < price) {
            fail(r, 300002, "积分不足");
        } else {
            user.put("exchanged", num(user, "exchanged") + price);
            Map<String, Object> exchange = new LinkedHashMap<String, Object>();
            exchange.put("product", str(q, "product"));
            exchange.put("points", price);
            if (!exchanges.containsKey(mdn)) exchanges.put(mdn, new ArrayList<Map<String, Object>>());
            exchanges.get(mdn).add(exchange);
            r.put("points", num(user, "points") - num(user, "exchanged"));
            r.put("exchanged", user.get("exchanged"));
        }
    }

    private void versionUpdate(Map<String, Object> q, Map<String, Object> r) throws IOException {
        Map<String, Object> version = data("version.json");
        r.put("versionLast", num(version, "versionLast"));
        r.put("versionMin", num(version, "versionMin"));
        r.put("versionUpdateAction", num(version, "versionUpdateAction"));
        r.put("versionDescription", str(version, "versionDescription"));
        r.put("versionUpdateUrl", num(q, "currentVersion") < num(version, "versionLast")
                ? baseUrl() + FILES + str(version, "file") : "");
        r.put("appMD5", str(version, "appMD5"));
    }

    /******************************* carrier (BOSS) *******************************/

    private void correctData(Map<String, Object> q, Map<String, Object> r) throws IOException {
        String mdn = boundMdn(q, "userId", r);
        if (mdn == null) return;
        float[] totals = new float[3];
        r.put("dataList", flowItems(mdn, month(new Date()), totals));
        r.put("dataAmount", totals[0]);
        r.put("dataUsed", totals[1]);
        r.put("dataExceeded", totals[2]);
    }

    private void queryAccStat(Map<String, Object> q, Map<String, Object> r) throws IOException {
        String mdn = boundMdn(q, "userId", r);
        if (mdn == null) return;
        List<Map<String, Object>> bills = billItems(mdn, month(new Date()));
        long charged = 0;
        // Each month is counted once: the current one and every month with orders.
        for (String m : new HashSet<String>(monthsOf(mdn))) charged += sum(billItems(mdn, m));
        r.put("fee", sum(bills));
        // Overage is the starting balance minus all fees charged so far.
        r.put("overage", num(data("carriers.json"), "startBalance") - charged);
        r.put("billFeeList", bills);
    }

    private List<String> monthsOf(String mdn) {
        List<String> months = new ArrayList<String>();
        // The current month is always included, even without orders.
        months.add(month(new Date()));
        List<Map<String, Object>> all = orders.get(mdn);
        if (all != null) for (Map<String, Object> order : all) months.add(str(order, "month"));
        return months;
    }

    private void queryTraffic(Map<String, Object> q, Map<String, Object> r) throws IOException {
        String mdn = boundMdn(q, "userId", r);
        if (mdn == null) return;
        String start = str(q, "startTime");
        String end = str(q, "endTime").length() > 0 ? str(q, "endTime") : month(new Date());
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Months are taken from usage keys in sorted order and compared as "yyyy-MM" strings, so
        // start and end must use that form. An empty start has no lower bound.
        for (String key : new java.util.TreeSet<String>(usage.keySet())) {
            String m = key.substring(key.indexOf('|') + 1);
            // containsMonth skips a month already listed, since IMSI and number keys can share it.
            // used() filters months without use of this number.
            if (m.compareTo(start) >= 0 && m.compareTo(end) <= 0 && used(mdn, m) > 0 && !containsMonth(list, m)) {
                float[] totals = new float[3];
                flowItems(mdn, m, totals);
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("month", m);
                item.put("total", (long) totals[0]);
                item.put("used", (long) totals[1]);
                list.add(item);
            }
        }
        r.put("trafficList", list);
    }

    private static boolean containsMonth(List<Map<String, Object>> list, String month) {
        for (Map<String, Object> item : list) if (month.equals(item.get("month"))) return true;
        return false;
    }

    private void trafficReports(Map<String, Object> q, Map<String, Object> r) throws IOException {
        String mdn = boundMdn(q, "mdn", r);
        if (mdn == null) return;
        String m = str(q, "month");
        // "201405" becomes "2014-05"; other forms are used as they are.
        String month = m.length() == 6 ? m.substring(0, 4) + "-" + m.substring(4) : m;
        // A month with neither use nor orders has no report.
        if (used(mdn, month) == 0 && ordersOf(mdn, month).isEmpty()) {
            fail(r, 400001, "该月暂无月报");
            return;
        }
        float[] totals = new float[3];
        Map<String, Object> traffic = new LinkedHashMap<String, Object>();
        traffic.put("detailList", flowItems(mdn, month, totals));
        traffic.put("amount", totals[0]);
        traffic.put("used", totals[1]);
        traffic.put("remain", Math.max(0, totals[0] - totals[1]));
        traffic.put("exceeded", totals[2]);
        Map<String, Object> fee = new LinkedHashMap<String, Object>();
        // Only whole megabytes are charged: 2.5 MB over is billed as 2 × exceededFeePerMb.
        fee.put("exceededFee", (long) (totals[2] / MB) * num(data("carriers.json"), "exceededFeePerMb"));
        fee.put("feeItemList", billItems(mdn, month));
        r.put("mouth", m);
        r.put("trafficInfo", traffic);
        r.put("feeInfo", fee);
    }

    private Map<String, Object> product(String operators, String targetNum) throws IOException {
        for (Object p : list(data("packages.json").get("packages"))) {
            if (!operators.equals(str(map(p), "operators"))) continue;
            for (Object product : list(map(p).get("productList"))) {
                // The product is found by operator, then targetNum; the first match wins.
                if (targetNum.equals(str(map(product), "targetNum"))) return map(product);
            }
        }
        return null;
    }

    private void order(Map<String, Object> q, Map<String, Object> r) throws IOException {
        String mdn = str(q, "appUserId");
        Map<String, Object> product = product(str(q, "operators"), str(q, "productId"));
        long price = product == null ? 0 : num(product, "productPriceNum");
        if (product == null) {
            fail(r, 300001, "产品不存在");
        } else if (num(q, "carrierAuth") == 1 && !bindings.containsValue(mdn)) {
            fail(r, 200002, "号码未绑定");
        } else if (num(product, "productType") == 6 && carrierPoints(mdn) < price) {
            fail(r, 300002, "积分不足");
        } else {
            if (num(product, "productType") == 6) carrierPoints.put(mdn, carrierPoints(mdn) - price);
            Map<String, Object> order = new LinkedHashMap<String, Object>();
            // The order id is the time plus the sequence shared with uploads, e.g.
            // "20140501120000" + "7".
            order.put("orderId", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++sequence));
            order.put("name", str(product, "productName"));
            order.put("price", price);
            order.put("volume", num(product, "productVolumeNum"));
            order.put("productType", num(product, "productType"));
            // Orders always count toward the current month.
            order.put("month", month(new Date()));
            if (!orders.containsKey(mdn)) orders.put(mdn, new ArrayList<Map<String, Object>>());
            orders.get(mdn).add(order);
            r.put("orderId", order.get("orderId"));
            r.put("orderContent", String.format("已为%s订购%s（%s）", mdn, str(product, "productName"),
                    str(product, "productPrice")));
        }
    }

    private long carrierPoints(String mdn) throws IOException {
        Long points = carrierPoints.get(mdn);
        // A number has startPoints until its first points order stores a balance.
        return points == null ? num(data("carriers.json"), "startPoints") : points;
    }

    private void queryCarrierPoints(Map<String, Object> q, Map<String, Object> r) throws IOException {
        String mdn = boundMdn(q, "userId", r);
        if (mdn != null) r.put("points", carrierPoints(mdn));
    }

    /******************************* catalogues *******************************/

    private void productPackage2(Map<String, Object> q, Map<String, Object> r) throws IOException {
        String imsi = str(q, "simImsi");
        String mdn = bindings.get(imsi);
        String month = month(new Date());
        // The app's reported use becomes this month's use of the IMSI. It is copied to the bound
        // number only with carrierAuth 1.
        usage.put(imsi + "|" + month, num(q, "useAmount"));
        if (num(q, "carrierAuth") == 1 && mdn != null) usage.put(mdn + "|" + month, num(q, "useAmount"));
        Map<String, Object> catalogue = data("packages.json");
        List<Object> packages = new ArrayList<Object>();
        // The catalogue is sent only when the client's versionDate sorts before the server's. An
        // empty versionDate sorts first, so a first request gets it.
        if (str(q, "versionDate").compareTo(str(catalogue, "versionDate")) < 0) {
            for (Object p : list(catalogue.get("packages"))) {
                if (str(q, "operators").equals(str(map(p), "operators"))) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>(map(p));
                    item.remove("operators");
                    packages.add(item);
                }
            }
        }
        r.put("versionDate", str(catalogue, "versionDate"));
        r.put("productPackageList", packages);
    }

    private void smsTemplate(Map<String, Object> q, Map<String, Object> r) throws IOException {
        String operator = ToolsUtils.getCodeByOperatorsName(str(q, "operators"));
        String province = ToolsUtils.getProvinceCodeByName(str(q, "province"));
        if (operator.length() == 0 || province == null) {
            fail(r, 9998, "运营商或省份错误");
            return;
        }
        Map<String, Object> templates = data("smstemplates.json");
        Map<String, Object> areas = map(templates.get("areas"));
        // The template for operator and province is used first; failing that, the one for the
        // operator alone.
        Object rules = areas.containsKey(operator + province) ? areas.get(operator + province) : areas.get(operator);
        boolean newer = str(q, "versionDate").compareTo(str(templates, "versionDate")) < 0;
        r.put("versionDate", str(templates, "versionDate"));
        r.put("areaId", Integer.parseInt(operator + province));
        r.put("band", 0);
        r.put("templateSeqList", newer ? list(rules) : new ArrayList<Object>());
    }

    private void wallpaper(Map<String, Object> q, Map<String, Object> r) throws IOException {
        Map<String, Object> wallpapers = data("wallpapers.json");
        Map<String, Object> best = null;
        long width = num(q, "widthpx"), height = num(q, "heightpx");
        for (Object w : list(wallpapers.get("wallpapers"))) {
            // The closest wallpaper is the smallest sum of width and height differences; on a tie
            // the first listed stays.
            long diff = Math.abs(num(map(w), "width") - width) + Math.abs(num(map(w), "height") - height);
            if (best == null || diff < num(best, "diff")) {
                best = new HashMap<String, Object>(map(w));
                best.put("diff", diff);
            }
        }
        // The URL is empty when the client's id already names the chosen file.
        r.put("url", best == null || str(best, "file").equals(str(q, "id")) ? "" : baseUrl() + FILES + str(best, "file"));
        if (num(q, "type") == 1) {
            Map<String, Object> list = new HashMap<String, Object>();
            list.put("1", baseUrl() + FILES + str(wallpapers, "eraser"));
            r.put("list", list);
        }
    }

    private void dataExchange(Map<String, Object> q, Map<String, Object> r) {
        Map<String, Object> params = map(q.get("params"));
        // The counters add up over all clients and are sent back as strings.
        eraserOrderCount += num(params, "order.count");
        eraserSaveFee += num(params, "save.fee");
        Map<String, Object> totals = new HashMap<String, Object>();
        totals.put("order.count", String.valueOf(eraserOrderCount));
        totals.put("save.fee", String.valueOf(eraserSaveFee));
        r.put("params", totals);
    }

    /******************************* discovery *******************************/

    private void discovery(Map<String, Object> q, Map<String, Object> r) throws IOException {
        Map<String, Object> discovery = data("discovery.json");
        List<Object> items = new ArrayList<Object>();
        for (Object c : list(discovery.get("contents"))) {
            Map<String, Object> item = new LinkedHashMap<String, Object>(map(c));
            // A tagid of 0 lists all contents.
            if (num(q, "tagid") != 0 && !map(item.get("tagList")).containsKey(str(q, "tagid"))) continue;
            for (String key : new String[] { "picUrl", "targetUrl" })
                if (str(item, key).matches("[A-Za-z0-9._-]+")) item.put(key, baseUrl() + FILES + str(item, key));
            int id = (int) num(item, "id");
            Set<String> fans = hot.containsKey(id) ? hot.get(id) : new HashSet<String>();
            item.put("hotCount", fans.size());
            item.put("hasHot", fans.contains(str(q, "uid")) ? 1 : 0);
            item.put("commentCount", comments.containsKey(id) ? comments.get(id).size() : 0);
            items.add(item);
        }
        r.put("contents", page(items, q));
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action.points", str(discovery, "actionPoints"));
        r.put("params", params);
    }

    private static List<Object> page(List<?> items, Map<String, Object> q) {
        // requestPage counts from 0, and the page size is at least 1. Page 2 of size 10 gives
        // items 20 to 29, and a page past the end gives an empty list.
        int size = (int) Math.max(1, num(q, "capacityPage"));
        int from = (int) Math.min(items.size(), num(q, "requestPage") * size);
        return new ArrayList<Object>(items.subList(from, Math.min(items.size(), from + size)));
    }

    private boolean contentExists(int id) throws IOException {
        for (Object c : list(data("discovery.json").get("contents"))) if (num(map(c), "id") == id) return true;
        return false;
    }

    private void getComments(Map<String, Object> q, Map<String, Object> r) {
        int id = (int) num(q, "discoveryId");
        r.put("comments", page(comments.containsKey(id) ? comments.get(id) : new ArrayList<Object>(), q));
    }

    private void uploadComment(Map<String, Object> q, Map<String, Object> r) throws IOException {
        int id = (int) num(q, "discoveryId");
        if (!contentExists(id) || str(q, "content").trim().length() == 0) {
            fail(r, 9998, "评论无效");
            return;
        }
        // A comment keeps every request field except discoveryId and method.
        Map<String, Object> comment = new LinkedHashMap<String, Object>(q);
        comment.remove("discoveryId");
        comment.remove("method");
        Map<String, Object> from = usersByUid.get(str(q, "fromUid"));
        // An unknown sender gets a null fromIconUrl.
        comment.put("fromIconUrl", from == null ? null : map(from.get("attributes")).get("user.icon"));
        if (!comments.containsKey(id)) comments.put(id, new ArrayList<Map<String, Object>>());
        comments.get(id).add(comment);
    }

    private void payAttention(Map<String, Object> q, Map<String, Object> r) throws IOException {
        int id = (int) num(q, "articleid");
        if (!contentExists(id)) {
            fail(r, 9998, "内容不存在");
            return;
        }
        if (!hot.containsKey(id)) hot.put(id, new HashSet<String>());
        // Type above 0 likes and anything else unlikes; a set, so repeated likes count once.
        if (num(q, "type") > 0) hot.get(id).add(str(q, "uid"));
        else hot.get(id).remove(str(q, "uid"));
    }
}
