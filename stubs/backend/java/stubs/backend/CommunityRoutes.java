// Stand-in for the app's backend: the community API (communities, posts, comments, messages, uploaded images).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.backend.BackendServer.ApiException;
import stubs.backend.BackendServer.Raw;

import static stubs.backend.BackendServer.INVALID;
import static stubs.backend.CommonRoutes.PAGE_SIZE;
import static stubs.backend.CommonRoutes.blank;
import static stubs.backend.CommonRoutes.bump;
import static stubs.backend.CommonRoutes.copy;
import static stubs.backend.CommonRoutes.intParam;
import static stubs.backend.CommonRoutes.isFavorite;
import static stubs.backend.CommonRoutes.now;
import static stubs.backend.CommonRoutes.num;
import static stubs.backend.CommonRoutes.optUser;
import static stubs.backend.CommonRoutes.page;
import static stubs.backend.CommonRoutes.rows;
import static stubs.backend.CommonRoutes.str;
import static stubs.backend.CommonRoutes.userId;

/**
 * Endpoints of CommunityApi (adding and deleting a favourite community is CommonRoutes' api/user/favorite with
 * item_type "topic"), and {@code GET files/{name}} serving the images uploaded with posts.
 * <p>
 * Tables: topics (communities; college_id links a college's community), posts (is_top pins a post to the top
 * of its community, essence marks it 精华, img lists image paths), comments (top_id and parent_id are 0 for a
 * comment on the post itself; a reply has top_id = the comment it sits under and parent_id = the comment it
 * answers), comment_messages (a user is told of each comment on their post or reply to their comment),
 * topic_notifications (able_id "communityId,postId"), private_messages, and uploads (a file's bytes in base64).
 * Images are kept as paths "files/name" and sent as URLs on this server. post_count and comment_count are
 * counted from the seed at start and kept in step by every write.
 */
final class CommunityRoutes {

    /** A post's category: PostActivity's 发帖 / 公益 / 以物换物. */
    private static final List<String> CATEGORIES = Arrays.asList("community", "public", "barter");
    private static final int MAX_IMAGES = 9;
    private static final int MAX_COMMENT_LENGTH = 500;

    private CommunityRoutes() {
    }

    static void register(BackendServer s) {
        recount(s);
        linkColleges(s);
        topics(s);
        posts(s);
        comments(s);
        messages(s);
        s.route("GET files/{name}", r -> {
            JsonObject f = s.findBy("uploads", "name", r.pathVar("name"));
            if (f == null) return new Raw(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return new Raw(200, str(f, "content_type"), Base64.getDecoder().decode(str(f, "data")));
        });
    }

    /** Sets each topic's post_count and each post's comment_count from the rows there are. */
    private static void recount(BackendServer s) {
        for (JsonObject t : rows(s, "topics")) {
            t.addProperty("post_count", count(s, "posts", p -> str(p, "topic_id").equals(str(t, "id"))));
        }
        for (JsonObject p : rows(s, "posts")) {
            p.addProperty("comment_count", count(s, "comments", c -> str(c, "topic_post_id").equals(str(p, "id"))));
        }
    }

    /** A college's community: the topic whose college_id names the college becomes its topic_id. */
    private static void linkColleges(BackendServer s) {
        if (!s.data.has("colleges")) return;
        for (JsonObject t : rows(s, "topics")) {
            JsonObject c = blank(str(t, "college_id")) ? null : s.findBy("colleges", "id", str(t, "college_id"));
            if (c != null) c.addProperty("topic_id", str(t, "id"));
        }
    }

    // ---------------------------------------------------------------- communities

    private static void topics(BackendServer s) {
        s.route("GET api/topic", r -> {
            JsonObject u = optUser(s, r);
            boolean recommended = "1".equals(r.param("recommend"));
            String title = r.param("title");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : rows(s, "topics")) {
                if (recommended && num(t, "recommend") != 1) continue;
                if (!blank(title) && !contains(str(t, "title"), title)) continue;
                list.add(topicView(s, u, t));
            }
            return page(list, r, PAGE_SIZE);
        });

        s.route("GET api/topic/{id}", r -> topicView(s, optUser(s, r), topic(s, r.pathVar("id"))));
    }

    /** A community as CommunityBean reads it, with is_favorite for {@code u} (may be null). */
    static JsonObject topicView(BackendServer s, JsonObject u, JsonObject t) {
        JsonObject v = copy(t, "recommend");
        v.addProperty("logo", url(s, str(t, "logo")));
        v.addProperty("post_count", num(t, "post_count"));
        v.addProperty("favorite_count", num(t, "favorite_count"));
        v.addProperty("is_favorite", isFavorite(s, u, "topic", str(t, "id")));
        return v;
    }

    private static JsonObject topic(BackendServer s, String id) {
        JsonObject t = blank(id) ? null : s.findBy("topics", "id", id.trim());
        if (t == null) throw new ApiException(INVALID, "圈子不存在");
        return t;
    }

    // ---------------------------------------------------------------- posts

    private static void posts(BackendServer s) {
        s.route("GET api/post", r -> {
            String topicId = r.param("topic_id");
            String userId = r.param("user_id");
            String category = r.param("category");
            String keyword = r.param("keyword");
            String filter = filter(r.param("filter"));
            Comparator<JsonObject> order = order(r.param("order_by"));
            if (!blank(topicId)) topic(s, topicId);
            if (!blank(userId) && s.findBy("users", "id", userId.trim()) == null) {
                throw new ApiException(INVALID, "用户不存在");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject p : rows(s, "posts")) {
                if (!blank(topicId) && !topicId.trim().equals(str(p, "topic_id"))) continue;
                if (!blank(userId) && !userId.trim().equals(str(p, "user_id"))) continue;
                if (!blank(category) && !category.trim().equals(str(p, "category"))) continue;
                if ("essence".equals(filter) && num(p, "essence") != 1) continue;
                if ("image".equals(filter) && images(p).isEmpty()) continue;
                if (!blank(keyword) && !contains(str(p, "content"), keyword)) continue;
                found.add(p);
            }
            // pins count within one community: its list starts with them
            if (!blank(topicId)) order = Comparator.comparingInt((JsonObject p) -> num(p, "is_top") == 1 ? 0 : 1).thenComparing(order);
            found.sort(order);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : found) list.add(postView(s, p));
            return page(list, r, PAGE_SIZE);
        });

        s.route("GET api/post/{id}", r -> postView(s, post(s, r.pathVar("id"))));

        s.route("DELETE api/user/post/{id}", r -> {
            JsonObject u = r.user();
            JsonObject p = post(s, r.pathVar("id"));
            if (num(p, "user_id") != userId(u)) throw new ApiException(INVALID, "只能删除自己的帖子");
            String id = str(p, "id");
            s.table("posts").remove(p);
            removeIf(s, "comments", c -> id.equals(str(c, "topic_post_id")));
            removeIf(s, "comment_messages", m -> id.equals(str(m, "topic_post_id")));
            removeIf(s, "topic_notifications", n -> id.equals(ableIds(n)[1]));
            JsonObject t = s.findBy("topics", "id", str(p, "topic_id"));
            if (t != null && num(t, "post_count") > 0) bump(t, "post_count", -1);
            return null;
        });

        s.route("POST api/user/post", r -> {
            JsonObject u = r.user();
            Map<String, String> fields = new LinkedHashMap<>(r.params);
            List<Part> files = new ArrayList<>();
            for (Part part : multipart(r.body)) {
                if (part.filename == null) fields.put(part.name, new String(part.bytes, StandardCharsets.UTF_8));
                else files.add(part);
            }
            String content = fields.get("content") == null ? "" : fields.get("content").trim();
            if (content.isEmpty()) throw new ApiException(INVALID, "请输入内容");
            JsonObject t = topic(s, fields.get("topic_id"));
            String category = blank(fields.get("category")) ? CATEGORIES.get(0) : fields.get("category").trim();
            if (!CATEGORIES.contains(category)) throw new ApiException(INVALID, "不支持的帖子分类");
            if (files.size() > MAX_IMAGES) throw new ApiException(INVALID, "最多上传" + MAX_IMAGES + "张图片");
            List<String[]> types = new ArrayList<>();
            for (Part f : files) {
                String[] type = imageType(f.bytes);
                if (type == null) throw new ApiException(INVALID, "只能上传图片");
                types.add(type);
            }
            int id = s.nextId("posts");
            JsonArray img = new JsonArray();
            for (int i = 0; i < files.size(); i++) {
                img.add(store(s, u, "post-" + id + "-" + (i + 1), files.get(i).bytes, types.get(i)));
            }
            String time = now();
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.addProperty("topic_id", num(t, "id"));
            p.addProperty("user_id", userId(u));
            p.addProperty("category", category);
            p.addProperty("title", fields.get("title") == null ? "" : fields.get("title").trim());
            p.addProperty("content", content);
            p.add("img", img);
            p.addProperty("is_top", 0);
            p.addProperty("essence", 0);
            p.addProperty("comment_count", 0);
            p.addProperty("created_at", time);
            p.addProperty("updated_at", time);
            s.table("posts").add(p);
            bump(t, "post_count", 1);
            return null;
        });
    }

    /** The filter of api/post: all posts, essence (精华) or those with images (图文); by name or tab number. */
    private static String filter(String f) {
        String v = f == null ? "" : f.trim();
        if (v.isEmpty() || "all".equals(v) || "0".equals(v)) return "all";
        if ("essence".equals(v) || "1".equals(v)) return "essence";
        if ("image".equals(v) || "img".equals(v) || "picture".equals(v) || "2".equals(v)) return "image";
        throw new ApiException(INVALID, "不支持的筛选条件");
    }

    /** order_by of api/post: newest (default), latest reply, or most comments. */
    private static Comparator<JsonObject> order(String o) {
        String v = o == null ? "" : o.trim();
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject p) -> str(p, "created_at"))
                .thenComparingInt(p -> num(p, "id")).reversed();
        if (v.isEmpty() || "created_at".equals(v) || "new".equals(v) || "latest".equals(v)) return newest;
        if ("updated_at".equals(v) || "reply".equals(v) || "last_reply".equals(v)) {
            return Comparator.comparing((JsonObject p) -> blank(str(p, "updated_at")) ? str(p, "created_at") : str(p, "updated_at"))
                    .reversed().thenComparing(newest);
        }
        if ("comment_count".equals(v) || "hot".equals(v)) {
            return Comparator.comparingInt((JsonObject p) -> num(p, "comment_count")).reversed().thenComparing(newest);
        }
        throw new ApiException(INVALID, "不支持的排序方式");
    }

    /** A post as PostBean reads it: img holds URLs, or null when it has none (the app hides the grid on null). */
    private static JsonObject postView(BackendServer s, JsonObject p) {
        JsonObject v = copy(p, "img");
        List<String> images = images(p);
        if (images.isEmpty()) {
            v.add("img", JsonNull.INSTANCE);
        } else {
            JsonArray img = new JsonArray();
            for (String path : images) img.add(url(s, path));
            v.add("img", img);
        }
        v.addProperty("comment_count", num(p, "comment_count"));
        JsonObject t = s.findBy("topics", "id", str(p, "topic_id"));
        v.addProperty("topic_title", t == null ? "" : str(t, "title"));
        v.add("user_info", userInfo(s, num(p, "user_id")));
        return v;
    }

    private static List<String> images(JsonObject p) {
        List<String> out = new ArrayList<>();
        JsonElement img = p.get("img");
        if (img != null && img.isJsonArray()) for (JsonElement e : img.getAsJsonArray()) out.add(e.getAsString());
        return out;
    }

    private static JsonObject post(BackendServer s, String id) {
        JsonObject p = blank(id) ? null : s.findBy("posts", "id", id.trim());
        if (p == null) throw new ApiException(INVALID, "帖子不存在");
        return p;
    }

    // ---------------------------------------------------------------- comments

    private static void comments(BackendServer s) {
        s.route("GET api/comment", r -> {
            JsonObject p = post(s, r.need("post_id", "缺少帖子"));
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject c : rows(s, "comments")) if (str(c, "topic_post_id").equals(str(p, "id"))) all.add(c);
            all.sort(Comparator.comparingInt(c -> num(c, "id")));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : all) {
                if (num(c, "top_id") != 0) continue;
                JsonObject v = commentView(s, c);
                JsonArray replies = new JsonArray();
                for (JsonObject x : all) if (str(x, "top_id").equals(str(c, "id"))) replies.add(commentView(s, x));
                v.add("comments", replies);
                list.add(v);
            }
            return page(list, r, PAGE_SIZE);
        });

        s.route("POST api/user/comment", r -> {
            JsonObject u = r.user();
            JsonObject p = post(s, r.need("topic_post_id", "缺少帖子"));
            String content = r.need("content", "请输入内容");
            if (content.length() > MAX_COMMENT_LENGTH) throw new ApiException(INVALID, "字数不能超过" + MAX_COMMENT_LENGTH + "字");
            int topId = intParam(r, "top_id", 0);
            int parentId = intParam(r, "parent_id", 0);
            JsonObject parent = null;
            if (topId != 0 || parentId != 0) {
                parent = comment(s, String.valueOf(parentId != 0 ? parentId : topId));
                if (!str(parent, "topic_post_id").equals(str(p, "id"))) throw new ApiException(INVALID, "评论不属于该帖子");
                int parentTop = num(parent, "top_id") == 0 ? num(parent, "id") : num(parent, "top_id");
                if (topId != 0 && topId != parentTop) throw new ApiException(INVALID, "回复的评论不在该楼层");
                topId = parentTop;
                parentId = num(parent, "id");
            }
            // the one answered: the parent comment's author, or the post's for a comment on the post
            int toUser = parent != null ? num(parent, "user_id") : num(p, "user_id");
            String time = now();
            JsonObject c = new JsonObject();
            c.addProperty("id", s.nextId("comments"));
            c.addProperty("topic_id", num(p, "topic_id"));
            c.addProperty("topic_post_id", num(p, "id"));
            c.addProperty("user_id", userId(u));
            c.addProperty("to_user_id", toUser);
            c.addProperty("top_id", topId);
            c.addProperty("parent_id", parentId);
            c.addProperty("content", content);
            c.addProperty("created_at", time);
            s.table("comments").add(c);
            bump(p, "comment_count", 1);
            p.addProperty("updated_at", time);
            if (toUser != userId(u)) {
                JsonObject m = new JsonObject();
                m.addProperty("id", s.nextId("comment_messages"));
                m.addProperty("user_id", toUser);
                m.addProperty("from_user_id", userId(u));
                m.addProperty("comment_id", num(c, "id"));
                m.addProperty("topic_id", num(p, "topic_id"));
                m.addProperty("topic_post_id", num(p, "id"));
                m.addProperty("type", parent == null ? "comment" : "reply");
                m.addProperty("content", content);
                m.addProperty("read", 0);
                m.addProperty("created_at", time);
                s.table("comment_messages").add(m);
            }
            return null;
        });

        s.route("DELETE api/user/comment/{id}", r -> {
            JsonObject u = r.user();
            JsonObject c = comment(s, r.pathVar("id"));
            if (num(c, "user_id") != userId(u)) throw new ApiException(INVALID, "只能删除自己的评论");
            // a comment on the post goes with the replies under it
            Set<String> gone = new HashSet<>();
            gone.add(str(c, "id"));
            if (num(c, "top_id") == 0) {
                for (JsonObject x : rows(s, "comments")) if (str(x, "top_id").equals(str(c, "id"))) gone.add(str(x, "id"));
            }
            removeIf(s, "comments", x -> gone.contains(str(x, "id")));
            removeIf(s, "comment_messages", m -> gone.contains(str(m, "comment_id")));
            JsonObject p = s.findBy("posts", "id", str(c, "topic_post_id"));
            if (p != null) p.addProperty("comment_count", Math.max(0, num(p, "comment_count") - gone.size()));
            return null;
        });
    }

    /** A comment as CommentBean reads it (without its replies). */
    private static JsonObject commentView(BackendServer s, JsonObject c) {
        JsonObject v = copy(c);
        JsonObject author = userInfo(s, num(c, "user_id"));
        v.addProperty("user_name", str(author, "name"));
        v.addProperty("to_user_name", str(userInfo(s, num(c, "to_user_id")), "name"));
        v.add("user_info", author);
        return v;
    }

    private static JsonObject comment(BackendServer s, String id) {
        JsonObject c = blank(id) ? null : s.findBy("comments", "id", id.trim());
        if (c == null) throw new ApiException(INVALID, "评论不存在");
        return c;
    }

    // ---------------------------------------------------------------- messages and notifications

    private static void messages(BackendServer s) {
        s.route("GET api/user/comment", r -> {
            JsonObject u = r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : newestFirst(mine(s, "comment_messages", u))) {
                JsonObject v = withSender(s, m);
                JsonObject p = s.findBy("posts", "id", str(m, "topic_post_id"));
                v.addProperty("post_content", p == null ? "" : str(p, "content"));
                list.add(v);
            }
            return page(list, r, PAGE_SIZE);
        });

        s.route("PUT api/user/comment/{id}", r -> {
            JsonObject u = r.user();
            JsonObject m = s.findBy("comment_messages", "id", r.pathVar("id"));
            if (m == null || num(m, "user_id") != userId(u)) throw new ApiException(INVALID, "消息不存在");
            m.addProperty("read", 1);
            return null;
        });

        // notifications and private messages have no read endpoint: a page once listed is read
        s.route("GET api/topic-notifications", r -> {
            JsonObject u = r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : newestFirst(mine(s, "topic_notifications", u))) list.add(copy(n));
            return markRead(s, "topic_notifications", page(list, r, PAGE_SIZE));
        });

        s.route("GET api/private-message", r -> {
            JsonObject u = r.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : newestFirst(mine(s, "private_messages", u))) list.add(withSender(s, m));
            return markRead(s, "private_messages", page(list, r, PAGE_SIZE));
        });

        s.route("GET api/user/msg-count", r -> {
            JsonObject u = r.user();
            int comments = unread(s, "comment_messages", u);
            int notifications = unread(s, "topic_notifications", u);
            int privates = unread(s, "private_messages", u);
            JsonObject o = new JsonObject();
            o.addProperty("comment_count", comments);
            o.addProperty("notification_count", notifications);
            o.addProperty("private_message_count", privates);
            o.addProperty("count", comments + notifications + privates);
            return o;
        });
    }

    private static List<JsonObject> mine(BackendServer s, String table, JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : rows(s, table)) if (num(m, "user_id") == userId(u)) out.add(m);
        return out;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        list.sort(Comparator.comparing((JsonObject m) -> str(m, "created_at")).thenComparingInt(m -> num(m, "id")).reversed());
        return list;
    }

    private static int unread(BackendServer s, String table, JsonObject u) {
        int n = 0;
        for (JsonObject m : mine(s, table, u)) if (num(m, "read") != 1) n++;
        return n;
    }

    /** Marks read the rows of {@code table} listed in {@code listed} (which keeps the state they were in). */
    private static JsonArray markRead(BackendServer s, String table, JsonArray listed) {
        for (JsonElement e : listed) {
            JsonObject row = s.findBy(table, "id", str(e.getAsJsonObject(), "id"));
            if (row != null) row.addProperty("read", 1);
        }
        return listed;
    }

    /** A copy of a message with its sender: user_name and user_info. */
    private static JsonObject withSender(BackendServer s, JsonObject m) {
        JsonObject v = copy(m);
        JsonObject from = userInfo(s, num(m, "from_user_id"));
        v.addProperty("user_name", str(from, "name"));
        v.add("user_info", from);
        return v;
    }

    /** "communityId,postId" of a notification as two strings ("" where absent). */
    private static String[] ableIds(JsonObject n) {
        String[] ids = str(n, "able_id").split(",", -1);
        return new String[]{ids[0].trim(), ids.length > 1 ? ids[1].trim() : ""};
    }

    // ---------------------------------------------------------------- shared

    /** A user as the community entities' user_info read it: id and userId, name, avatar, sex, tags, highschool. */
    private static JsonObject userInfo(BackendServer s, int id) {
        JsonObject u = s.byId("users", id);
        JsonObject v = new JsonObject();
        v.addProperty("id", id);
        v.addProperty("userId", id);
        v.addProperty("name", u == null ? "已注销用户" : str(u, "name"));
        v.addProperty("avatar", u == null ? "" : url(s, str(u, "avatar")));
        v.addProperty("sex", u == null ? 0 : num(u, "sex"));
        v.addProperty("tags", u == null ? "" : str(u, "tags"));
        v.addProperty("highschool", u == null ? "" : str(u, "highschool"));
        return v;
    }

    /** A stored path ("files/x.png") as a URL on this server; a full URL or "" as it is. */
    private static String url(BackendServer s, String path) {
        if (path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) return path;
        return s.baseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static boolean contains(String text, String keyword) {
        return text.toLowerCase().contains(keyword.trim().toLowerCase());
    }

    private static int count(BackendServer s, String table, Predicate<JsonObject> which) {
        int n = 0;
        for (JsonObject o : rows(s, table)) if (which.test(o)) n++;
        return n;
    }

    private static void removeIf(BackendServer s, String table, Predicate<JsonObject> which) {
        for (Iterator<JsonElement> it = s.table(table).iterator(); it.hasNext(); ) {
            if (which.test(it.next().getAsJsonObject())) it.remove();
        }
    }

    // ---------------------------------------------------------------- uploads

    /** Keeps an uploaded image in table uploads and returns its path "files/name". */
    static String store(BackendServer s, JsonObject u, String prefix, byte[] bytes, String[] type) {
        String name = prefix + "-" + s.newToken().substring(0, 8) + "." + type[1];
        JsonObject f = new JsonObject();
        f.addProperty("id", s.nextId("uploads"));
        f.addProperty("name", name);
        f.addProperty("content_type", type[0]);
        f.addProperty("user_id", userId(u));
        f.addProperty("data", Base64.getEncoder().encodeToString(bytes));
        f.addProperty("created_at", now());
        s.table("uploads").add(f);
        return "files/" + name;
    }

    /** {content type, file extension} of an image read from its first bytes, or null when not an image. */
    static String[] imageType(byte[] b) {
        if (starts(b, 0x89, 'P', 'N', 'G')) return new String[]{"image/png", "png"};
        if (starts(b, 0xFF, 0xD8, 0xFF)) return new String[]{"image/jpeg", "jpg"};
        if (starts(b, 'G', 'I', 'F', '8')) return new String[]{"image/gif", "gif"};
        if (starts(b, 'R', 'I', 'F', 'F') && b.length >= 12 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return new String[]{"image/webp", "webp"};
        }
        if (starts(b, 'B', 'M') && b.length > 14) return new String[]{"image/bmp", "bmp"};
        return null;
    }

    private static boolean starts(byte[] b, int... head) {
        if (b.length < head.length) return false;
        for (int i = 0; i < head.length; i++) if ((b[i] & 0xFF) != head[i]) return false;
        return true;
    }

    /** One part of a multipart/form-data body; filename is null for a plain field. */
    static final class Part {
        final String name;
        final String filename;
        final byte[] bytes;

        Part(String name, String filename, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?:^|;)\\s*filename=\"([^\"]*)\"");

    /**
     * The parts of a multipart/form-data body; none when the body is not one. The boundary is read from the
     * body's first line ("--boundary"), which is where the form's first part begins.
     */
    static List<Part> multipart(byte[] b) {
        List<Part> parts = new ArrayList<>();
        if (b.length < 4 || b[0] != '-' || b[1] != '-') return parts;
        byte[] crlf = {'\r', '\n'};
        int eol = indexOf(b, crlf, 0);
        if (eol < 0) return parts;
        byte[] delimiter = ("\r\n" + new String(b, 0, eol, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = eol + 2;
        while (pos < b.length) {
            int headerEnd = indexOf(b, new byte[]{'\r', '\n', '\r', '\n'}, pos);
            if (headerEnd < 0) break;
            int end = indexOf(b, delimiter, headerEnd + 4);
            if (end < 0) break;
            String name = null;
            String filename = null;
            for (String line : new String(b, pos, headerEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                if (!line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) continue;
                String value = line.substring(colon + 1).trim();
                Matcher m = NAME.matcher(value);
                if (m.find()) name = m.group(1);
                m = FILENAME.matcher(value);
                if (m.find()) filename = m.group(1);
            }
            if (name != null) parts.add(new Part(name, filename, Arrays.copyOfRange(b, headerEnd + 4, end)));
            pos = end + delimiter.length;
            if (pos + 1 < b.length && b[pos] == '-' && b[pos + 1] == '-') break;
            pos += 2;
        }
        return parts;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
