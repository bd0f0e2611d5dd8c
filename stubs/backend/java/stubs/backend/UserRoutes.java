// Stand-in for the app's backend: the user centre (profile, check-in and points, prizes, coins and partners, orders, applications).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import stubs.backend.BackendServer.ApiException;
import stubs.backend.BackendServer.Raw;
import stubs.backend.BackendServer.Req;
import stubs.backend.CommunityRoutes.Part;

import static stubs.backend.BackendServer.INVALID;
import static stubs.backend.CommonRoutes.PAGE_SIZE;
import static stubs.backend.CommonRoutes.blank;
import static stubs.backend.CommonRoutes.bump;
import static stubs.backend.CommonRoutes.copy;
import static stubs.backend.CommonRoutes.intParam;
import static stubs.backend.CommonRoutes.now;
import static stubs.backend.CommonRoutes.num;
import static stubs.backend.CommonRoutes.page;
import static stubs.backend.CommonRoutes.rows;
import static stubs.backend.CommonRoutes.str;
import static stubs.backend.CommonRoutes.userId;
import static stubs.backend.CommunityRoutes.imageType;
import static stubs.backend.CommunityRoutes.multipart;
import static stubs.backend.CommunityRoutes.store;

/**
 * Endpoints of UserCenterApi that AccountRoutes, CommonRoutes and GaoKaoRoutes don't serve, plus the invite
 * page ({@code GET/POST invite/{code}}) that the invite link and its QR code open.
 * <p>
 * Tables: checkins (one row a user a day), score_records (points history), prizes (the scratch card's prize
 * table: type score/times/coupon give value points/chances/coupon id at once when received, goods are
 * posted to an address, empty is 谢谢参与; weight draws, stock counts goods), user_awards (prizes won:
 * unreceived, apply = goods waiting to be posted, complete, empty), partner_levels (role → fee_rate,
 * withdraw_limit, next role and what upgrading needs), partner_accounts (a user's role, coins balance,
 * inviter and invite code; a user without a row is a plain member), coin_records (commissions and
 * withdrawals), partner_applies, merchant_applies, advices (feedback), app_infos (HTML pages). Course
 * orders and comments are TrainRoutes' course_orders and course_comments; consult orders and comments are
 * specialist_orders (status 0 unpaid, 1 paid, 2 finished) and specialist_comments. Seed rows of checkins
 * and score_records may give {@code days_ago} instead of a date.
 */
final class UserRoutes {

    private static final int MAX_FEEDBACK_IMAGES = 3;
    private static final int MAX_TEXT = 500;
    /** The check-in streak the points table runs over: day 5 and later earn the last entry. */
    private static final int STREAK_DAYS = 5;
    private static final String NONE = "none";

    private UserRoutes() {
    }

    static void register(BackendServer s) {
        datesFromDaysAgo(s, "checkins", "date", "");
        datesFromDaysAgo(s, "score_records", "created_at", " 08:30:00");
        profile(s);
        points(s);
        prizes(s);
        partners(s);
        orders(s);
        applications(s);
        invitePage(s);
        officialAccountCode(s);
    }

    // ---------------------------------------------------------------- profile and account

    private static void profile(BackendServer s) {
        // Fields of the user a user may change, each checked as the edit screens check it.
        s.route("POST api/user/update", r -> {
            JsonObject u = r.user();
            Map<String, String> changes = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                String v = e.getValue() == null ? "" : e.getValue().trim();
                switch (e.getKey()) {
                    case "name":
                        if (v.isEmpty() || v.length() > 10) throw new ApiException(INVALID, "昵称为1-10个字");
                        break;
                    case "tags":
                    case "highschool":
                        if (v.length() < 4 || v.length() > 25) throw new ApiException(INVALID, "内容为4-25个字");
                        break;
                    case "email":
                        if (!v.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) throw new ApiException(INVALID, "请输入正确的邮箱");
                        break;
                    case "sex":
                        if (!"0".equals(v) && !"1".equals(v)) throw new ApiException(INVALID, "性别不正确");
                        break;
                    case "avatar":
                        v = avatarUrl(s, v);
                        break;
                    default:
                        throw new ApiException(INVALID, "不支持修改的字段: " + e.getKey());
                }
                changes.put(e.getKey(), v);
            }
            if (changes.isEmpty()) throw new ApiException(INVALID, "没有要修改的内容");
            for (Map.Entry<String, String> c : changes.entrySet()) {
                if ("sex".equals(c.getKey())) u.addProperty("sex", Integer.parseInt(c.getValue()));
                else u.addProperty(c.getKey(), c.getValue());
            }
            return null;
        });

        // An image upload (the avatar): the app reads result.path (what api/user/update takes) and result.url.
        s.route("POST api/upload", r -> {
            JsonObject u = r.user();
            Part file = null;
            for (Part p : multipart(r.body)) if (p.filename != null && file == null) file = p;
            if (file == null || file.bytes.length == 0) throw new ApiException(INVALID, "请选择图片");
            String[] type = imageType(file.bytes);
            if (type == null) throw new ApiException(INVALID, "只能上传图片");
            String path = store(s, u, "avatar-" + userId(u), file.bytes, type);
            JsonObject result = new JsonObject();
            result.addProperty("path", path);
            result.addProperty("url", url(s, path));
            JsonObject body = new JsonObject();
            body.addProperty("code", 0);
            body.addProperty("message", "success");
            body.addProperty("status", true);
            body.add("result", result);
            body.add("data", result.deepCopy());
            return new Raw(200, "application/json; charset=utf-8", s.gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        });

        s.route("POST api/user/advice", r -> {
            JsonObject u = r.user();
            Map<String, String> fields = new LinkedHashMap<>(r.params);
            List<Part> files = fieldsAndFiles(r, fields);
            String content = fields.get("content") == null ? "" : fields.get("content").trim();
            if (content.isEmpty()) throw new ApiException(INVALID, "请输入内容");
            if (content.length() > MAX_TEXT) throw new ApiException(INVALID, "字数不能超过" + MAX_TEXT + "字");
            if (files.size() > MAX_FEEDBACK_IMAGES) throw new ApiException(INVALID, "最多上传" + MAX_FEEDBACK_IMAGES + "张图片");
            int id = s.nextId("advices");
            JsonArray img = new JsonArray();
            for (int i = 0; i < files.size(); i++) img.add(storeImage(s, u, "advice-" + id + "-" + (i + 1), files.get(i)));
            JsonObject a = new JsonObject();
            a.addProperty("id", id);
            a.addProperty("user_id", userId(u));
            a.addProperty("content", content);
            a.add("img", img);
            a.addProperty("created_at", now());
            s.table("advices").add(a);
            return null;
        });

        s.route("POST api/user/password-change", r -> {
            JsonObject u = r.user();
            String old = r.need("old_password", "请输入原密码");
            String pwd = r.need("new_password", "请输入新密码");
            if (!old.equals(str(u, "password"))) throw new ApiException(INVALID, "原密码错误");
            if (pwd.length() < 6 || pwd.length() > 20) throw new ApiException(INVALID, "密码为6-20位");
            if (pwd.equals(old)) throw new ApiException(INVALID, "新密码不能与原密码相同");
            u.addProperty("password", pwd);
            return null;
        });

        s.route("POST api/user/mobile-bind", r -> {
            JsonObject u = r.user();
            String mobile = r.need("mobile", "请输入手机号");
            if (!mobile.matches("1\\d{10}")) throw new ApiException(INVALID, "手机号格式不正确");
            if (!r.need("code", "请输入验证码").equals(s.smsCodes.get(mobile))) throw new ApiException(INVALID, "验证码错误");
            JsonObject other = s.findBy("users", "mobile", mobile);
            if (other != null && other != u) throw new ApiException(INVALID, "该手机号已被其他账号使用");
            u.addProperty("mobile", mobile);
            u.addProperty("mobile_bind", 1);
            s.smsCodes.remove(mobile);
            return null;
        });

        s.route("POST api/user/social-bind", r -> {
            JsonObject u = r.user();
            String field = socialField(r.need("type", "缺少账号类型"));
            r.need("access_token", "授权失败");
            String openId = r.need("open_id", "授权失败");
            JsonObject other = s.findBy("users", field, openId);
            if (other != null && other != u) throw new ApiException(INVALID, "该账号已绑定其他用户");
            if (!str(u, field).isEmpty() && !openId.equals(str(u, field))) throw new ApiException(INVALID, "请先解绑当前账号");
            u.addProperty(field, openId);
            return null;
        });

        s.route("POST api/user/social-unbind", r -> {
            JsonObject u = r.user();
            String field = socialField(r.need("type", "缺少账号类型"));
            if (str(u, field).isEmpty()) throw new ApiException(INVALID, "尚未绑定该账号");
            u.addProperty(field, "");
            return null;
        });

        s.route("POST api/user/id-verify", r -> {
            JsonObject u = r.user();
            String name = r.need("id_name", "请输入姓名");
            String card = r.need("id_card", "请输入身份证号").toUpperCase();
            if (!validIdCard(card)) throw new ApiException(INVALID, "身份证号码不正确");
            JsonObject other = s.findBy("users", "id_card", card);
            if (other != null && other != u) throw new ApiException(INVALID, "该身份证已被其他账号认证");
            u.addProperty("id_name", name);
            u.addProperty("id_card", card);
            return null;
        });

        s.route("GET api/app-info", r -> {
            JsonObject page = s.findBy("app_infos", "type", r.need("type", "缺少类型"));
            if (page == null) throw new ApiException(INVALID, "内容不存在");
            return page.get("content");
        });

        s.route("POST api/user/specialist-consult-finished", r -> {
            JsonObject u = r.user();
            JsonObject sp = specialist(s, r.need("specialist_id", "缺少专家"));
            JsonObject open = null;
            for (JsonObject o : consultOrders(s, u, sp)) if (num(o, "status") == 1) open = o;
            if (open == null) throw new ApiException(INVALID, "没有进行中的咨询");
            open.addProperty("status", 2);
            open.addProperty("finished_at", now());
            return null;
        });

        // The evaluation after a consultation: one per paid consult order.
        s.route("POST api/user/specialist-consult-comment", r -> {
            JsonObject u = r.user();
            JsonObject sp = specialist(s, r.need("specialist_id", "缺少专家"));
            String content = r.need("content", "请输入评价内容");
            if (content.length() > MAX_TEXT) throw new ApiException(INVALID, "字数不能超过" + MAX_TEXT + "字");
            List<JsonObject> orders = consultOrders(s, u, sp);
            if (orders.isEmpty()) throw new ApiException(INVALID, "请先购买咨询服务");
            JsonObject order = null;
            for (JsonObject o : orders) {
                if (s.findBy("specialist_comments", "order_id", str(o, "id")) != null) continue;
                if (order == null || num(o, "status") == 2 && num(order, "status") != 2) order = o;
            }
            if (order == null) throw new ApiException(INVALID, "您已评价过本次咨询");
            JsonObject c = new JsonObject();
            c.addProperty("id", s.nextId("specialist_comments"));
            c.addProperty("specialist_id", num(sp, "id"));
            c.addProperty("user_id", userId(u));
            c.addProperty("order_id", num(order, "id"));
            c.addProperty("content", content);
            c.addProperty("comment_at", now());
            s.table("specialist_comments").add(c);
            return null;
        });
    }

    /** "files/x.png" of an upload becomes its URL here; a full URL stays; anything else is refused. */
    private static String avatarUrl(BackendServer s, String v) {
        if (v.startsWith("http://") || v.startsWith("https://")) return v;
        String name = v.startsWith("files/") ? v.substring(6) : null;
        if (name == null || s.findBy("uploads", "name", name) == null) throw new ApiException(INVALID, "头像图片不存在");
        return url(s, v);
    }

    private static String socialField(String type) {
        if ("qq".equals(type)) return "qq_openid";
        if ("weixin".equals(type) || "wechat".equals(type)) return "weixin_openid";
        throw new ApiException(INVALID, "不支持的账号类型");
    }

    /** 18 characters with the GB 11643 check character, or 15 digits (the old numbers). */
    static boolean validIdCard(String card) {
        if (card.matches("\\d{15}")) return true;
        if (!card.matches("\\d{17}[\\dX]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (card.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == card.charAt(17);
    }

    private static JsonObject specialist(BackendServer s, String id) {
        JsonObject sp = s.findBy("specialists", "id", id);
        if (sp == null) throw new ApiException(INVALID, "专家不存在");
        return sp;
    }

    /** The user's paid (1) and finished (2) consult orders with {@code sp}, oldest first. */
    private static List<JsonObject> consultOrders(BackendServer s, JsonObject u, JsonObject sp) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows(s, "specialist_orders")) {
            if (num(o, "user_id") == userId(u) && num(o, "specialist_id") == num(sp, "id")
                    && (num(o, "status") == 1 || num(o, "status") == 2)) out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- check-in and points

    private static void points(BackendServer s) {
        s.route("GET api/user/checkin-status", r -> {
            JsonObject u = r.user();
            boolean today = checkedIn(s, u, 0);
            JsonObject o = new JsonObject();
            o.addProperty("count", streak(s, u, today ? 0 : 1));
            o.addProperty("current_day", new SimpleDateFormat("M月d日").format(new Date()));
            o.addProperty("has_check_in", today);
            return o;
        });

        // Once a day; the points grow with the streak: day n of it earns checkin_scores[n] (day 5 on, the last).
        s.route("POST api/user/checkin", r -> {
            JsonObject u = r.user();
            if (checkedIn(s, u, 0)) throw new ApiException(INVALID, "今天已经签到过了");
            int day = Math.min(streak(s, u, 1) + 1, STREAK_DAYS);
            String[] table = config(s, "checkin_scores", "5,10,15,20,25").split(",");
            int add = Integer.parseInt(table[Math.min(day, table.length) - 1].trim());
            JsonObject c = new JsonObject();
            c.addProperty("id", s.nextId("checkins"));
            c.addProperty("user_id", userId(u));
            c.addProperty("date", date(0));
            c.addProperty("score_add", add);
            s.table("checkins").add(c);
            addScore(s, u, add, "每日签到");
            JsonObject o = new JsonObject();
            o.addProperty("score_add", add);
            return o;
        });

        // Newest first; start/end ("2026-1-5", both ends included) narrow it to a range of days.
        s.route("GET api/user/score", r -> {
            JsonObject u = r.user();
            String start = dayParam(r, "start");
            String end = dayParam(r, "end");
            List<JsonObject> list = rows(s, "score_records").stream()
                    .filter(x -> num(x, "user_id") == userId(u))
                    .filter(x -> start == null || day(x).compareTo(start) >= 0)
                    .filter(x -> end == null || day(x).compareTo(end) <= 0)
                    .sorted(Comparator.comparing((JsonObject x) -> str(x, "created_at")).thenComparingInt(x -> num(x, "id")).reversed())
                    .map(x -> copy(x, "user_id", "days_ago"))
                    .collect(Collectors.toList());
            return page(list, r, PAGE_SIZE);
        });

        // Points → scratch-card chances, award_score points each.
        s.route("POST api/user/score-award", r -> {
            JsonObject u = r.user();
            int count = intParam(r, "count", 0);
            if (count < 1) throw new ApiException(INVALID, "兑换次数至少为1");
            int cost = count * awardScore(s);
            if (cost > num(u, "score")) throw new ApiException(INVALID, "您没有足够的积分来兑换");
            addScore(s, u, -cost, "兑换抽奖次数×" + count);
            bump(u, "award_times", count);
            return null;
        });
    }

    private static boolean checkedIn(BackendServer s, JsonObject u, int daysAgo) {
        String d = date(daysAgo);
        for (JsonObject c : rows(s, "checkins")) if (num(c, "user_id") == userId(u) && d.equals(str(c, "date"))) return true;
        return false;
    }

    /** The number of days in a row checked in, counting back from {@code fromDaysAgo}. */
    private static int streak(BackendServer s, JsonObject u, int fromDaysAgo) {
        int n = 0;
        while (checkedIn(s, u, fromDaysAgo + n)) n++;
        return n;
    }

    /** Changes the user's points and writes the history line. */
    static void addScore(BackendServer s, JsonObject u, int change, String desc) {
        u.addProperty("score", num(u, "score") + change);
        JsonObject x = new JsonObject();
        x.addProperty("id", s.nextId("score_records"));
        x.addProperty("user_id", userId(u));
        x.addProperty("desc", desc);
        x.addProperty("score_change", change);
        x.addProperty("created_at", now());
        s.table("score_records").add(x);
    }

    /** The day of a row's created_at, "yyyy-MM-dd". */
    private static String day(JsonObject row) {
        String at = str(row, "created_at");
        return at.length() > 10 ? at.substring(0, 10) : at;
    }

    /** A day parameter like "2026-1-5" as "2026-01-05", or null when absent. */
    private static String dayParam(Req r, String name) {
        String v = r.param(name);
        if (blank(v)) return null;
        SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d");
        in.setLenient(false);
        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(in.parse(v.trim()));
        } catch (ParseException e) {
            throw new ApiException(INVALID, "日期格式不正确: " + name);
        }
    }

    /** The date {@code daysAgo} days before today, "yyyy-MM-dd". */
    private static String date(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static void datesFromDaysAgo(BackendServer s, String table, String field, String time) {
        for (JsonObject o : rows(s, table)) if (o.has("days_ago")) o.addProperty(field, date(num(o, "days_ago")) + time);
    }

    private static String config(BackendServer s, String name, String def) {
        JsonObject c = s.findBy("configs", "name", name);
        return c == null || blank(str(c, "value")) ? def : str(c, "value").trim();
    }

    private static int awardScore(BackendServer s) {
        return Integer.parseInt(config(s, "award_score", "50"));
    }

    // ---------------------------------------------------------------- scratch card and prizes

    private static void prizes(BackendServer s) {
        s.route("GET api/award", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("award_score", awardScore(s));
            return o;
        });

        // Scratches a card: one chance used, a prize drawn by weight from those in stock.
        s.route("POST api/user/award", r -> {
            JsonObject u = r.user();
            if (num(u, "award_times") < 1) throw new ApiException(INVALID, "您的抽奖次数已用完");
            List<JsonObject> pool = rows(s, "prizes").stream()
                    .filter(p -> num(p, "weight") > 0 && (!"goods".equals(str(p, "type")) || num(p, "stock") > 0))
                    .collect(Collectors.toList());
            if (pool.isEmpty()) throw new ApiException(INVALID, "奖品已抽完");
            int total = 0;
            for (JsonObject p : pool) total += num(p, "weight");
            int pick = s.random.nextInt(total);
            JsonObject prize = pool.get(pool.size() - 1);
            for (JsonObject p : pool) {
                pick -= num(p, "weight");
                if (pick < 0) {
                    prize = p;
                    break;
                }
            }
            bump(u, "award_times", -1);
            if ("goods".equals(str(prize, "type"))) bump(prize, "stock", -1);
            JsonObject a = new JsonObject();
            a.addProperty("id", s.nextId("user_awards"));
            a.addProperty("user_id", userId(u));
            a.addProperty("prize_id", num(prize, "id"));
            a.addProperty("title", str(prize, "title"));
            a.addProperty("type", str(prize, "type"));
            a.addProperty("status", "empty".equals(str(prize, "type")) ? "empty" : "unreceived");
            a.addProperty("created_at", now());
            s.table("user_awards").add(a);
            JsonObject o = new JsonObject();
            o.addProperty("title", str(prize, "title"));
            return o;
        });

        s.route("GET api/user/award", r -> {
            JsonObject u = r.user();
            List<JsonObject> list = rows(s, "user_awards").stream()
                    .filter(a -> num(a, "user_id") == userId(u))
                    .sorted(Comparator.comparing((JsonObject a) -> str(a, "created_at")).thenComparingInt(a -> num(a, "id")).reversed())
                    .map(a -> {
                        JsonObject v = new JsonObject();
                        v.addProperty("id", str(a, "id"));
                        for (String f : new String[]{"title", "type", "status", "created_at"}) v.addProperty(f, str(a, f));
                        return v;
                    })
                    .collect(Collectors.toList());
            return page(list, r, PAGE_SIZE);
        });

        // Receives a prize: points, chances and coupons are given at once; goods need name, phone and
        // address and wait to be posted ("apply").
        s.route("POST api/user/exchange", r -> {
            JsonObject u = r.user();
            JsonObject a = s.findBy("user_awards", "id", r.need("award_id", "缺少奖品"));
            if (a == null || num(a, "user_id") != userId(u)) throw new ApiException(INVALID, "奖品不存在");
            if (!"unreceived".equals(str(a, "status"))) throw new ApiException(INVALID, "该奖品已领取或无需领取");
            JsonObject prize = s.findBy("prizes", "id", str(a, "prize_id"));
            String type = str(a, "type");
            int value = prize == null ? 0 : num(prize, "value");
            switch (type) {
                case "goods":
                    String name = r.param("name");
                    String phone = r.param("phone");
                    String address = r.param("address");
                    if (blank(name) || blank(phone) || blank(address)) throw new ApiException(INVALID, "请填写收货人、电话和地址");
                    if (!phone.trim().matches("1\\d{10}")) throw new ApiException(INVALID, "手机号格式不正确");
                    a.addProperty("name", name.trim());
                    a.addProperty("phone", phone.trim());
                    a.addProperty("address", address.trim());
                    a.addProperty("status", "apply");
                    break;
                case "score":
                    addScore(s, u, value, "奖品兑换-" + str(a, "title"));
                    a.addProperty("status", "complete");
                    break;
                case "times":
                    bump(u, "award_times", value);
                    a.addProperty("status", "complete");
                    break;
                case "coupon":
                    JsonObject c = s.findBy("coupons", "id", String.valueOf(value));
                    if (c == null) throw new ApiException(INVALID, "优惠券已下架");
                    JsonObject uc = new JsonObject();
                    uc.addProperty("id", s.nextId("user_coupons"));
                    uc.addProperty("user_id", userId(u));
                    uc.addProperty("coupon_id", num(c, "id"));
                    uc.addProperty("used", 0);
                    s.table("user_coupons").add(uc);
                    a.addProperty("status", "complete");
                    break;
                default:
                    throw new ApiException(INVALID, "该奖品无需领取");
            }
            a.addProperty("received_at", now());
            return null;
        });

        // One of the user's coupons by the id api/user/coupon lists (the received coupon's id).
        s.route("GET api/user/coupon/{couponId}", r -> {
            JsonObject u = r.user();
            JsonObject uc = s.findBy("user_coupons", "id", r.pathVar("couponId"));
            JsonObject c = uc == null || num(uc, "user_id") != userId(u) ? null : s.findBy("coupons", "id", str(uc, "coupon_id"));
            if (c == null) throw new ApiException(INVALID, "优惠券不存在");
            JsonObject v = c.deepCopy();
            v.add("id", uc.get("id"));
            v.add("coupon_id", c.get("id"));
            v.add("price", whole(str(c, "price")));
            v.add("limit_price", whole(str(c, "limit_price")));
            v.addProperty("used", num(uc, "used"));
            return v;
        });
    }

    // ---------------------------------------------------------------- partners, invites and coins

    private static void partners(BackendServer s) {
        s.route("GET api/partner-info", r -> {
            JsonObject u = r.user();
            JsonObject p = account(s, u);
            List<JsonObject> one = invitees(s, Integer.toString(userId(u)));
            List<JsonObject> two = new ArrayList<>();
            for (JsonObject x : one) two.addAll(invitees(s, str(x, "user_id")));
            JsonObject o = new JsonObject();
            o.addProperty("partner_role", str(p, "role"));
            o.addProperty("can_upgrade", upgradeRefusal(s, u, p) == null || NONE.equals(str(p, "role")) && pendingApply(s, u) == null
                    ? "true" : "false");
            o.addProperty("coins", money(coins(p)));
            o.addProperty("level_one_users_count", count(one, x -> NONE.equals(str(x, "role"))));
            o.addProperty("level_two_users_count", count(two, x -> NONE.equals(str(x, "role"))));
            o.addProperty("level_one_partners_count", count(one, x -> !NONE.equals(str(x, "role"))));
            o.addProperty("level_two_partners_count", count(two, x -> !NONE.equals(str(x, "role"))));
            return o;
        });

        // Straight to the next role once its need is met (a plain member may instead apply, api/partner-apply).
        s.route("PUT api/partner-upgrade", r -> {
            JsonObject u = r.user();
            JsonObject p = account(s, u);
            String refusal = upgradeRefusal(s, u, p);
            if (refusal != null) throw new ApiException(INVALID, refusal);
            p.addProperty("role", str(level(s, str(p, "role")), "next"));
            p.addProperty("upgraded_at", now());
            return null;
        });

        // The user's invitees: those they invited (level 1), then those these invited (level 2).
        s.route("GET api/subordinate", r -> {
            JsonObject u = r.user();
            List<JsonObject> list = new ArrayList<>();
            List<JsonObject> one = invitees(s, Integer.toString(userId(u)));
            for (JsonObject x : one) list.add(invitee(s, x, 1));
            for (JsonObject x : one) for (JsonObject y : invitees(s, str(x, "user_id"))) list.add(invitee(s, y, 2));
            return page(list, r, PAGE_SIZE);
        });

        s.route("GET api/user/invite-code", r -> {
            JsonObject u = r.user();
            String link = s.baseUrl() + "invite/" + str(account(s, u), "invite_code");
            JsonObject o = new JsonObject();
            o.addProperty("url", link);
            o.addProperty("qrcode", "data:image/png;base64," + Base64.getEncoder().encodeToString(qrPng(link, 6)));
            o.addProperty("wechat_code", s.baseUrl() + "files/" + OFFICIAL_CODE);
            return o;
        });

        s.route("GET api/coins-list", r -> {
            JsonObject u = r.user();
            List<JsonObject> list = rows(s, "coin_records").stream()
                    .filter(c -> num(c, "user_id") == userId(u))
                    .sorted(Comparator.comparing((JsonObject c) -> str(c, "created_at")).thenComparingInt(c -> num(c, "id")).reversed())
                    .map(c -> {
                        JsonObject v = new JsonObject();
                        for (String f : new String[]{"title", "symbol", "actual_amount", "status_info", "created_at"}) v.addProperty(f, str(c, f));
                        return v;
                    })
                    .collect(Collectors.toList());
            return page(list, r, PAGE_SIZE);
        });

        s.route("GET api/coins-info", r -> {
            JsonObject u = r.user();
            JsonObject p = account(s, u);
            JsonObject o = new JsonObject();
            o.addProperty("coins", money(coins(p)));
            o.addProperty("amount_limit", money(withdrawable(s, p)));
            o.addProperty("partner_role", str(p, "role"));
            return o;
        });

        // A withdrawal of partner coins to Alipay or a bank account: at least withdraw_min, at most the
        // balance and the role's withdraw_limit; the role's fee_rate is kept off what is paid out. The coins
        // leave the balance at once; the payout waits for review ("审核中").
        s.route("POST api/coins-apply", r -> {
            JsonObject u = r.user();
            JsonObject p = account(s, u);
            if (NONE.equals(str(p, "role"))) throw new ApiException(INVALID, "成为合伙人后才能提现");
            BigDecimal amount;
            try {
                amount = new BigDecimal(r.need("amount", "请输入金额"));
            } catch (NumberFormatException e) {
                throw new ApiException(INVALID, "请输入正确的金额");
            }
            if (amount.signum() <= 0 || amount.scale() > 2) throw new ApiException(INVALID, "请输入正确的金额");
            BigDecimal min = new BigDecimal(config(s, "withdraw_min", "0"));
            if (amount.compareTo(min) < 0) throw new ApiException(INVALID, "单笔提现不能少于" + money(min) + "元");
            if (amount.compareTo(coins(p)) > 0) throw new ApiException(INVALID, "余额不足");
            if (amount.compareTo(withdrawable(s, p)) > 0) throw new ApiException(INVALID, "超过可提现金额" + money(withdrawable(s, p)) + "元");
            String type = r.need("account_type", "请选择提现方式");
            JsonObject c = new JsonObject();
            if ("ali".equals(type)) {
                c.addProperty("title", "提现到支付宝");
                c.addProperty("name", r.need("name", "请输入支付宝姓名"));
                c.addProperty("account_no", r.need("account_no", "请输入支付宝账号"));
            } else if ("bank".equals(type)) {
                c.addProperty("title", "提现到银行卡");
                c.addProperty("name", r.need("name", "请输入开户人姓名"));
                c.addProperty("account_bank", r.need("account_bank", "请输入开户行"));
                c.addProperty("account_no", r.need("account_no", "请输入银行账户"));
                c.addProperty("account_address", r.need("account_address", "请输入开户行地址"));
            } else {
                throw new ApiException(INVALID, "不支持的提现方式");
            }
            BigDecimal fee = amount.multiply(new BigDecimal(str(level(s, str(p, "role")), "fee_rate"))).setScale(2, RoundingMode.HALF_UP);
            c.addProperty("id", s.nextId("coin_records"));
            c.addProperty("user_id", userId(u));
            c.addProperty("type", "withdraw");
            c.addProperty("symbol", "-");
            c.addProperty("actual_amount", money(amount));
            c.addProperty("fee", money(fee));
            c.addProperty("payout", money(amount.subtract(fee)));
            c.addProperty("status_info", "审核中");
            c.addProperty("created_at", now());
            s.table("coin_records").add(c);
            p.addProperty("coins", money(coins(p).subtract(amount)));
            return null;
        });
    }

    /** The user's partner account, made (a plain member with a new invite code) when they have none. */
    private static JsonObject account(BackendServer s, JsonObject u) {
        JsonObject p = s.findBy("partner_accounts", "user_id", Integer.toString(userId(u)));
        if (p != null) return p;
        p = new JsonObject();
        p.addProperty("id", s.nextId("partner_accounts"));
        p.addProperty("user_id", userId(u));
        p.addProperty("role", NONE);
        p.addProperty("coins", "0.00");
        p.addProperty("inviter_id", 0);
        String code;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(s.random.nextInt(32)));
            code = b.toString();
        } while (s.findBy("partner_accounts", "invite_code", code) != null);
        p.addProperty("invite_code", code);
        s.table("partner_accounts").add(p);
        return p;
    }

    /** The partner accounts of those {@code inviterId} invited. */
    private static List<JsonObject> invitees(BackendServer s, String inviterId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : rows(s, "partner_accounts")) if (inviterId.equals(str(p, "inviter_id"))) out.add(p);
        return out;
    }

    private static JsonObject invitee(BackendServer s, JsonObject p, int level) {
        JsonObject u = s.findBy("users", "id", str(p, "user_id"));
        JsonObject o = new JsonObject();
        o.addProperty("user_id", num(p, "user_id"));
        o.addProperty("name", u == null ? "已注销用户" : str(u, "name"));
        o.addProperty("avatar", u == null ? "" : str(u, "avatar"));
        o.addProperty("level", level);
        o.addProperty("partner_role", str(p, "role"));
        return o;
    }

    private static JsonObject level(BackendServer s, String role) {
        JsonObject l = s.findBy("partner_levels", "role", role);
        if (l == null) throw new ApiException(INVALID, "未知的合伙人等级: " + role);
        return l;
    }

    /** Why the user can't move up to the next role now, or null when they can. */
    private static String upgradeRefusal(BackendServer s, JsonObject u, JsonObject p) {
        JsonObject l = level(s, str(p, "role"));
        String next = str(l, "next");
        if (next.isEmpty()) return "您已是最高等级合伙人";
        String nextName = str(level(s, next), "name");
        List<JsonObject> one = invitees(s, Integer.toString(userId(u)));
        int users = one.size();
        int partners = count(one, x -> !NONE.equals(str(x, "role")));
        if (NONE.equals(str(p, "role")) && pendingApply(s, u) != null) return "您的合伙人申请正在审核中";
        if (users < num(l, "need_users")) {
            return "直接邀请" + num(l, "need_users") + "位好友可升级为" + nextName + "，当前" + users + "位"
                    + (NONE.equals(str(p, "role")) ? "；也可以提交合伙人申请" : "");
        }
        if (partners < num(l, "need_partners")) {
            return "直接邀请的合伙人达到" + num(l, "need_partners") + "位可升级为" + nextName + "，当前" + partners + "位";
        }
        return null;
    }

    private static JsonObject pendingApply(BackendServer s, JsonObject u) {
        for (JsonObject a : rows(s, "partner_applies")) {
            if (num(a, "user_id") == userId(u) && "applied".equals(str(a, "status"))) return a;
        }
        return null;
    }

    private static BigDecimal coins(JsonObject p) {
        return new BigDecimal(blank(str(p, "coins")) ? "0" : str(p, "coins"));
    }

    /** What may be withdrawn now: the balance, up to the role's withdraw_limit. */
    private static BigDecimal withdrawable(BackendServer s, JsonObject p) {
        BigDecimal limit = new BigDecimal(str(level(s, str(p, "role")), "withdraw_limit"));
        return coins(p).min(limit).max(BigDecimal.ZERO);
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static int count(List<JsonObject> list, Predicate<JsonObject> which) {
        int n = 0;
        for (JsonObject o : list) if (which.test(o)) n++;
        return n;
    }

    // ---------------------------------------------------------------- orders and course comments

    private static void orders(BackendServer s) {
        // The user's course orders that were paid (1) or refunded since (2), newest first.
        s.route("GET api/user/order", r -> {
            JsonObject u = r.user();
            List<JsonObject> list = rows(s, "course_orders").stream()
                    .filter(o -> num(o, "user_id") == userId(u) && (num(o, "status") == 1 || num(o, "status") == 2))
                    .sorted(Comparator.comparing((JsonObject o) -> str(o, "created_at")).thenComparingInt(o -> num(o, "id")).reversed())
                    .map(o -> orderView(s, o))
                    .collect(Collectors.toList());
            return page(list, r, PAGE_SIZE);
        });

        // The evaluation of a bought course (order_id, content): one per order, listed with the course's comments.
        s.route("POST api/course-comments", r -> {
            JsonObject u = r.user();
            JsonObject o = s.findBy("course_orders", "id", r.need("order_id", "缺少订单"));
            if (o == null || num(o, "user_id") != userId(u)) throw new ApiException(INVALID, "订单不存在");
            if (num(o, "status") != 1) throw new ApiException(INVALID, "该订单不能评价");
            if (commented(s, o)) throw new ApiException(INVALID, "您已评价过该订单");
            String content = r.need("content", "请输入评价内容");
            if (content.length() > MAX_TEXT) throw new ApiException(INVALID, "字数不能超过" + MAX_TEXT + "字");
            JsonObject c = new JsonObject();
            c.addProperty("id", s.nextId("course_comments"));
            c.addProperty("course_id", num(o, "course_id"));
            c.addProperty("user_id", userId(u));
            c.addProperty("order_id", num(o, "id"));
            c.addProperty("content", content);
            c.addProperty("reply", "");
            c.addProperty("created_at", now());
            s.table("course_comments").add(c);
            return null;
        });
    }

    /** An order as OrderEntity reads it: amounts as whole yuan (it reads Int), its course, commented. */
    private static JsonObject orderView(BackendServer s, JsonObject o) {
        JsonObject v = new JsonObject();
        v.addProperty("id", num(o, "id"));
        v.addProperty("course_id", num(o, "course_id"));
        JsonObject c = s.findBy("courses", "id", str(o, "course_id"));
        JsonObject course = new JsonObject();
        for (String f : new String[]{"video_img", "title", "desc", "price"}) course.addProperty(f, c == null ? "" : str(c, f));
        v.add("course", course);
        v.addProperty("amount", yuan(str(o, "amount")));
        v.addProperty("pay_amount", yuan(str(o, "pay_amount")));
        v.addProperty("out_trade_no", str(o, "out_trade_no"));
        v.addProperty("created_at", str(o, "created_at"));
        v.addProperty("pay_time", blank(str(o, "pay_time")) ? null : str(o, "pay_time"));
        v.addProperty("status", num(o, "status"));
        v.addProperty("commented", commented(s, o));
        return v;
    }

    private static boolean commented(BackendServer s, JsonObject order) {
        for (JsonObject c : rows(s, "course_comments")) {
            if (num(c, "order_id") == num(order, "id") && num(c, "user_id") == num(order, "user_id")) return true;
        }
        return false;
    }

    private static int yuan(String amount) {
        return blank(amount) ? 0 : new BigDecimal(amount).setScale(0, RoundingMode.HALF_UP).intValueExact();
    }

    /** A whole amount as a JSON number (the coupon entities read Int); any other as the text it is. */
    private static JsonElement whole(String amount) {
        if (blank(amount)) return new JsonPrimitive(0);
        BigDecimal v = new BigDecimal(amount);
        return v.stripTrailingZeros().scale() <= 0 ? new JsonPrimitive(v.intValueExact()) : new JsonPrimitive(amount);
    }

    // ---------------------------------------------------------------- partner and merchant applications

    private static void applications(BackendServer s) {
        // A plain member's application to become a partner: name, card_no, phone and the card_pic photo.
        s.route("POST api/partner-apply", r -> {
            JsonObject u = r.user();
            Map<String, String> f = new LinkedHashMap<>(r.params);
            Map<String, Part> files = namedFiles(fieldsAndFiles(r, f));
            if (!NONE.equals(str(account(s, u), "role"))) throw new ApiException(INVALID, "您已是合伙人");
            if (pendingApply(s, u) != null) throw new ApiException(INVALID, "您的申请正在审核中，请勿重复提交");
            String name = needField(f, "name", "请输入姓名");
            String card = needField(f, "card_no", "请输入身份证号").toUpperCase();
            String phone = needField(f, "phone", "请输入手机号");
            if (!validIdCard(card)) throw new ApiException(INVALID, "身份证号码不正确");
            if (!phone.matches("1\\d{10}")) throw new ApiException(INVALID, "手机号格式不正确");
            Part pic = files.get("card_pic");
            if (pic == null) throw new ApiException(INVALID, "请上传证件照片");
            int id = s.nextId("partner_applies");
            JsonObject a = new JsonObject();
            a.addProperty("id", id);
            a.addProperty("user_id", userId(u));
            a.addProperty("name", name);
            a.addProperty("card_no", card);
            a.addProperty("phone", phone);
            a.addProperty("card_pic", storeImage(s, u, "partner-apply-" + id, pic));
            a.addProperty("status", "applied");
            a.addProperty("created_at", now());
            s.table("partner_applies").add(a);
            return null;
        });

        s.route("GET api/partner-apply", r -> {
            JsonObject u = r.user();
            List<JsonObject> list = rows(s, "partner_applies").stream()
                    .filter(a -> num(a, "user_id") == userId(u))
                    .sorted(Comparator.comparing((JsonObject a) -> str(a, "created_at")).thenComparingInt(a -> num(a, "id")).reversed())
                    .map(a -> {
                        JsonObject v = new JsonObject();
                        v.addProperty("id", num(a, "id"));
                        v.addProperty("created_at", str(a, "created_at"));
                        v.addProperty("status", str(a, "status"));
                        return v;
                    })
                    .collect(Collectors.toList());
            return page(list, r, PAGE_SIZE);
        });

        // A training organisation's entry: name, legal_person, phone, the licence and both sides of the ID card.
        s.route("POST api/merchant-apply", r -> {
            JsonObject u = r.user();
            Map<String, String> f = new LinkedHashMap<>(r.params);
            Map<String, Part> files = namedFiles(fieldsAndFiles(r, f));
            for (JsonObject a : rows(s, "merchant_applies")) {
                if (num(a, "user_id") == userId(u) && "applied".equals(str(a, "status"))) {
                    throw new ApiException(INVALID, "您的入驻申请正在审核中，请勿重复提交");
                }
            }
            String name = needField(f, "name", "请输入机构名称");
            String legal = needField(f, "legal_person", "请输入法人姓名");
            String phone = needField(f, "phone", "请输入联系电话");
            if (!phone.matches("1\\d{10}|0\\d{2,3}-?\\d{7,8}")) throw new ApiException(INVALID, "联系电话格式不正确");
            String email = f.get("email") == null ? "" : f.get("email").trim();
            if (!email.isEmpty() && !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) throw new ApiException(INVALID, "请输入正确的邮箱");
            String[][] images = {{"business_license", "请上传营业执照"}, {"card_front", "请上传身份证正面照片"}, {"card_back", "请上传身份证反面照片"}};
            for (String[] img : images) if (files.get(img[0]) == null) throw new ApiException(INVALID, img[1]);
            int id = s.nextId("merchant_applies");
            JsonObject a = new JsonObject();
            a.addProperty("id", id);
            a.addProperty("user_id", userId(u));
            a.addProperty("name", name);
            a.addProperty("legal_person", legal);
            a.addProperty("phone", phone);
            a.addProperty("other_contact", f.get("other_contact") == null ? "" : f.get("other_contact").trim());
            a.addProperty("email", email);
            for (String[] img : images) a.addProperty(img[0], storeImage(s, u, "merchant-apply-" + id + "-" + img[0], files.get(img[0])));
            a.addProperty("status", "applied");
            a.addProperty("created_at", now());
            s.table("merchant_applies").add(a);
            return null;
        });
    }

    /** Puts the multipart body's plain fields into {@code fields} and returns its files. */
    private static List<Part> fieldsAndFiles(Req r, Map<String, String> fields) {
        List<Part> files = new ArrayList<>();
        for (Part part : multipart(r.body)) {
            if (part.filename == null) fields.put(part.name, new String(part.bytes, StandardCharsets.UTF_8));
            else if (part.bytes.length > 0) files.add(part);
        }
        return files;
    }

    private static Map<String, Part> namedFiles(List<Part> files) {
        Map<String, Part> out = new LinkedHashMap<>();
        for (Part p : files) out.put(p.name, p);
        return out;
    }

    private static String needField(Map<String, String> f, String name, String message) {
        String v = f.get(name);
        if (v == null || v.trim().isEmpty()) throw new ApiException(INVALID, message);
        return v.trim();
    }

    private static String storeImage(BackendServer s, JsonObject u, String prefix, Part file) {
        String[] type = imageType(file.bytes);
        if (type == null) throw new ApiException(INVALID, "只能上传图片");
        return store(s, u, prefix, file.bytes, type);
    }

    /** A stored path ("files/x.png") as a URL on this server; a full URL or "" as it is. */
    private static String url(BackendServer s, String path) {
        if (path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) return path;
        return s.baseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    // ---------------------------------------------------------------- the invite page and the official account's code

    private static final String OFFICIAL_CODE = "wechat-official-code.png";

    /** The PNG of a QR code for {@code text} (level M, a quiet zone of 4 modules), {@code scale} pixels a module. */
    private static byte[] qrPng(String text, int scale) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, 4);
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
            BufferedImage image = new BufferedImage(m.getWidth() * scale, m.getHeight() * scale, BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < image.getHeight(); y++)
                for (int x = 0; x < image.getWidth(); x++)
                    image.setRGB(x, y, m.get(x / scale, y / scale) ? 0xFF000000 : 0xFFFFFFFF);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The official account's QR code (of config wechat_official), kept as an upload that files/ serves. */
    private static void officialAccountCode(BackendServer s) {
        if (s.findBy("uploads", "name", OFFICIAL_CODE) != null) return;
        JsonObject f = new JsonObject();
        f.addProperty("id", s.nextId("uploads"));
        f.addProperty("name", OFFICIAL_CODE);
        f.addProperty("content_type", "image/png");
        f.addProperty("user_id", 0);
        f.addProperty("data", Base64.getEncoder().encodeToString(qrPng(config(s, "wechat_official", "公众号"), 6)));
        f.addProperty("created_at", now());
        s.table("uploads").add(f);
    }

    /**
     * {@code GET invite/{code}}: the page the invite link opens, a sign-up form that registers through
     * api/sms and api/register, then {@code POST invite/{code}} (mobile, password) makes the new user the
     * inviter's invitee: once, and not for someone who already has an inviter or invitees.
     */
    private static void invitePage(BackendServer s) {
        s.route("GET invite/{code}", r -> {
            JsonObject inviter = inviterByCode(s, r.pathVar("code"));
            String html = INVITE_PAGE.replace("{name}", escape(str(inviter, "name"))).replace("{code}", escape(r.pathVar("code")));
            return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });

        s.route("POST invite/{code}", r -> {
            JsonObject inviter = inviterByCode(s, r.pathVar("code"));
            JsonObject u = s.findBy("users", "mobile", r.need("mobile", "请输入手机号"));
            if (u == null || !str(u, "password").equals(r.need("password", "请输入密码"))) throw new ApiException(INVALID, "手机号或密码错误");
            if (u == inviter) throw new ApiException(INVALID, "不能接受自己的邀请");
            JsonObject p = account(s, u);
            if (num(p, "inviter_id") != 0) throw new ApiException(INVALID, "您已接受过邀请");
            if (!invitees(s, Integer.toString(userId(u))).isEmpty()) throw new ApiException(INVALID, "您已邀请过好友，不能再接受邀请");
            p.addProperty("inviter_id", userId(inviter));
            p.addProperty("invited_at", now());
            return null;
        });
    }

    private static JsonObject inviterByCode(BackendServer s, String code) {
        JsonObject p = s.findBy("partner_accounts", "invite_code", code);
        JsonObject u = p == null ? null : s.findBy("users", "id", str(p, "user_id"));
        if (u == null) throw new ApiException(INVALID, "邀请码无效");
        return u;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static final String INVITE_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>注册</title></head><body>"
            + "<h3>{name} 邀请您注册</h3><p>邀请码：{code}</p>"
            + "<form id=\"f\"><p><input name=\"name\" placeholder=\"昵称\"></p><p><input name=\"mobile\" placeholder=\"手机号\">"
            + " <button type=\"button\" id=\"sms\">获取验证码</button></p><p><input name=\"code\" placeholder=\"验证码\"></p>"
            + "<p><input name=\"password\" type=\"password\" placeholder=\"密码\"></p><p><button>注册</button></p></form><p id=\"msg\"></p>"
            + "<script>var f=document.getElementById('f'),msg=document.getElementById('msg');"
            + "function call(m,u,b){return fetch(u,{method:m,body:b,headers:b?{'Content-Type':'application/x-www-form-urlencoded'}:{}})"
            + ".then(function(r){return r.json()}).then(function(j){if(j.code!==0)throw new Error(j.message);return j})}"
            + "document.getElementById('sms').onclick=function(){call('GET','/api/sms?mobile='+encodeURIComponent(f.mobile.value))"
            + ".then(function(){msg.textContent='验证码已发送'},function(e){msg.textContent=e.message})};"
            + "f.onsubmit=function(e){e.preventDefault();var b=new URLSearchParams(new FormData(f)).toString();"
            + "call('POST','/api/register',b).then(function(){return call('POST',location.pathname,"
            + "new URLSearchParams({mobile:f.mobile.value,password:f.password.value}).toString())})"
            + ".then(function(){msg.textContent='注册成功，请下载App登录'},function(e){msg.textContent=e.message})};</script>"
            + "</body></html>";
}
