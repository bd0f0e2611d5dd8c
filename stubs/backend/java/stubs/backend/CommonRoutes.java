// Stand-in for the app's backend: the common API (banners, icons, notices, config, favourites, coupons, consult orders).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubs.backend.BackendServer.ApiException;
import stubs.backend.BackendServer.Req;

import static stubs.backend.BackendServer.INVALID;

/**
 * Endpoints of CommonApi (api/user/info is AccountRoutes'), plus the user-centre favourite lists, and the
 * helpers the *Routes classes share: paging, the optional signed-in user, favourites.
 */
final class CommonRoutes {

    /** Rows a page when the app sends {@code page} without {@code per_page}. */
    static final int PAGE_SIZE = 15;

    /** item_type of api/user/favorite → the table its item_id points into. */
    private static final Map<String, String> FAVORITE_TABLES = new HashMap<>();

    static {
        FAVORITE_TABLES.put("college", "colleges");
        FAVORITE_TABLES.put("specialty", "specialties");
        FAVORITE_TABLES.put("live", "lives");
        FAVORITE_TABLES.put("course", "courses");
        FAVORITE_TABLES.put("topic", "topics");
        FAVORITE_TABLES.put("news", "news");
        FAVORITE_TABLES.put("specialty_news", "specialty_news");
    }

    private CommonRoutes() {
    }

    static void register(BackendServer s) {
        s.route("GET api/icons", r -> rows(s, "icons"));

        s.route("GET api/banner", r -> {
            String tab = r.need("type", "缺少轮播位置");
            JsonArray out = new JsonArray();
            for (JsonObject b : rows(s, "banners")) if (tab.equals(str(b, "tab"))) out.add(copy(b, "tab"));
            return out;
        });

        s.route("GET api/get-config", r -> {
            JsonObject c = s.findBy("configs", "name", r.need("name", "缺少配置名"));
            if (c == null) throw new ApiException(INVALID, "配置项不存在");
            return copy(c, "id");
        });

        s.route("GET api/officials", r -> {
            String tab = r.param("tab");
            List<JsonObject> list = rows(s, "officials").stream()
                    .filter(o -> blank(tab) || tab.equals(str(o, "tab")))
                    .sorted(Comparator.comparing((JsonObject o) -> str(o, "created_at")).reversed())
                    .collect(Collectors.toList());
            return page(list, r, PAGE_SIZE);
        });

        s.route("GET api/officials/{id}", r -> {
            JsonObject o = s.findBy("officials", "id", r.pathVar("id"));
            if (o == null) throw new ApiException(INVALID, "公告不存在");
            bump(o, "view_count", 1);
            return o;
        });

        s.route("POST api/user/favorite", r -> {
            JsonObject u = r.user();
            String type = r.need("item_type", "缺少收藏类型");
            String id = r.need("item_id", "缺少收藏对象");
            JsonObject item = favoriteItem(s, type, id);
            if (findFavorite(s, u, type, id) == null) {
                JsonObject f = new JsonObject();
                f.addProperty("id", s.nextId("favorites"));
                f.addProperty("user_id", userId(u));
                f.addProperty("item_type", type);
                f.addProperty("item_id", id);
                f.addProperty("created_at", now());
                s.table("favorites").add(f);
                if (item != null) bump(item, "favorite_count", 1);
            }
            return null;
        });

        s.route("POST api/user/favorite/delete", r -> {
            JsonObject u = r.user();
            String type = r.need("item_type", "缺少收藏类型");
            String id = r.need("item_id", "缺少收藏对象");
            JsonObject f = findFavorite(s, u, type, id);
            if (f != null) {
                s.table("favorites").remove(f);
                JsonObject item = favoriteItem(s, type, id);
                if (item != null && num(item, "favorite_count") > 0) bump(item, "favorite_count", -1);
            }
            return null;
        });

        s.route("GET api/user/favorite", r -> {
            JsonObject u = r.user();
            String type = r.need("item_type", "缺少收藏类型");
            String table = FAVORITE_TABLES.get(type);
            if (table == null) throw new ApiException(INVALID, "不支持的收藏类型");
            List<JsonObject> list = new ArrayList<>();
            List<JsonObject> favs = rows(s, "favorites");
            for (int i = favs.size() - 1; i >= 0; i--) {
                JsonObject f = favs.get(i);
                if (num(f, "user_id") != userId(u) || !type.equals(str(f, "item_type"))) continue;
                JsonObject item = s.data.has(table) ? s.findBy(table, "id", str(f, "item_id")) : null;
                if (item == null) continue;
                if ("college".equals(type)) {
                    list.add(GaoKaoRoutes.collegeView(s, u, item));
                } else if ("course".equals(type)) {
                    list.add(TrainRoutes.courseView(s, u, item));
                } else if ("topic".equals(type)) {
                    list.add(CommunityRoutes.topicView(s, u, item));
                } else {
                    JsonObject v = copy(item, GaoKaoRoutes.PRIVATE_FIELDS);
                    v.addProperty("is_favorite", 1);
                    list.add(v);
                }
            }
            return page(list, r, PAGE_SIZE);
        });

        s.route("GET api/user/coupon", r -> {
            JsonObject u = r.user();
            String filter = r.param("filter") == null ? "" : r.param("filter");
            boolean platform = filter.startsWith("plateform");
            boolean usedOrExpired = filter.endsWith("_used");
            String merchantId = r.param("merchant_id");
            String courseId = r.param("course_id");
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject uc : rows(s, "user_coupons")) {
                if (num(uc, "user_id") != userId(u)) continue;
                JsonObject c = s.findBy("coupons", "id", str(uc, "coupon_id"));
                if (c == null) continue;
                boolean gone = num(uc, "used") == 1 || str(c, "end_time").compareTo(today) < 0;
                if (gone != usedOrExpired) continue;
                if (!filter.isEmpty() && (num(c, "merchant_id") == 0) != platform) continue;
                if (!blank(merchantId) && !platform && !merchantId.equals(str(c, "merchant_id"))) continue;
                if (!blank(courseId) && num(c, "course_id") != 0 && !courseId.equals(str(c, "course_id"))) continue;
                JsonObject v = c.deepCopy();
                v.add("id", uc.get("id"));
                v.add("coupon_id", c.get("id"));
                v.addProperty("got", "1");
                list.add(v);
            }
            return page(list, r, PAGE_SIZE);
        });

        s.route("POST api/user/specialist-consult-app", r -> consultOrder(s, r));
    }

    /** Creates a consult order: the specialist's price, less the points used. */
    private static JsonObject consultOrder(BackendServer s, Req r) {
        JsonObject u = r.user();
        JsonObject sp = s.findBy("specialists", "id", r.need("specialist_id", "缺少专家"));
        if (sp == null) throw new ApiException(INVALID, "专家不存在");
        JsonObject o = new JsonObject();
        o.addProperty("specialist_id", num(sp, "id"));
        return placeOrder(s, r, u, "specialist_orders", "SC", o, new BigDecimal(str(sp, "price")),
                new ArrayList<>(), "专家咨询-" + str(sp, "name"), () -> { });
    }

    /**
     * Places an order in {@code table}: {@code o} holds what is bought (e.g. specialist_id) and gets the
     * order fields. Points (use_score × score_exchange_rate) and the user coupons {@code userCoupons} (rows
     * of user_coupons, already checked by the caller) are taken off {@code price}. When they cover all of
     * it the order is paid at once (points deducted, coupons used, {@code paid} run) and PayData carries
     * {@code action}. Otherwise the order stays unpaid and PayData holds the Alipay order string and the
     * WeChat Pay request for the app's pay SDKs; no payment ever completes here.
     */
    static JsonObject placeOrder(BackendServer s, Req r, JsonObject u, String table, String tradePrefix, JsonObject o,
                                 BigDecimal price, List<JsonObject> userCoupons, String subject, Runnable paid) {
        String method = r.need("pay_method", "请选择支付方式");
        if (!"wechat".equals(method) && !"ali".equals(method)) throw new ApiException(INVALID, "不支持的支付方式");
        int useScore = intParam(r, "use_score", 0);
        if (useScore < 0 || useScore > num(u, "score")) throw new ApiException(INVALID, "积分不足");
        JsonObject rate = s.findBy("configs", "name", "score_exchange_rate");
        BigDecimal off = new BigDecimal(useScore).multiply(new BigDecimal(rate == null ? "0" : str(rate, "value")));
        for (JsonObject uc : userCoupons) {
            JsonObject c = s.findBy("coupons", "id", str(uc, "coupon_id"));
            if (c != null) off = off.add(new BigDecimal(str(c, "price")));
        }
        BigDecimal pay = price.subtract(off).max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);

        String tradeNo = tradePrefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + s.random.nextInt(9000));
        o.addProperty("id", s.nextId(table));
        o.addProperty("user_id", userId(u));
        o.addProperty("out_trade_no", tradeNo);
        o.addProperty("amount", price.setScale(2, RoundingMode.HALF_UP).toPlainString());
        o.addProperty("pay_amount", pay.toPlainString());
        o.addProperty("use_score", useScore);
        o.addProperty("pay_method", method);
        o.addProperty("status", 0);
        o.addProperty("created_at", now());
        s.table(table).add(o);

        JsonObject data = new JsonObject();
        if (pay.signum() == 0) {
            o.addProperty("status", 1);
            o.addProperty("pay_time", now());
            u.addProperty("score", num(u, "score") - useScore);
            for (JsonObject uc : userCoupons) uc.addProperty("used", 1);
            paid.run();
            data.addProperty("action", "paid");
            return data;
        }
        Map<String, String> ali = new LinkedHashMap<>();
        ali.put("app_id", "2021000000000000");
        ali.put("method", "alipay.trade.app.pay");
        ali.put("out_trade_no", tradeNo);
        ali.put("total_amount", pay.toPlainString());
        ali.put("subject", subject);
        ali.put("sign", "placeholder");
        data.addProperty("ali", join(ali, true));

        Map<String, String> wx = new LinkedHashMap<>();
        wx.put("appid", "YOUR_WX_APP_ID");
        wx.put("noncestr", s.newToken());
        wx.put("package", "Sign=WXPay");
        wx.put("partnerid", "1900000109");
        wx.put("prepayid", "wx" + tradeNo);
        wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        JsonObject weacht = new JsonObject();
        for (Map.Entry<String, String> e : wx.entrySet()) weacht.addProperty(e.getKey(), e.getValue());
        weacht.addProperty("sign", md5(join(wx, false)).toUpperCase());
        data.add("weacht", weacht);
        return data;
    }

    // ---------------------------------------------------------------- shared helpers

    /** The rows of {@code table} as objects (live: changing one changes the data). */
    static List<JsonObject> rows(BackendServer s, String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : s.table(table)) out.add(e.getAsJsonObject());
        return out;
    }

    /**
     * Page {@code page} (from 1) of {@code list}, {@code per_page} or {@code size} rows long; a page past the
     * end is empty. Without a {@code page} parameter the whole list.
     */
    static JsonArray page(List<JsonObject> list, Req r, int size) {
        JsonArray out = new JsonArray();
        int from = 0;
        int to = list.size();
        if (!blank(r.param("page"))) {
            int per = Math.max(1, intParam(r, "per_page", size));
            from = Math.max(0, (intParam(r, "page", 1) - 1) * per);
            to = Math.min(list.size(), from + per);
        }
        for (int i = from; i < to; i++) out.add(list.get(i));
        return out;
    }

    /** The signed-in user when a known token is sent, else null (for reads that work signed out too). */
    static JsonObject optUser(BackendServer s, Req r) {
        String t = r.token();
        Integer id = t == null ? null : s.tokens.get(t);
        return id == null ? null : s.byId("users", id);
    }

    static int userId(JsonObject u) {
        return u.get("id").getAsInt();
    }

    /** 1 when {@code u} (may be null) has favourited (or praised) item {@code id} of {@code type}, else 0. */
    static int isFavorite(BackendServer s, JsonObject u, String type, Object id) {
        return u != null && findFavorite(s, u, type, String.valueOf(id)) != null ? 1 : 0;
    }

    private static JsonObject findFavorite(BackendServer s, JsonObject u, String type, String id) {
        for (JsonObject f : rows(s, "favorites")) {
            if (num(f, "user_id") == userId(u) && type.equals(str(f, "item_type")) && id.equals(str(f, "item_id"))) {
                return f;
            }
        }
        return null;
    }

    /** The item a favourite points at; code 422 when its table is in the data and has no such row. */
    private static JsonObject favoriteItem(BackendServer s, String type, String id) {
        String table = FAVORITE_TABLES.get(type);
        if (table == null) throw new ApiException(INVALID, "不支持的收藏类型");
        if (!s.data.has(table)) return null;
        JsonObject item = s.findBy(table, "id", id);
        if (item == null) throw new ApiException(INVALID, "收藏的内容不存在");
        return item;
    }

    /** A copy of {@code row} without the fields {@code drop}. */
    static JsonObject copy(JsonObject row, String... drop) {
        JsonObject v = row.deepCopy();
        for (String f : drop) v.remove(f);
        return v;
    }

    /** The field as text, "" when absent or null. */
    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The field as a number, 0 when absent, null or not a number. */
    static int num(JsonObject o, String field) {
        try {
            return Integer.parseInt(str(o, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void bump(JsonObject o, String field, int by) {
        o.addProperty(field, num(o, field) + by);
    }

    /** An integer parameter; {@code def} when absent, code 422 when not a number. */
    static int intParam(Req r, String name, int def) {
        String v = r.param(name);
        if (blank(v)) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(INVALID, "参数格式不正确: " + name);
        }
    }

    static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String join(Map<String, String> m, boolean encode) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            if (b.length() > 0) b.append('&');
            b.append(e.getKey()).append('=');
            try {
                b.append(encode ? URLEncoder.encode(e.getValue(), "UTF-8") : e.getValue());
            } catch (java.io.UnsupportedEncodingException x) {
                throw new IllegalStateException(x);
            }
        }
        return b.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
