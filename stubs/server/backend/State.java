package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory data of the backend stand-in, seeded from seed.json (classpath root, or stubs/server/seed.json as
 * a file). Every row is a fastjson JSONObject whose scalar values are text: ids "1", money "500.00", dates
 * "yyyy-MM-dd HH:mm:ss" (local time). Rows that repeat (paging filler, logs) are generated here from the few
 * template rows under "fill" in the seed. Callers lock on this object (the server does, per request).
 */
public class State {
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter NO = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /** Fields of UserDetail.UserMessage; every one is sent, "" when unknown. */
    static final String[] USER_FIELDS = {"qqId", "registrationId", "email", "face", "wx", "bankAddress", "gradeId",
            "authenStatus", "bankCardNumber", "trueName", "age", "deposit", "gradeName", "storeId", "weiXinId", "phone",
            "height", "bankName", "authenDate", "nickName", "sinaId", "qq", "userName", "sex", "gradeLevel",
            "idCardImage", "experience", "bankCardUserName", "activity", "idCard", "id", "isAuthen", "authenRemark",
            "userType", "account", "point"};

    final SecureRandom random = new SecureRandom();
    public final JSONObject config, wechat;
    public final List<JSONObject> cities, scenics, stores, bikeTypes, products, bikes, grades, adverts, activities,
            messages;
    public final List<JSONObject> users = new ArrayList<>(), orders = new ArrayList<>(),
            couponOrders = new ArrayList<>(), accountLogs = new ArrayList<>(), depositLogs = new ArrayList<>(),
            pointLogs = new ArrayList<>(), experienceLogs = new ArrayList<>(), advices = new ArrayList<>(),
            storeApplies = new ArrayList<>();
    /** access_token -> user id. */
    public final Map<String, String> tokens = new HashMap<>();
    /** phone -> {code, issued at millis}. */
    final Map<String, String[]> codes = new HashMap<>();
    private final Map<List<JSONObject>, Integer> lastIds = new IdentityHashMap<>();

    public static State load() throws IOException {
        byte[] b;
        try (InputStream in = State.class.getResourceAsStream("/seed.json")) {
            b = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/server/seed.json"));
        }
        return new State(JSON.parseObject(new String(b, StandardCharsets.UTF_8)));
    }

    State(JSONObject seed) {
        LocalDateTime now = LocalDateTime.now();
        config = seed.getJSONObject("config");
        wechat = seed.getJSONObject("wechat");
        cities = rows(seed, "cities");
        scenics = rows(seed, "scenics");
        stores = rows(seed, "stores");
        bikeTypes = rows(seed, "bikeTypes");
        products = rows(seed, "products");
        bikes = rows(seed, "bikes");
        grades = rows(seed, "grades");
        adverts = rows(seed, "adverts");
        activities = rows(seed, "activities");
        messages = rows(seed, "messages");
        JSONObject fill = seed.getJSONObject("fill");

        // 门店: more stores in one city, so its list has a second page
        JSONObject sf = fill.getJSONObject("stores");
        JSONObject city = find(cities, sf.getString("cityId"));
        int seedStores = stores.size();
        for (int k = 1; k <= sf.getIntValue("count"); k++) {
            JSONObject st = copy(stores.get(k % seedStores));
            st.put("id", nextId(stores));
            st.put("name", String.format(sf.getString("name"), k));
            st.put("address", String.format(sf.getString("address"), k));
            st.put("cityId", city.getString("id"));
            st.put("scenicId", "");
            st.put("longitude", dec(new BigDecimal(city.getString("longitude")).add(new BigDecimal(k).movePointLeft(2)), 3));
            st.put("latitude", dec(new BigDecimal(city.getString("latitude")).subtract(new BigDecimal(k * 5).movePointLeft(3)), 3));
            stores.add(st);
        }
        // 车型: variants of the seed products
        int seedProducts = products.size();
        for (int k = seedProducts; k < fill.getIntValue("products"); k++) {
            JSONObject p = copy(products.get(k % seedProducts));
            p.put("id", nextId(products));
            p.put("name", p.getString("name") + " " + (k / seedProducts + 1) + "代");
            p.put("url", p.getString("url") + "-" + (k / seedProducts + 1));
            products.add(p);
        }
        // 车辆: store 1 gets enough for a second page, every other store a few
        for (int i = 0; countBikes("1") < fill.getIntValue("bikesInStore1"); i++) {
            addBike("1", products.get(i % seedProducts).getString("id"));
        }
        for (JSONObject st : stores) {
            for (int i = 0; !st.getString("id").equals("1") && i < fill.getIntValue("bikesPerStore"); i++) {
                addBike(st.getString("id"), products.get((i + stores.indexOf(st)) % seedProducts).getString("id"));
            }
        }
        for (JSONObject b : bikes) {
            b.put("deviceNo", String.format("DD%05d", b.getIntValue("id")));
        }

        // 用户
        JSONObject u = newUser(seed.getJSONObject("user").getString("phone"), "");
        u.putAll(normalize(seed.getJSONObject("user")));
        users.add(u);
        String uid = u.getString("id");
        for (JSONObject m : messages) {
            m.put("userId", uid);
            m.put("createdDate", ago(now, m.getIntValue("ago")));
            m.remove("ago");
        }
        for (JSONObject a : activities) {
            a.put("createdDate", ago(now, a.getIntValue("ago")));
            a.remove("ago");
        }
        fillLog(accountLogs, fill.getJSONObject("accountLog"), uid, now, true);
        fillLog(depositLogs, fill.getJSONObject("depositLog"), uid, now, true);
        fillLog(pointLogs, fill.getJSONObject("pointLog"), uid, now, false);
        fillLog(experienceLogs, fill.getJSONObject("experienceLog"), uid, now, false);
        u.put("experience", String.valueOf(experienceLogs.stream().mapToInt(r -> r.getIntValue("experience")).sum()));
        u.put("point", String.valueOf(pointLogs.stream().mapToInt(r -> r.getIntValue("point")).sum()));

        // 订单: one in each status, then older finished ones for a second page
        for (JSONObject o : seed.getJSONArray("orders").toJavaList(JSONObject.class)) {
            LocalDateTime created = now.minusMinutes(o.getIntValue("createdAgo"));
            JSONObject order = newOrder(o.getString("id"), uid, o.getString("bikeId"), created,
                    o.getBooleanValue("isInsurance"), o.containsKey("planReturnIn")
                            ? now.plusMinutes(o.getIntValue("planReturnIn")).format(FMT) : "");
            order.put("status", o.getString("status"));
            order.put("remark", o.getString("remark"));
            order.put("startTime", o.containsKey("startAgo") ? ago(now, o.getIntValue("startAgo")) : "");
            order.put("endTime", o.containsKey("endAgo") ? ago(now, o.getIntValue("endAgo")) : "");
            order.put("amount", amountOf(order));
            orders.add(order);
        }
        for (int k = 0; k < fill.getIntValue("doneOrders"); k++) {
            LocalDateTime created = now.minusDays(3 + k).minusMinutes(37L * k);
            JSONObject order = newOrder(nextId(orders), uid, bikes.get(k % 4).getString("id"), created, k % 3 == 0, "");
            order.put("status", "4");
            order.put("startTime", created.plusMinutes(5).format(FMT));
            order.put("endTime", created.plusMinutes(5 + 20 + (k * 13) % 90).format(FMT));
            order.put("amount", amountOf(order));
            orders.add(order);
        }
    }

    // ---- lookups ----

    public JSONObject user(String phone) {
        return users.stream().filter(u -> u.getString("phone").equals(phone)).findFirst().orElse(null);
    }

    public JSONObject userById(String id) {
        return find(users, id);
    }

    public JSONObject order(String id) {
        return find(orders, id);
    }

    public JSONObject couponOrder(String id) {
        return find(couponOrders, id);
    }

    public JSONObject bike(String id) {
        return find(bikes, id);
    }

    static JSONObject find(List<JSONObject> list, String id) {
        return list.stream().filter(r -> r.getString("id").equals(id)).findFirst().orElse(null);
    }

    // ---- SMS codes and users ----

    /** Makes a new 6-digit code for the phone and prints it (the SMS gateway is not rebuilt). */
    String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        System.out.println("[SMS] " + phone + " 验证码: " + code);
        return code;
    }

    public String lastCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    /** True if the code is the phone's last one and under 10 minutes old; a code is used once. */
    boolean checkCode(String phone, String code) {
        String[] c = codes.get(phone);
        if (c == null || !c[0].equals(code)
                || System.currentTimeMillis() - Long.parseLong(c[1]) > Duration.ofMinutes(10).toMillis()) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    JSONObject newUser(String phone, String password) {
        JSONObject u = new JSONObject(true);
        for (String f : USER_FIELDS) {
            u.put(f, "");
        }
        u.put("id", nextId(users));
        u.put("phone", phone);
        u.put("userName", phone);
        u.put("nickName", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        u.put("password", password);
        u.put("payPassword", "");
        u.put("account", "0.00");
        u.put("deposit", "0.00");
        u.put("experience", "0");
        u.put("point", "0");
        u.put("userType", "0");
        u.put("isAuthen", "false");
        return u;
    }

    /** The user as UserDetail.result: every UserMessage field, grade taken from the experience. */
    JSONObject userView(JSONObject u) {
        JSONObject grade = grades.get(0);
        for (JSONObject g : grades) {
            if (u.getIntValue("experience") >= g.getIntValue("needExperience")) {
                grade = g;
            }
        }
        JSONObject r = new JSONObject(true);
        for (String f : USER_FIELDS) {
            r.put(f, u.getString(f));
        }
        r.put("gradeId", grade.getString("id"));
        r.put("gradeName", grade.getString("gradeName"));
        r.put("gradeLevel", grade.getString("level"));
        return r;
    }

    // ---- places and bikes ----

    int countBikes(String storeId) {
        return (int) bikes.stream().filter(b -> b.getString("storeId").equals(storeId)).count();
    }

    void addBike(String storeId, String productId) {
        JSONObject b = new JSONObject(true);
        b.put("id", nextId(bikes));
        b.put("productId", productId);
        b.put("storeId", storeId);
        b.put("status", "0");
        bikes.add(b);
    }

    /** A store as the list rows read it; number = its rentable bikes. */
    JSONObject storeView(JSONObject st) {
        JSONObject r = copy(st);
        r.put("number", String.valueOf(bikes.stream()
                .filter(b -> b.getString("storeId").equals(st.getString("id")) && b.getString("status").equals("0"))
                .count()));
        return r;
    }

    /** A bike joined with its product: the fields of GetBike, the store's bike rows and the product rows. */
    JSONObject bikeView(JSONObject b) {
        JSONObject p = find(products, b.getString("productId"));
        JSONObject type = find(bikeTypes, p.getString("typeId"));
        JSONObject r = copy(p);
        r.putAll(b);
        r.put("typeName", type == null ? "" : type.getString("typeName"));
        r.put("isRent", String.valueOf(b.getString("status").equals("0")));
        r.put("isBuy", "false");
        r.put("isHome", "false");
        r.put("url", "");
        return r;
    }

    // ---- orders ----

    JSONObject newOrder(String id, String userId, String bikeId, LocalDateTime created, boolean insurance,
                        String planReturnDate) {
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("orderNo", created.format(NO) + String.format("%04d", Integer.parseInt(id)));
        o.put("userId", userId);
        o.put("bikeId", bikeId);
        o.put("status", "0");
        o.put("createdDate", created.format(FMT));
        o.put("startTime", "");
        o.put("endTime", "");
        o.put("planReturnDate", planReturnDate);
        o.put("isInsurance", String.valueOf(insurance));
        o.put("insurance", insurance ? dec(new BigDecimal(config.getString("insurance")), 2) : "0.00");
        o.put("amount", "0.00");
        o.put("remark", "");
        return o;
    }

    /**
     * Rent for the order plus its insurance: every started 15 minutes costs a quarter of the hourly rentPrice,
     * 0 whole minutes cost nothing (as the app computes it). Riding orders are billed up to now; orders that
     * never started cost 0.00.
     */
    String amountOf(JSONObject o) {
        if (o.getString("startTime").isEmpty()) {
            return "0.00";
        }
        LocalDateTime start = LocalDateTime.parse(o.getString("startTime"), FMT);
        LocalDateTime end = o.getString("endTime").isEmpty() ? LocalDateTime.now()
                : LocalDateTime.parse(o.getString("endTime"), FMT);
        long minutes = Duration.between(start, end).toMinutes();
        BigDecimal rentPrice = new BigDecimal(bikeView(bike(o.getString("bikeId"))).getString("rentPrice"));
        BigDecimal rent = minutes <= 0 ? BigDecimal.ZERO
                : rentPrice.multiply(BigDecimal.valueOf(minutes / 15 + 1)).divide(BigDecimal.valueOf(4));
        return dec(rent.add(new BigDecimal(o.getString("insurance"))), 2);
    }

    /** The order with every field the order list and the three order screens read. */
    JSONObject orderView(JSONObject o) {
        JSONObject b = bikeView(bike(o.getString("bikeId")));
        JSONObject st = find(stores, b.getString("storeId"));
        JSONObject r = copy(o);
        r.put("orderId", o.getString("id"));
        r.put("productId", b.getString("productId"));
        r.put("productName", b.getString("name"));
        for (String f : new String[]{"typeName", "deviceNo", "imageUrl", "battery", "frontfork", "mileage", "size",
                "color", "rentPrice", "deposit", "storeId"}) {
            r.put(f, b.getString(f));
        }
        r.put("images", st.getJSONArray("images"));
        r.put("storeName", st.getString("name"));
        r.put("address", st.getString("address"));
        r.put("storeAddress", st.getString("address"));
        r.put("contactPhone", st.getString("contactPhone"));
        r.put("longitude", st.getString("longitude"));
        r.put("latitude", st.getString("latitude"));
        if (o.getString("status").equals("1")) {
            r.put("amount", amountOf(o));
        }
        return r;
    }

    /** The store hands the bike over: a pending order (0) starts riding (1). */
    public synchronized boolean handOver(String orderId) {
        JSONObject o = order(orderId);
        if (o == null || !o.getString("status").equals("0")) {
            return false;
        }
        o.put("status", "1");
        o.put("startTime", LocalDateTime.now().format(FMT));
        return true;
    }

    /** The bike comes back: a riding order (1) ends, is billed and waits for payment (2). */
    public synchronized boolean giveBack(String orderId) {
        JSONObject o = order(orderId);
        if (o == null || !o.getString("status").equals("1")) {
            return false;
        }
        o.put("status", "2");
        o.put("endTime", LocalDateTime.now().format(FMT));
        o.put("amount", amountOf(o));
        bike(o.getString("bikeId")).put("status", "0");
        return true;
    }

    /**
     * What the payment notification does for a recharge (kind "account") or deposit (kind "deposit") order:
     * marks it paid (status "1"), raises the balance or deposit and writes the log row.
     */
    public synchronized boolean couponPaid(String orderId) {
        JSONObject c = couponOrder(orderId);
        if (c == null || !c.getString("status").equals("0")) {
            return false;
        }
        c.put("status", "1");
        JSONObject u = userById(c.getString("userId"));
        String kind = c.getString("kind");
        u.put(kind, dec(new BigDecimal(u.getString(kind)).add(new BigDecimal(c.getString("amount"))), 2));
        addLog(kind.equals("account") ? accountLogs : depositLogs, u.getString("id"), "4", c.getString("amount"),
                c.getString("orderNo"), c.getString("remark"));
        return true;
    }

    // ---- logs ----

    /** A new log row, newest first; orderNo null = a new number. */
    void addLog(List<JSONObject> log, String userId, String type, String amount, String orderNo, String description) {
        JSONObject r = new JSONObject(true);
        r.put("id", nextId(log));
        r.put("userId", userId);
        r.put("type", type);
        r.put("amount", amount);
        r.put("orderNo", orderNo != null ? orderNo : orderNo(r.getString("id")));
        r.put("description", description);
        r.put("createdDate", LocalDateTime.now().format(FMT));
        log.add(0, r);
    }

    /** count rows from the templates, newest first, spread from now back over several weeks. */
    void fillLog(List<JSONObject> log, JSONObject spec, String userId, LocalDateTime now, boolean withOrderNo) {
        List<JSONObject> tpl = spec.getJSONArray("rows").toJavaList(JSONObject.class);
        for (int i = 0; i < spec.getIntValue("count"); i++) {
            JSONObject r = copy(tpl.get(i % tpl.size()));
            LocalDateTime t = now.minusMinutes(90L * i * i);
            r.put("id", String.valueOf(i + 1));
            r.put("userId", userId);
            if (withOrderNo) {
                r.put("orderNo", t.format(NO) + String.format("%04d", i + 1));
            }
            r.put("createdDate", t.format(FMT));
            log.add(r);
        }
    }

    // ---- helpers ----

    /** A new order number: the time and the row id, e.g. 201706011830000012. */
    static String orderNo(String id) {
        return LocalDateTime.now().format(NO) + String.format("%04d", Integer.parseInt(id));
    }

    static String ago(LocalDateTime now, int minutes) {
        return now.minusMinutes(minutes).format(FMT);
    }

    static String dec(BigDecimal v, int scale) {
        return v.setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** A new id for the list, never one used before (also after deletions). */
    String nextId(List<JSONObject> list) {
        int id = Math.max(lastIds.getOrDefault(list, 0), list.stream().mapToInt(r -> r.getIntValue("id")).max().orElse(0)) + 1;
        lastIds.put(list, id);
        return String.valueOf(id);
    }

    static JSONObject copy(JSONObject o) {
        JSONObject r = new JSONObject(true);
        r.putAll(o);
        return r;
    }

    /** Numbers become text so ids and money compare as strings; booleans and arrays stay. */
    static JSONObject normalize(JSONObject o) {
        JSONObject r = new JSONObject(true);
        for (Map.Entry<String, Object> e : o.entrySet()) {
            r.put(e.getKey(), e.getValue() instanceof Number ? e.getValue().toString() : e.getValue());
        }
        return r;
    }

    static List<JSONObject> rows(JSONObject seed, String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = seed.getJSONArray(key);
        for (int i = 0; i < a.size(); i++) {
            list.add(normalize(a.getJSONObject(i)));
        }
        return list;
    }
}
