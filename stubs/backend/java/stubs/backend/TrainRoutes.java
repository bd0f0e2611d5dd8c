// Stand-in for the app's backend: the training module's API (course types, merchants, courses, coupons, course orders, comments).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import stubs.backend.BackendServer.ApiException;
import stubs.backend.BackendServer.Req;

import static stubs.backend.BackendServer.INVALID;
import static stubs.backend.CommonRoutes.PAGE_SIZE;
import static stubs.backend.CommonRoutes.blank;
import static stubs.backend.CommonRoutes.bump;
import static stubs.backend.CommonRoutes.copy;
import static stubs.backend.CommonRoutes.isFavorite;
import static stubs.backend.CommonRoutes.num;
import static stubs.backend.CommonRoutes.optUser;
import static stubs.backend.CommonRoutes.page;
import static stubs.backend.CommonRoutes.rows;
import static stubs.backend.CommonRoutes.str;
import static stubs.backend.CommonRoutes.userId;

/**
 * Endpoints of TrainApi. Merchants (training organisations) own courses and coupons; a coupon with
 * merchant_id 0 is a platform coupon, one with a course_id only serves that course. Users receive coupons
 * into user_coupons; course orders go to course_orders through {@link CommonRoutes#placeOrder}. The train
 * screens' lists (merchants, courses, comments) end "load more" on a page shorter than {@link
 * CommonRoutes#PAGE_SIZE} (15).
 */
final class TrainRoutes {

    /** Fields of seed rows that the app's entities don't carry. */
    private static final String[] PRIVATE_FIELDS = {"type_id", "favorite_count"};

    private TrainRoutes() {
    }

    static void register(BackendServer s) {
        s.route("GET api/course-type", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : rows(s, "course_types")) out.add(copy(t));
            return out;
        });
        merchants(s);
        courses(s);
        s.route("GET api/course-comments/{id}", r -> {
            String id = course(s, r.pathVar("id")).get("id").getAsString();
            List<JsonObject> list = rows(s, "course_comments").stream()
                    .filter(c -> id.equals(str(c, "course_id")))
                    .sorted(Comparator.comparing((JsonObject c) -> str(c, "created_at")).reversed())
                    .map(c -> commentView(s, c))
                    .collect(Collectors.toList());
            return page(list, r, PAGE_SIZE);
        });
    }

    // ---------------------------------------------------------------- merchants and coupons

    private static void merchants(BackendServer s) {
        s.route("GET api/merchant", r -> {
            JsonObject u = optUser(s, r);
            String keyword = r.param("keyword");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : rows(s, "merchants")) {
                if (!blank(keyword) && !str(m, "name").contains(keyword.trim())) continue;
                list.add(merchantView(s, u, m));
            }
            return page(list, r, PAGE_SIZE);
        });

        s.route("GET api/merchant/{id}", r -> merchantView(s, optUser(s, r), merchant(s, r.pathVar("id"))));

        // The merchant's courses in groups, one tab each: all of them first, then one group per course type.
        s.route("GET api/merchant-courses/{id}", r -> {
            JsonObject u = optUser(s, r);
            JsonObject m = merchant(s, r.pathVar("id"));
            List<JsonObject> courses = rows(s, "courses").stream()
                    .filter(c -> num(c, "merchant_id") == num(m, "id")).collect(Collectors.toList());
            JsonArray groups = new JsonArray();
            groups.add(group("全部课程", s, u, courses));
            for (JsonObject t : rows(s, "course_types")) {
                List<JsonObject> of = courses.stream()
                        .filter(c -> str(c, "type_id").equals(str(t, "id"))).collect(Collectors.toList());
                if (!of.isEmpty()) groups.add(group(str(t, "name"), s, u, of));
            }
            return groups;
        });

        // Receives a coupon (coupon_id in the query): once per user, while it hasn't expired.
        s.route("POST api/user/coupon", r -> {
            JsonObject u = r.user();
            JsonObject c = s.findBy("coupons", "id", r.need("coupon_id", "缺少优惠券"));
            if (c == null) throw new ApiException(INVALID, "优惠券不存在");
            if (str(c, "end_time").compareTo(today()) < 0) throw new ApiException(INVALID, "优惠券已过期");
            if (received(s, u, c)) throw new ApiException(INVALID, "您已领取过该优惠券");
            JsonObject uc = new JsonObject();
            uc.addProperty("id", s.nextId("user_coupons"));
            uc.addProperty("user_id", userId(u));
            uc.addProperty("coupon_id", num(c, "id"));
            uc.addProperty("used", 0);
            s.table("user_coupons").add(uc);
            return null;
        });
    }

    private static JsonObject merchant(BackendServer s, String id) {
        JsonObject m = s.findBy("merchants", "id", id);
        if (m == null) throw new ApiException(INVALID, "机构不存在");
        return m;
    }

    /** A merchant as OrganizationBean reads it, with the coupons it gives out. */
    private static JsonObject merchantView(BackendServer s, JsonObject u, JsonObject m) {
        JsonObject v = copy(m);
        v.add("coupons", coupons(s, u, num(m, "id"), 0));
        return v;
    }

    private static JsonObject group(String title, BackendServer s, JsonObject u, List<JsonObject> courses) {
        JsonArray list = new JsonArray();
        for (JsonObject c : courses) list.add(courseView(s, u, c));
        JsonObject g = new JsonObject();
        g.addProperty("title", title);
        g.add("courses", list);
        return g;
    }

    /**
     * The unexpired coupons of merchant {@code merchantId} as CouponsBean reads them, {@code got} "1" when
     * {@code u} has received one; for {@code courseId} not 0 only those valid for that course.
     */
    private static JsonArray coupons(BackendServer s, JsonObject u, int merchantId, int courseId) {
        JsonArray out = new JsonArray();
        String today = today();
        for (JsonObject c : rows(s, "coupons")) {
            if (merchantId == 0 || num(c, "merchant_id") != merchantId || str(c, "end_time").compareTo(today) < 0) continue;
            if (courseId != 0 && num(c, "course_id") != 0 && num(c, "course_id") != courseId) continue;
            JsonObject v = copy(c);
            v.addProperty("got", u != null && received(s, u, c) ? "1" : "0");
            out.add(v);
        }
        return out;
    }

    private static boolean received(BackendServer s, JsonObject u, JsonObject coupon) {
        for (JsonObject uc : rows(s, "user_coupons")) {
            if (num(uc, "user_id") == userId(u) && num(uc, "coupon_id") == num(coupon, "id")) return true;
        }
        return false;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    // ---------------------------------------------------------------- courses and orders

    private static void courses(BackendServer s) {
        // Filters: type_id, keyword (title, description or merchant name), merchant_id, has_coupon (1/0),
        // lower_price/upper_price (inclusive); sold_count=desc/asc sorts by sales.
        s.route("GET api/course", r -> {
            JsonObject u = optUser(s, r);
            String type = r.param("type_id");
            String keyword = blank(r.param("keyword")) ? null : r.param("keyword").trim();
            String merchantId = r.param("merchant_id");
            String hasCoupon = r.param("has_coupon");
            BigDecimal lower = decimalParam(r, "lower_price");
            BigDecimal upper = decimalParam(r, "upper_price");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : rows(s, "courses")) {
                if (!blank(type) && !type.equals(str(c, "type_id"))) continue;
                if (!blank(merchantId) && !merchantId.equals(str(c, "merchant_id"))) continue;
                BigDecimal price = new BigDecimal(str(c, "price"));
                if (lower != null && price.compareTo(lower) < 0 || upper != null && price.compareTo(upper) > 0) continue;
                JsonObject v = courseView(s, u, c);
                if (keyword != null && !str(c, "title").contains(keyword) && !str(c, "desc").contains(keyword)
                        && !str(v.getAsJsonObject("merchant"), "name").contains(keyword)) continue;
                boolean withCoupons = v.getAsJsonArray("coupons").size() > 0;
                if ("1".equals(hasCoupon) && !withCoupons || "0".equals(hasCoupon) && withCoupons) continue;
                list.add(v);
            }
            String sort = r.param("sold_count");
            if ("desc".equalsIgnoreCase(sort)) list.sort(Comparator.comparingInt((JsonObject c) -> num(c, "sold_count")).reversed());
            if ("asc".equalsIgnoreCase(sort)) list.sort(Comparator.comparingInt((JsonObject c) -> num(c, "sold_count")));
            return page(list, r, PAGE_SIZE);
        });

        s.route("GET api/course/{id}", r -> courseView(s, optUser(s, r), course(s, r.pathVar("id"))));

        // A course order: the price less points (use_score), a platform coupon (user_coupon_id) and a merchant
        // coupon (user_coupon_id_second), both ids of the user's received coupons.
        s.route("POST api/user/order-app", r -> {
            JsonObject u = r.user();
            JsonObject c = course(s, r.need("course_id", "缺少课程"));
            if (bought(s, u, c)) throw new ApiException(INVALID, "您已购买过该课程");
            BigDecimal price = new BigDecimal(str(c, "price"));
            String platform = r.param("user_coupon_id");
            String merchant = r.param("user_coupon_id_second");
            JsonObject first = blank(platform) ? null : orderCoupon(s, u, platform.trim(), true, c, price);
            JsonObject second = blank(merchant) ? null : orderCoupon(s, u, merchant.trim(), false, c, price);
            JsonObject o = new JsonObject();
            o.addProperty("course_id", num(c, "id"));
            o.addProperty("user_coupon_id", first == null ? 0 : num(first, "id"));
            o.addProperty("user_coupon_id_second", second == null ? 0 : num(second, "id"));
            List<JsonObject> used = new ArrayList<>();
            if (first != null) used.add(first);
            if (second != null) used.add(second);
            return CommonRoutes.placeOrder(s, r, u, "course_orders", "CO", o, price, used,
                    "课程-" + str(c, "title"), () -> bump(c, "sold_count", 1));
        });
    }

    private static JsonObject course(BackendServer s, String id) {
        JsonObject c = s.findBy("courses", "id", id);
        if (c == null) throw new ApiException(INVALID, "课程不存在");
        return c;
    }

    /**
     * A course as CourseBean reads it: its merchant, the coupons valid for it, {@code order_status} 1 once
     * {@code u} has paid for it, and {@code is_favorite}.
     */
    static JsonObject courseView(BackendServer s, JsonObject u, JsonObject c) {
        JsonObject v = copy(c, PRIVATE_FIELDS);
        JsonObject m = s.findBy("merchants", "id", str(c, "merchant_id"));
        v.add("merchant", m == null ? new JsonObject() : copy(m));
        v.add("coupons", coupons(s, u, num(c, "merchant_id"), num(c, "id")));
        v.addProperty("order_status", u != null && bought(s, u, c) ? 1 : 0);
        v.addProperty("is_favorite", isFavorite(s, u, "course", num(c, "id")));
        return v;
    }

    private static boolean bought(BackendServer s, JsonObject u, JsonObject course) {
        for (JsonObject o : rows(s, "course_orders")) {
            if (num(o, "user_id") == userId(u) && num(o, "course_id") == num(course, "id") && num(o, "status") == 1) return true;
        }
        return false;
    }

    /**
     * The user's received coupon {@code userCouponId} when it may pay part of {@code course} at {@code price}:
     * unused, started and unexpired, a platform coupon for the platform slot or one of the course's merchant
     * for the merchant slot, and {@code price} reaching its limit_price; else code 422.
     */
    private static JsonObject orderCoupon(BackendServer s, JsonObject u, String userCouponId, boolean platform,
                                          JsonObject course, BigDecimal price) {
        JsonObject uc = s.findBy("user_coupons", "id", userCouponId);
        JsonObject c = uc == null || num(uc, "user_id") != userId(u) ? null : s.findBy("coupons", "id", str(uc, "coupon_id"));
        if (c == null) throw new ApiException(INVALID, "优惠券不存在");
        if (num(uc, "used") == 1) throw new ApiException(INVALID, "优惠券已使用");
        String today = today();
        if (str(c, "start_time").compareTo(today) > 0) throw new ApiException(INVALID, "优惠券尚未到使用时间");
        if (str(c, "end_time").compareTo(today) < 0) throw new ApiException(INVALID, "优惠券已过期");
        boolean isPlatform = num(c, "merchant_id") == 0;
        if (platform != isPlatform) throw new ApiException(INVALID, platform ? "请选择平台优惠券" : "请选择商户优惠券");
        if (!isPlatform && num(c, "merchant_id") != num(course, "merchant_id")
                || num(c, "course_id") != 0 && num(c, "course_id") != num(course, "id")) {
            throw new ApiException(INVALID, "该优惠券不适用于此课程");
        }
        if (!blank(str(c, "limit_price")) && price.compareTo(new BigDecimal(str(c, "limit_price"))) < 0) {
            throw new ApiException(INVALID, "订单未满" + str(c, "limit_price") + "元，不能使用该优惠券");
        }
        return uc;
    }

    /** A comment as CourseEvaluateBean reads it: the writer's name and avatar, the merchant's reply. */
    private static JsonObject commentView(BackendServer s, JsonObject c) {
        JsonObject by = s.findBy("users", "id", str(c, "user_id"));
        JsonObject user = new JsonObject();
        user.addProperty("name", by == null ? "匿名用户" : str(by, "name"));
        user.addProperty("avatar", by == null ? "" : str(by, "avatar"));
        JsonObject o = new JsonObject();
        o.add("user", user);
        o.addProperty("content", str(c, "content"));
        o.addProperty("created_at", str(c, "created_at"));
        if (!blank(str(c, "reply"))) o.addProperty("reply", str(c, "reply"));
        return o;
    }

    /** A decimal parameter, null when absent; code 422 when not a number. */
    private static BigDecimal decimalParam(Req r, String name) {
        String v = r.param(name);
        if (blank(v)) return null;
        try {
            return new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(INVALID, "参数格式不正确: " + name);
        }
    }
}
