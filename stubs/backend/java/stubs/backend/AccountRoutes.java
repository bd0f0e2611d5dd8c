// Stand-in for the app's backend: sign-in, registration, SMS codes and the signed-in user's record.
package stubs.backend;

import com.google.gson.JsonObject;

import stubs.backend.BackendServer.ApiException;
import stubs.backend.BackendServer.Req;

import static stubs.backend.BackendServer.INVALID;

/** Endpoints of UserCenterApi for accounts: login, sms, register, password-reset, socials, user info, jmessage. */
final class AccountRoutes {

    /** Fields of a user row that never leave the server. */
    private static final String[] PRIVATE = {"password", "im_username"};

    private AccountRoutes() {
    }

    static void register(BackendServer s) {
        s.route("POST api/login", r -> {
            JsonObject u = s.findBy("users", "mobile", r.need("mobile", "请输入手机号"));
            if (u == null || !u.get("password").getAsString().equals(r.need("password", "请输入密码"))) {
                throw new ApiException(INVALID, "手机号或密码错误");
            }
            return tokenFor(s, u);
        });

        s.route("GET api/sms", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            if (!mobile.matches("1\\d{10}")) throw new ApiException(INVALID, "手机号格式不正确");
            String code = String.valueOf(100000 + s.random.nextInt(900000));
            s.smsCodes.put(mobile, code);
            s.smsSent(mobile, code);
            return null;
        });

        s.route("POST api/register", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            String name = r.need("name", "请输入昵称");
            String password = r.need("password", "请输入密码");
            checkCode(s, r, mobile);
            newUser(s, name, mobile, password);
            s.smsCodes.remove(mobile);
            return null;
        });

        s.route("POST api/password-reset", r -> {
            String mobile = r.need("mobile", "请输入手机号");
            String password = r.need("password", "请输入新密码");
            checkCode(s, r, mobile);
            JsonObject u = s.findBy("users", "mobile", mobile);
            if (u == null) throw new ApiException(INVALID, "该手机号未注册");
            u.addProperty("password", password);
            s.smsCodes.remove(mobile);
            return null;
        });

        s.route("POST api/socials/{platform}/authorizations", r -> {
            String platform = r.pathVar("platform");
            String field = "qq".equals(platform) ? "qq_openid" : "weixin".equals(platform) ? "weixin_openid" : null;
            if (field == null) throw new ApiException(INVALID, "不支持的登录方式");
            r.need("access_token", "授权失败");
            String openId = r.need("open_id", "授权失败");
            String type = r.param("type");
            JsonObject bound = s.findBy("users", field, openId);
            if (type == null || type.isEmpty()) {
                if (bound == null) throw new ApiException(0, "用户不存在", false);
                return tokenFor(s, bound);
            }
            if (bound != null) throw new ApiException(INVALID, "该账号已绑定其他用户");
            String mobile = r.need("mobile", "请输入手机号");
            String password = r.need("password", "请输入密码");
            JsonObject u;
            if ("register".equals(type)) {
                String name = r.need("name", "请输入昵称");
                checkCode(s, r, mobile);
                u = newUser(s, name, mobile, password);
                s.smsCodes.remove(mobile);
            } else if ("bind".equals(type)) {
                u = s.findBy("users", "mobile", mobile);
                if (u == null || !u.get("password").getAsString().equals(password)) {
                    throw new ApiException(INVALID, "手机号或密码错误");
                }
            } else {
                throw new ApiException(INVALID, "未知的操作类型");
            }
            u.addProperty(field, openId);
            return tokenFor(s, u);
        });

        s.route("GET api/user/info", r -> publicView(r.user()));

        s.route("GET api/user/jmessage-info", r -> imAccount(r.user()));

        s.route("GET api/user/jmessage-user/{userId}", r -> {
            r.user();
            JsonObject u = s.findBy("users", "id", r.pathVar("userId"));
            if (u == null) throw new ApiException(INVALID, "用户不存在");
            return imAccount(u);
        });
    }

    private static void checkCode(BackendServer s, Req r, String mobile) {
        String code = r.need("code", "请输入验证码");
        if (!code.equals(s.smsCodes.get(mobile))) throw new ApiException(INVALID, "验证码错误");
    }

    private static JsonObject newUser(BackendServer s, String name, String mobile, String password) {
        if (s.findBy("users", "mobile", mobile) != null) throw new ApiException(INVALID, "该手机号已注册");
        int id = s.nextId("users");
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("name", name);
        u.addProperty("avatar", "");
        u.addProperty("sex", 0);
        u.addProperty("tags", "");
        u.addProperty("highschool", "");
        u.addProperty("email", "");
        u.addProperty("mobile", mobile);
        u.addProperty("mobile_bind", 1);
        u.addProperty("id_card", "");
        u.addProperty("id_name", "");
        u.addProperty("qq_openid", "");
        u.addProperty("weixin_openid", "");
        u.addProperty("score", 0);
        u.addProperty("award_times", 0);
        u.addProperty("password", password);
        u.addProperty("im_username", "user_" + id);
        s.table("users").add(u);
        return u;
    }

    private static JsonObject tokenFor(BackendServer s, JsonObject u) {
        String access = s.newToken();
        s.tokens.put(access, u.get("id").getAsInt());
        JsonObject t = new JsonObject();
        t.addProperty("access_token", access);
        t.addProperty("refresh_token", s.newToken());
        return t;
    }

    /** The user as the app's UserInfoBean reads it: the id is sent as both "id" and "userId". */
    static JsonObject publicView(JsonObject u) {
        JsonObject v = u.deepCopy();
        for (String f : PRIVATE) v.remove(f);
        v.add("userId", u.get("id"));
        return v;
    }

    private static JsonObject imAccount(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("username", u.get("im_username").getAsString());
        return o;
    }
}
