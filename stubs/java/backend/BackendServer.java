// Stand-in for the shop's backend (the real server behind http://<host>/index.php/... can't be had).
// A small JDK HttpServer that keeps shops, branches, staff, goods, coupons, members, bills, uploaded
// files and feedback in memory, starts from a seed file, and answers every call the app makes,
// each answer computed from that state and the request.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JSONArray shops;    // {shop_id, pwd, branches[{shop_id2, shop_name, ..., goods[]}], staff[], coupons[]}
    private final JSONArray members;  // {phonenum, nickname, coupons[{coupon_u_id, coupon_id, used}]}
    private final List<JSONObject> bills = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private int fileCount;

    private BackendServer(int port, String seedPath) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        shops = seed.getJSONArray("shops");
        members = seed.getJSONArray("members");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server on port (0 = any free port) with the state read from the seed file. */
    public static BackendServer start(int port, String seedPath) throws Exception {
        return new BackendServer(port, seedPath);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Feedback received through Shops/Advice/AddAdvice (each: the form fields sent). */
    public synchronized List<JSONObject> getFeedback() {
        return new ArrayList<>(feedback);
    }

    /** Bills recorded through Shops/Pay/Pay, oldest first. */
    public synchronized List<JSONObject> getBills() {
        return new ArrayList<>(bills);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port, "stubs/seed.json");
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.getPort());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path.substring(7));
                }
                if (file == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    String type = URLConnection.guessContentTypeFromName(path);
                    send(ex, 200, type == null ? "application/octet-stream" : type, file);
                }
                return;
            }
            JSONObject answer = null;
            if (path.startsWith("/index.php/")) {
                synchronized (this) {
                    answer = dispatch(path.substring(11), ex, body);
                }
            }
            if (answer == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private JSONObject dispatch(String action, HttpExchange ex, byte[] body) throws Exception {
        if (action.equals("Shops/Pay/Pay")) return pay(new JSONObject(new String(body, StandardCharsets.UTF_8)));
        if (action.equals("Files/FileUpLoad/FileUpLoad")) return upload(ex, body);
        Map<String, String> p = form(new String(body, StandardCharsets.UTF_8));
        JSONObject shop = find(shops, "shop_id", p.get("shop_id"));
        switch (action) {
            case "Shops/Shops/Register": return register(p, shop);
            case "Shops/Shops/Login": return shopLogin(p, shop);
            case "Shops/Staff/Login": return staffLogin(p, shop);
            case "Users/Users/ShowUser": return showUser(p);
            case "Shops/Advice/AddAdvice":
                feedback.add(new JSONObject(p));
                return code(100);
            case "Shops/Coupons/RemoveCoupon": return removeCoupon(p);
        }
        if (shop == null) return code(101);
        switch (action) {
            case "Shops/Shops/AddShop": return addShop(p, shop);
            case "Shops/Shops/ShowShops": return showShops(p, shop);
            case "Shops/Shops/UpdateShop": return updateShop(p, shop);
            case "Shops/Staff/ShowStaff": return showStaff(p, shop);
            case "Shops/Staff/AddStaff": return addStaff(p, shop);
            case "Shops/Staff/UpdateStaff": return updateStaff(p, shop);
            case "Shops/Staff/RemoveStaff": return removeStaff(p, shop);
            case "Shops/Comds/ShowComds":
            case "Shops/Comds/InsertComd":
            case "Shops/Comds/UpdateComd":
            case "Shops/Comds/DeleteComd": return comds(action.substring(12), p, shop);
            case "Users/UserCps/GetCps": return getCps(p, shop);
            case "Shops/Coupons/AddCoupon": return addCoupon(p, shop);
            case "Shops/TJ/ShopM": return stats(shop, p.get("shop_id2"), null, p.get("mode"), false);
            case "Shops/TJ/StaffM": return stats(shop, null, p.get("staff_id"), p.get("mode"), true);
        }
        return null;
    }

    // ---------------------------------------------------------------- accounts and branches

    private JSONObject register(Map<String, String> p, JSONObject shop) throws Exception {
        if (shop != null) return code(101);
        if (empty(p.get("shop_id")) || empty(p.get("pwd"))) return code(104);
        JSONObject branch = new JSONObject().put("shop_id2", "1").put("shop_name", val(p.get("shop_name")))
                .put("pay_id", "none").put("pay_name", "none");
        JSONObject boss = new JSONObject().put("staff_id", nextId(allStaff(), "staff_id", "1000"))
                .put("stf_name", "老板").put("pwd", p.get("pwd")).put("level", 0).put("shop_id2", "1");
        shops.put(new JSONObject().put("shop_id", p.get("shop_id")).put("pwd", p.get("pwd"))
                .put("branches", new JSONArray().put(branch)).put("staff", new JSONArray().put(boss))
                .put("coupons", new JSONArray()));
        return code(100);
    }

    private JSONObject shopLogin(Map<String, String> p, JSONObject shop) throws Exception {
        if (shop == null) return code(102);
        if (!shop.getString("pwd").equals(p.get("pwd"))) return code(103);
        JSONObject boss = null;
        for (JSONObject s : list(shop, "staff")) if (s.getInt("level") == 0) boss = s;
        JSONObject branch = boss != null ? branch(shop, boss.getString("shop_id2")) : list(shop, "branches").get(0);
        JSONObject shopOut = pick(branch, "shop_id2", "shop_name", "logo", "ads", "address")
                .put("shop_id", shop.getString("shop_id"))
                .put("y", money(sum(shop, branch.getString("shop_id2"), null)));
        JSONObject account = new JSONObject().put("staff_id", boss == null ? JSONObject.NULL : boss.getString("staff_id"))
                .put("y", money(sum(shop, null, null)));
        return code(100).put("data", new JSONObject().put("shop", shopOut).put("account", account));
    }

    private JSONObject staffLogin(Map<String, String> p, JSONObject shop) throws Exception {
        JSONObject staff = shop == null ? null : find(shop.getJSONArray("staff"), "staff_id", p.get("staff_id"));
        if (staff == null) return code(102);
        if (!staff.getString("pwd").equals(p.get("pwd"))) return code(103);
        JSONObject staffOut = pick(staff, "level", "staff_id", "shop_id2", "stf_name", "pwd")
                .put("shop_id", shop.getString("shop_id"))
                .put("y", money(sum(shop, null, staff.getString("staff_id"))));
        JSONObject shopOut = pick(branch(shop, staff.getString("shop_id2")), "shop_id2", "shop_name", "logo", "address");
        return code(100).put("data", new JSONObject().put("staff", staffOut).put("shop", shopOut));
    }

    private JSONObject addShop(Map<String, String> p, JSONObject shop) throws Exception {
        String id = nextId(list(shop, "branches"), "shop_id2", "1");
        shop.getJSONArray("branches").put(new JSONObject().put("shop_id2", id).put("shop_name", val(p.get("shop_name")))
                .put("address", val(p.get("address"))).put("tel", val(p.get("tel")))
                .put("pay_id", "none").put("pay_name", "none"));
        return code(100).put("data", new JSONObject().put("shop_id2", id));
    }

    private JSONObject showShops(Map<String, String> p, JSONObject shop) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject b : list(shop, "branches")) {
            if (p.get("shop_id2") == null || p.get("shop_id2").equals(b.getString("shop_id2"))) {
                data.put(pick(b, "shop_id2", "shop_name", "address", "tel", "logo", "ads", "pay_id", "pay_name"));
            }
        }
        return code(100).put("data", data);
    }

    private JSONObject updateShop(Map<String, String> p, JSONObject shop) throws Exception {
        JSONObject b = branch(shop, p.get("shop_id2"));
        if (b == null) return code(101);
        for (String k : new String[]{"shop_name", "logo", "ads", "pay_id", "pay_name", "address", "tel"}) {
            if (p.containsKey(k)) b.put(k, p.get(k));
        }
        return code(100);
    }

    // ---------------------------------------------------------------- staff

    private JSONObject showStaff(Map<String, String> p, JSONObject shop) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject b : list(shop, "branches")) {
            String id2 = b.getString("shop_id2");
            if (p.get("shop_id2") != null && !p.get("shop_id2").equals(id2)) continue;
            for (JSONObject s : list(shop, "staff")) {
                if (s.getInt("level") == 0 || !id2.equals(s.getString("shop_id2"))) continue;
                data.put(pick(s, "stf_name", "staff_id", "pwd", "level").put("shop_id2", id2).put("shop_name", b.get("shop_name")));
            }
        }
        return code(100).put("data", data);
    }

    private JSONObject addStaff(Map<String, String> p, JSONObject shop) throws Exception {
        if (branch(shop, p.get("shop_id2")) == null || empty(p.get("pwd"))) return code(101);
        String id = nextId(list(shop, "staff"), "staff_id", "1000");
        shop.getJSONArray("staff").put(new JSONObject().put("staff_id", id).put("stf_name", val(p.get("stf_name")))
                .put("pwd", p.get("pwd")).put("level", Integer.parseInt(p.get("level"))).put("shop_id2", p.get("shop_id2")));
        return code(100).put("data", new JSONObject().put("staff_id", id));
    }

    private JSONObject updateStaff(Map<String, String> p, JSONObject shop) throws Exception {
        JSONObject s = find(shop.getJSONArray("staff"), "staff_id", p.get("staff_id"));
        if (s == null) return code(101);
        if (p.get("shop_id2") != null) {
            if (branch(shop, p.get("shop_id2")) == null) return code(101);
            s.put("shop_id2", p.get("shop_id2"));
        }
        if (p.get("level") != null) s.put("level", Integer.parseInt(p.get("level")));
        if (p.get("stf_name") != null) s.put("stf_name", p.get("stf_name"));
        if (p.get("pwd") != null) s.put("pwd", p.get("pwd"));
        return code(100);
    }

    private JSONObject removeStaff(Map<String, String> p, JSONObject shop) throws Exception {
        return code(remove(shop.getJSONArray("staff"), "staff_id", p.get("staff_id")) ? 100 : 101);
    }

    // ---------------------------------------------------------------- goods

    private JSONObject comds(String what, Map<String, String> p, JSONObject shop) throws Exception {
        JSONObject b = branch(shop, p.get("shop_id2"));
        if (b == null) return code(101);
        if (!b.has("goods")) b.put("goods", new JSONArray());
        JSONArray goods = b.getJSONArray("goods");
        switch (what) {
            case "ShowComds": {
                JSONArray data = new JSONArray();
                for (JSONObject g : list(b, "goods")) data.put(pick(g, "uuid", "comd", "price", "credit", "class", "bar_code"));
                return code(100).put("data", data);
            }
            case "DeleteComd":
                return code(remove(goods, "uuid", p.get("uuid")) ? 100 : 101);
            default: {
                JSONObject g;
                if (what.equals("InsertComd")) {
                    g = new JSONObject().put("uuid", UUID.randomUUID().toString());
                } else {
                    g = find(goods, "uuid", p.get("uuid"));
                    if (g == null) return code(101);
                }
                Object price, credit;
                try {
                    price = number(p.get("price"));
                    credit = number(p.get("credit"));
                } catch (NumberFormatException e) {
                    return code(101);
                }
                g.put("comd", val(p.get("comd"))).put("price", price).put("credit", credit).put("class", val(p.get("class")));
                if (p.containsKey("bar_code") || !g.has("bar_code")) g.put("bar_code", val(p.get("bar_code")));
                if (what.equals("InsertComd")) goods.put(g);
                return code(100).put("data", new JSONArray().put(new JSONObject().put("uuid", g.getString("uuid"))));
            }
        }
    }

    // ---------------------------------------------------------------- members and coupons

    private JSONObject showUser(Map<String, String> p) throws Exception {
        JSONObject m = find(members, "phonenum", p.get("phonenum"));
        if (m == null) return code(101);
        return code(100).put("data", pick(m, "phonenum", "nickname"));
    }

    private JSONObject getCps(Map<String, String> p, JSONObject shop) throws Exception {
        JSONArray data = new JSONArray();
        if ("3".equals(p.get("mode"))) {
            for (JSONObject c : list(shop, "coupons")) {
                data.put(pick(c, "coupon_id", "coupon_name", "credit", "maximum", "deadline", "coupon_type", "annotation"));
            }
        } else if ("2".equals(p.get("mode"))) {
            JSONObject m = find(members, "phonenum", p.get("phonenum"));
            if (m == null) return code(101);
            for (JSONObject u : list(m, "coupons")) {
                JSONObject c = find(shop.getJSONArray("coupons"), "coupon_id", u.getString("coupon_id"));
                if (c == null || u.optBoolean("used")) continue;
                data.put(pick(c, "coupon_id", "coupon_name", "coupon_type").put("coupon_u_id", u.getString("coupon_u_id")));
            }
        } else {
            return code(101);
        }
        return code(100).put("data", data);
    }

    private JSONObject addCoupon(Map<String, String> p, JSONObject shop) throws Exception {
        String type = p.get("coupon_type");
        Object typeId = "抵用券".equals(type) ? 1 : "兑换券".equals(type) ? 2 : numberOrText(type);
        List<JSONObject> all = new ArrayList<>();
        for (int i = 0; i < shops.length(); i++) all.addAll(list(shops.getJSONObject(i), "coupons"));
        String id = nextId(all, "coupon_id", "0000000000000000001");
        shop.getJSONArray("coupons").put(new JSONObject().put("coupon_id", id).put("coupon_name", val(p.get("coupon_name")))
                .put("credit", numberOrText(p.get("credit"))).put("maximum", numberOrText(p.get("maximum")))
                .put("deadline", val(p.get("deadline"))).put("coupon_type", typeId)
                .put("annotation", p.get("annotation") == null ? "" : p.get("annotation")));
        return code(100).put("data", new JSONObject().put("coupon_id", id));
    }

    private JSONObject removeCoupon(Map<String, String> p) throws Exception {
        for (int i = 0; i < shops.length(); i++) {
            if (remove(shops.getJSONObject(i).getJSONArray("coupons"), "coupon_id", p.get("coupon_id"))) return code(100);
        }
        return code(101);
    }

    // ---------------------------------------------------------------- bills and statistics

    private JSONObject pay(JSONObject in) throws Exception {
        JSONObject shop = find(shops, "shop_id", in.optString("shop_id", null));
        JSONObject b = shop == null ? null : branch(shop, in.optString("shop_id2", null));
        if (b == null) return new JSONObject().put("status", 0);
        JSONArray lines = new JSONArray();
        JSONArray comds = in.optJSONArray("comds");
        for (int i = 0; comds != null && i < comds.length(); i++) {
            JSONObject c = comds.getJSONObject(i);
            JSONObject g = b.has("goods") ? find(b.getJSONArray("goods"), "uuid", c.optString("uuid")) : null;
            lines.put(new JSONObject().put("uuid", c.optString("uuid"))
                    .put("comd", g == null ? c.optString("uuid") : g.getString("comd"))
                    .put("comd_number", Integer.parseInt(c.optString("comd_number", "0"))));
        }
        JSONArray used = new JSONArray();
        JSONArray cps = in.optJSONArray("cps");
        for (int i = 0; cps != null && i < cps.length(); i++) {
            JSONObject c = cps.getJSONObject(i);
            JSONObject coupon = find(shop.getJSONArray("coupons"), "coupon_id", c.optString("coupon_id"));
            JSONObject owned = null;
            for (int j = 0; j < members.length() && owned == null; j++) {
                owned = find(members.getJSONObject(j).optJSONArray("coupons"), "coupon_u_id", c.optString("coupon_u_id"));
            }
            if (coupon == null || owned == null || owned.optBoolean("used")
                    || !owned.getString("coupon_id").equals(coupon.getString("coupon_id"))) continue;
            owned.put("used", true);
            used.put(pick(coupon, "coupon_id", "coupon_name", "coupon_type")
                    .put("cp_num", Integer.parseInt(c.optString("cp_num", "1"))));
        }
        double amount = in.optDouble("amount", 0) + Double.parseDouble(in.optString("fix_price", "0"));
        bills.add(new JSONObject().put("shop_id", shop.getString("shop_id")).put("shop_id2", b.getString("shop_id2"))
                .put("staff_id", in.optString("staff_id")).put("user_id", in.optString("user_id"))
                .put("pay_mode", in.optString("pay_mode")).put("amount", amount).put("credit", in.optInt("credit"))
                .put("time", System.currentTimeMillis()).put("comds", lines).put("cps", used));
        return new JSONObject().put("status", 1);
    }

    /** Bills of a shop, optionally of one branch or one staff member, newest first. */
    private List<JSONObject> billsOf(JSONObject shop, String shopId2, String staffId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject bill : bills) {
            if (bill.getString("shop_id").equals(shop.getString("shop_id"))
                    && (shopId2 == null || shopId2.equals(bill.getString("shop_id2")))
                    && (staffId == null || staffId.equals(bill.getString("staff_id")))) {
                out.add(0, bill);
            }
        }
        return out;
    }

    private double sum(JSONObject shop, String shopId2, String staffId) throws Exception {
        double total = 0;
        for (JSONObject bill : billsOf(shop, shopId2, staffId)) total += bill.getDouble("amount");
        return total;
    }

    private JSONObject stats(JSONObject shop, String shopId2, String staffId, String mode, boolean byDay) throws Exception {
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM", Locale.ROOT);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        List<JSONObject> sel = billsOf(shop, shopId2, staffId);
        JSONArray data = new JSONArray();
        if ("bills".equals(mode)) {
            Map<String, Double> monthSum = new HashMap<>();
            for (JSONObject bill : sel) {
                String m = month.format(new Date(bill.getLong("time")));
                monthSum.put(m, monthSum.getOrDefault(m, 0d) + bill.getDouble("amount"));
            }
            for (JSONObject bill : sel) {
                Date t = new Date(bill.getLong("time"));
                data.put(new JSONObject().put("date_month", month.format(t)).put("sum_amount", money(monthSum.get(month.format(t))))
                        .put("paymode", bill.getString("pay_mode")).put("amount", money(bill.getDouble("amount")))
                        .put("bill_date", full.format(t)));
            }
        } else if ("comds".equals(mode) || "cps".equals(mode)) {
            boolean goods = "comds".equals(mode);
            String periodKey = byDay ? "bill_date" : "date_month";
            Map<String, JSONObject> rows = new LinkedHashMap<>();
            for (JSONObject bill : sel) {
                String period = (byDay ? day : month).format(new Date(bill.getLong("time")));
                for (JSONObject line : list(bill, goods ? "comds" : "cps")) {
                    String key = period + "\n" + line.getString(goods ? "uuid" : "coupon_id");
                    JSONObject row = rows.get(key);
                    if (row == null) {
                        row = goods ? new JSONObject().put("comd", line.get("comd")).put("comd_number", 0)
                                : pick(line, "coupon_name", "coupon_type").put("cp_num", 0);
                        rows.put(key, row.put(periodKey, period));
                    }
                    String n = goods ? "comd_number" : "cp_num";
                    row.put(n, row.getInt(n) + line.getInt(n));
                }
            }
            for (JSONObject row : rows.values()) data.put(row);
        } else {
            return code(101);
        }
        return code(100).put("data", data);
    }

    // ---------------------------------------------------------------- files

    private JSONObject upload(HttpExchange ex, byte[] body) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!bm.find()) return code(101);
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        String fileName = null, dir = "files";
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            if ("file".equals(name)) {
                file = content;
                fileName = attr(head, "filename");
            } else if ("dir".equals(name)) {
                dir = new String(content, StandardCharsets.UTF_8).replaceAll("[^A-Za-z0-9]", "");
            }
            pos = next;
        }
        if (file == null) return code(101);
        String ext = fileName != null && fileName.lastIndexOf('.') >= 0
                ? fileName.substring(fileName.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "") : "";
        String stored = dir + "_" + (++fileCount) + ext;
        files.put(stored, file);
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + getPort();
        return code(100).put("url_arr", new JSONArray().put("http://" + host + "/files/" + stored));
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private static JSONObject code(int code) throws Exception {
        return new JSONObject().put("code", code);
    }

    /** The objects of an array member (created empty when missing). */
    private static List<JSONObject> list(JSONObject o, String key) throws Exception {
        if (!o.has(key)) o.put(key, new JSONArray());
        JSONArray a = o.getJSONArray(key);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static JSONObject find(JSONArray a, String key, String value) throws Exception {
        for (int i = 0; a != null && value != null && i < a.length(); i++) {
            if (value.equals(String.valueOf(a.getJSONObject(i).opt(key)))) return a.getJSONObject(i);
        }
        return null;
    }

    private static boolean remove(JSONArray a, String key, String value) throws Exception {
        for (int i = 0; value != null && i < a.length(); i++) {
            if (value.equals(String.valueOf(a.getJSONObject(i).opt(key)))) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }

    private static JSONObject branch(JSONObject shop, String shopId2) throws Exception {
        return find(shop.getJSONArray("branches"), "shop_id2", shopId2);
    }

    private List<JSONObject> allStaff() throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (int i = 0; i < shops.length(); i++) all.addAll(list(shops.getJSONObject(i), "staff"));
        return all;
    }

    /** One more than the largest numeric id, as wide as that id; first when there is none. */
    private static String nextId(List<JSONObject> items, String key, String first) throws Exception {
        long max = -1;
        int width = first.length();
        for (JSONObject o : items) {
            try {
                long v = Long.parseLong(o.getString(key));
                if (v > max) {
                    max = v;
                    width = o.getString(key).length();
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return max < 0 ? first : String.format(Locale.ROOT, "%0" + width + "d", max + 1);
    }

    /** A copy of the given keys; a key never set comes back as JSON null. */
    private static JSONObject pick(JSONObject src, String... keys) throws Exception {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, src.opt(k) == null ? JSONObject.NULL : src.opt(k));
        return out;
    }

    private static Object val(String s) {
        return s == null ? JSONObject.NULL : s;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A form number as a JSON number (whole numbers without fraction); empty is 0. */
    private static Object number(String s) {
        if (empty(s)) return 0;
        double d = Double.parseDouble(s.trim());
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
    }

    private static Object numberOrText(String s) {
        try {
            return number(s);
        } catch (NumberFormatException e) {
            return s;
        }
    }

    private static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }
}
