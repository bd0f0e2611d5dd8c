// Stand-in for the app's backend: the exam module's API (colleges, majors, score lines, tests, specialists, lives).
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stubs.backend.BackendServer.ApiException;
import stubs.backend.BackendServer.Req;

import static stubs.backend.BackendServer.INVALID;
import static stubs.backend.CommonRoutes.PAGE_SIZE;
import static stubs.backend.CommonRoutes.blank;
import static stubs.backend.CommonRoutes.bump;
import static stubs.backend.CommonRoutes.copy;
import static stubs.backend.CommonRoutes.intParam;
import static stubs.backend.CommonRoutes.isFavorite;
import static stubs.backend.CommonRoutes.num;
import static stubs.backend.CommonRoutes.optUser;
import static stubs.backend.CommonRoutes.page;
import static stubs.backend.CommonRoutes.rows;
import static stubs.backend.CommonRoutes.str;
import static stubs.backend.CommonRoutes.userId;

/**
 * Endpoints of GaoKaoApi and api/college-filters. Score lines are rows per (province, year, subject type,
 * batch); a college's admission lines add college_id, min/max/avg and the rank of its lowest score. Years
 * in the seed count back from the latest gaokao and become calendar years in {@link #register}.
 */
final class GaoKaoRoutes {

    /** Fields of seed rows that the app's entities don't carry. */
    static final String[] PRIVATE_FIELDS = {"attr_ids", "plans", "media", "recommend", "tab", "user_id", "category"};
    /** Colleges a page: the app's college lists end "load more" on a page shorter than 8. */
    private static final int COLLEGE_PAGE_SIZE = 8;
    /** Smart choice / mock application: how far a score may lie below or above a college's lowest score. */
    private static final int REACH = 20;
    private static final int STEADY = 20;
    private static final int SAFE_MAX = 100;
    private static final List<String> HOLLAND = Arrays.asList("R", "I", "A", "S", "E", "C");
    private static final List<String> MBTI = Arrays.asList("EI", "SN", "TF", "JP");

    private GaoKaoRoutes() {
    }

    static void register(BackendServer s) {
        int latest = latestGaokaoYear();
        for (String t : new String[]{"score_lines", "college_score_lines", "college_applicants"}) {
            for (JsonObject o : rows(s, t)) if (num(o, "year") <= 0) o.addProperty("year", latest + num(o, "year"));
        }
        area(s);
        colleges(s);
        scoreLines(s);
        majors(s);
        specialists(s);
        tests(s);
        choice(s);
        s.route("GET api/live", r -> {
            JsonObject u = optUser(s, r);
            String status = r.param("status");
            List<JsonObject> list = rows(s, "lives").stream()
                    .filter(l -> blank(status) || status.equals(str(l, "status")))
                    .sorted(Comparator.comparing((JsonObject l) -> str(l, "start_time")))
                    .collect(Collectors.toList());
            if ("3".equals(status)) java.util.Collections.reverse(list);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject l : list) out.add(withFavorite(s, u, "live", l));
            return page(out, r, PAGE_SIZE);
        });
        s.route("GET api/ad", r -> {
            List<JsonObject> ads = rows(s, "ads");
            if (ads.isEmpty()) throw new ApiException(INVALID, "暂无广告");
            return copy(ads.get(0), "id");
        });
    }

    /** The year of the latest gaokao whose results are out: this year from July on, else last year. */
    static int latestGaokaoYear() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.MONTH) >= Calendar.JULY ? c.get(Calendar.YEAR) : c.get(Calendar.YEAR) - 1;
    }

    // ---------------------------------------------------------------- areas and filters

    private static void area(BackendServer s) {
        s.route("GET api/area", r -> {
            String parent = blank(r.param("parent_id")) ? "0" : r.param("parent_id");
            JsonArray out = new JsonArray();
            for (JsonObject a : rows(s, "areas")) if (parent.equals(str(a, "parent_id"))) out.add(dir(a));
            return out;
        });

        s.route("GET api/college-filters", r -> {
            JsonObject o = new JsonObject();
            o.add("provinces", provinces(s, p -> true));
            o.add("types", dirs(rows(s, "college_types")));
            o.add("attrs", dirs(rows(s, "college_attrs")));
            return o;
        });

        s.route("GET api/intention-url", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : rows(s, "volunteer_paths")) out.add(copy(p, "id", "province_id"));
            return out;
        });
    }

    /** A filter item as DirBean reads it: id, name, and the same name as "text". */
    private static JsonObject dir(JsonObject row) {
        JsonObject d = new JsonObject();
        d.addProperty("id", str(row, "id"));
        d.addProperty("name", str(row, "name"));
        d.addProperty("text", str(row, "name"));
        return d;
    }

    private static JsonArray dirs(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) out.add(dir(o));
        return out;
    }

    private static JsonArray provinces(BackendServer s, Predicate<String> keep) {
        JsonArray out = new JsonArray();
        for (JsonObject a : rows(s, "areas")) if ("0".equals(str(a, "parent_id")) && keep.test(str(a, "id"))) out.add(dir(a));
        return out;
    }

    // ---------------------------------------------------------------- colleges

    private static void colleges(BackendServer s) {
        s.route("GET api/college", r -> {
            JsonObject u = optUser(s, r);
            String province = r.param("province");
            String keyword = r.param("keyword");
            String attr = r.param("attr");
            String type = r.param("type_id");
            String level = r.param("college_attr");
            boolean recommended = "1".equals(r.param("is_recommend"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : rows(s, "colleges")) {
                if (!blank(province) && !province.equals(str(c, "province_id"))) continue;
                if (!blank(keyword) && !str(c, "name").contains(keyword.trim())) continue;
                if (!blank(attr) && !ids(c, "attr_ids").contains(attr)) continue;
                if (!blank(type) && !type.equals(str(c, "type_id"))) continue;
                if (!blank(level) && !level.equals(str(c, "level"))) continue;
                if (recommended && num(c, "recommend") != 1) continue;
                list.add(collegeView(s, u, c));
            }
            return page(list, r, COLLEGE_PAGE_SIZE);
        });

        s.route("GET api/college/{id}", r -> collegeView(s, optUser(s, r), college(s, r.pathVar("id"))));

        s.route("GET api/college-video", r -> college(s, r.need("college_id", "缺少院校")).get("media"));

        s.route("GET api/college-specialty", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : plans(college(s, r.need("college_id", "缺少院校")))) {
                JsonObject m = s.findBy("specialties", "id", str(p, "specialty_id"));
                if (m != null) list.add(major(m));
            }
            return page(list, r, PAGE_SIZE);
        });

        s.route("GET api/college-specialty-enrollment", r -> {
            String category = r.param("type_id");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : plans(college(s, r.need("college_id", "缺少院校")))) {
                JsonObject m = s.findBy("specialties", "id", str(p, "specialty_id"));
                if (m == null || !blank(category) && !category.equals(str(m, "category_id"))) continue;
                JsonObject e = new JsonObject();
                e.addProperty("specialty", str(m, "name"));
                e.addProperty("specialty_id", num(m, "id"));
                e.addProperty("enrollment", num(p, "enrollment"));
                e.addProperty("selection_requirement", str(p, "selection_requirement"));
                list.add(e);
            }
            return page(list, r, PAGE_SIZE);
        });

        s.route("GET api/college-applicants", r -> {
            String province = r.param("province_id");
            String year = r.param("year");
            String keyword = r.param("keyword");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : rows(s, "colleges")) {
                if (!blank(province) && !province.equals(str(c, "province_id"))) continue;
                if (!blank(keyword) && !str(c, "name").contains(keyword.trim())) continue;
                int n = 0;
                for (JsonObject a : rows(s, "college_applicants")) {
                    if (num(a, "college_id") == num(c, "id") && (blank(year) || year.equals(str(a, "year")))) n += num(a, "num");
                }
                for (JsonObject a : rows(s, "college_applications")) {
                    if (num(a, "college_id") == num(c, "id") && (blank(year) || str(a, "created_at").startsWith(year))) n++;
                }
                JsonObject h = new JsonObject();
                h.addProperty("name", str(c, "name"));
                h.addProperty("num", n);
                h.addProperty("college_id", num(c, "id"));
                list.add(h);
            }
            list.sort(Comparator.comparingInt((JsonObject h) -> num(h, "num")).reversed());
            return page(list, r, PAGE_SIZE);
        });

        s.route("POST api/college-apply", r -> {
            JsonObject u = r.user();
            JsonObject body = jsonBody(r).isJsonObject() ? jsonBody(r).getAsJsonObject() : new JsonObject();
            for (Map.Entry<String, String> e : r.params.entrySet()) if (!body.has(e.getKey())) body.addProperty(e.getKey(), e.getValue());
            JsonObject c = college(s, str(body, "college_id"));
            for (String f : new String[]{"name", "sex", "no", "phone", "highschool", "type", "score", "specialty"}) {
                if (blank(str(body, f))) throw new ApiException(INVALID, "请填写完整的报名信息");
            }
            if (!str(body, "phone").matches("1\\d{10}")) throw new ApiException(INVALID, "手机号格式不正确");
            if (hasApplied(s, u, c)) throw new ApiException(INVALID, "您已提交过该校的报名信息");
            JsonObject a = new JsonObject();
            a.addProperty("id", s.nextId("college_applications"));
            a.addProperty("user_id", userId(u));
            for (String f : new String[]{"name", "sex", "no", "phone", "highschool", "type", "score", "specialty"}) {
                a.addProperty(f, str(body, f));
            }
            a.addProperty("college_id", num(c, "id"));
            a.addProperty("created_at", CommonRoutes.now());
            s.table("college_applications").add(a);
            return null;
        });
    }

    /** The college with id {@code id}, or code 422. */
    private static JsonObject college(BackendServer s, String id) {
        JsonObject c = s.findBy("colleges", "id", id);
        if (c == null) throw new ApiException(INVALID, "院校不存在");
        return c;
    }

    /** A college as CollegeBean reads it, with the tags as attrs and the user's favourite/applied state. */
    static JsonObject collegeView(BackendServer s, JsonObject u, JsonObject c) {
        JsonObject v = copy(c, PRIVATE_FIELDS);
        JsonArray attrs = new JsonArray();
        for (String id : ids(c, "attr_ids")) {
            JsonObject a = s.findBy("college_attrs", "id", id);
            if (a == null) continue;
            JsonObject t = new JsonObject();
            t.addProperty("name", str(a, "name"));
            attrs.add(t);
        }
        v.add("attrs", attrs);
        v.addProperty("is_favorite", isFavorite(s, u, "college", num(c, "id")));
        v.addProperty("has_applied", u != null && hasApplied(s, u, c) ? 1 : 0);
        return v;
    }

    private static boolean hasApplied(BackendServer s, JsonObject u, JsonObject c) {
        for (JsonObject a : rows(s, "college_applications")) {
            if (num(a, "user_id") == userId(u) && num(a, "college_id") == num(c, "id")) return true;
        }
        return false;
    }

    private static List<JsonObject> plans(JsonObject college) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement p = college.get("plans");
        if (p != null && p.isJsonArray()) for (JsonElement e : p.getAsJsonArray()) out.add(e.getAsJsonObject());
        return out;
    }

    /** The texts of a JSON array field (e.g. attr_ids). */
    private static Set<String> ids(JsonObject o, String field) {
        Set<String> out = new HashSet<>();
        JsonElement a = o.get(field);
        if (a != null && a.isJsonArray()) for (JsonElement e : a.getAsJsonArray()) out.add(e.getAsString());
        return out;
    }

    // ---------------------------------------------------------------- score lines

    private static void scoreLines(BackendServer s) {
        s.route("GET api/score-line", r -> {
            if (r.param("type_ids") != null) {
                Set<String> types = new HashSet<>(Arrays.asList(r.param("type_ids").split(",")));
                List<JsonObject> lines = rows(s, "score_lines").stream()
                        .filter(l -> types.contains(str(l, "type_id"))).collect(Collectors.toList());
                TreeSet<Integer> years = new TreeSet<>(Comparator.reverseOrder());
                for (JsonObject l : lines) years.add(num(l, "year"));
                JsonArray out = new JsonArray();
                for (JsonObject b : rows(s, "score_batches")) {
                    List<JsonObject> of = lines.stream().filter(l -> str(l, "batch_id").equals(str(b, "id"))).collect(Collectors.toList());
                    if (of.isEmpty()) continue;
                    JsonArray yearData = new JsonArray();
                    for (int y : years) {
                        JsonObject ys = new JsonObject();
                        ys.addProperty("year", String.valueOf(y));
                        for (JsonObject l : of) if (num(l, "year") == y) ys.addProperty("score", str(l, "score"));
                        yearData.add(ys);
                    }
                    JsonObject batch = new JsonObject();
                    batch.addProperty("batch", str(b, "name"));
                    batch.add("year_data", yearData);
                    out.add(batch);
                }
                return out;
            }
            String province = r.need("province_id", "请选择省份");
            JsonObject type = scoreType(s, province, r.need("type_id", "请选择科类"));
            JsonObject out = new JsonObject();
            for (JsonObject b : rows(s, "score_batches")) {
                JsonArray lot = new JsonArray();
                rows(s, "score_lines").stream()
                        .filter(l -> province.equals(str(l, "province_id")) && str(type, "id").equals(str(l, "type_id"))
                                && str(b, "id").equals(str(l, "batch_id")))
                        .sorted(Comparator.comparingInt(l -> num(l, "year")))
                        .forEach(l -> {
                            JsonObject o = new JsonObject();
                            o.addProperty("year", num(l, "year"));
                            o.addProperty("lot", num(b, "id"));
                            o.addProperty("lot_name", str(b, "name"));
                            o.addProperty("score", num(l, "score"));
                            lot.add(o);
                        });
                out.add("lot" + str(b, "id"), lot);
            }
            return out;
        });

        s.route("GET api/score-line-filters", r -> {
            String province = r.param("province_id");
            if (province != null) {
                JsonArray out = new JsonArray();
                for (JsonObject t : rows(s, "score_types")) {
                    if (!province.equals(str(t, "province_id"))) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("ids", str(t, "id"));
                    o.addProperty("name", str(t, "name"));
                    out.add(o);
                }
                return out;
            }
            JsonObject o = new JsonObject();
            o.add("province", provinces(s, p -> true));
            o.add("types", subjectNames(s));
            return o;
        });

        s.route("GET api/score-types", r -> {
            String province = r.param("province_id");
            return dirs(rows(s, "score_types").stream()
                    .filter(t -> blank(province) || province.equals(str(t, "province_id"))).collect(Collectors.toList()));
        });

        s.route("GET api/score-batches", r -> {
            String province = r.param("province_id");
            String year = r.param("year");
            String type = r.param("type_id");
            Set<String> used = new HashSet<>();
            for (JsonObject l : rows(s, "score_lines")) {
                if ((blank(province) || province.equals(str(l, "province_id"))) && (blank(year) || year.equals(str(l, "year")))
                        && (blank(type) || type.equals(str(l, "type_id")))) {
                    used.add(str(l, "batch_id"));
                }
            }
            return dirs(rows(s, "score_batches").stream().filter(b -> used.contains(str(b, "id"))).collect(Collectors.toList()));
        });

        s.route("GET api/college-score-line", r -> {
            String collegeId = r.need("college_id", "缺少院校");
            String province = r.param("province_id");
            String year = r.param("year");
            String batch = r.param("batch_id");
            if (batch != null) {
                JsonArray out = new JsonArray();
                for (JsonObject l : collegeLines(s, collegeId, province, year)) {
                    if (!batch.equals(str(l, "batch_id"))) continue;
                    JsonObject type = s.findBy("score_types", "id", str(l, "type_id"));
                    JsonObject o = new JsonObject();
                    o.addProperty("type", type == null ? "" : str(type, "name"));
                    o.addProperty("avg", str(l, "avg"));
                    o.addProperty("min", str(l, "min"));
                    o.addProperty("max", str(l, "max"));
                    for (JsonObject p : rows(s, "score_lines")) {
                        if (str(p, "province_id").equals(str(l, "province_id")) && str(p, "year").equals(str(l, "year"))
                                && str(p, "type_id").equals(str(l, "type_id")) && str(p, "batch_id").equals(batch)) {
                            o.addProperty("province_line", str(p, "score"));
                        }
                    }
                    out.add(o);
                }
                return out;
            }
            String type = r.param("type_id");
            TreeMap<Integer, int[]> byYear = new TreeMap<>();
            for (JsonObject l : collegeLines(s, collegeId, province, year)) {
                if (!blank(type) && !type.equals(str(l, "type_id"))) continue;
                int[] mm = byYear.computeIfAbsent(num(l, "year"), y -> new int[]{Integer.MAX_VALUE, 0});
                mm[0] = Math.min(mm[0], num(l, "min"));
                mm[1] = Math.max(mm[1], num(l, "max"));
            }
            JsonArray years = new JsonArray();
            JsonArray mins = new JsonArray();
            JsonArray maxs = new JsonArray();
            for (Map.Entry<Integer, int[]> e : byYear.entrySet()) {
                years.add(e.getKey());
                mins.add(e.getValue()[0]);
                maxs.add(e.getValue()[1]);
            }
            JsonObject o = new JsonObject();
            o.add("year", years);
            o.add("score_min", mins);
            o.add("score_max", maxs);
            return o;
        });

        s.route("GET api/college-score-line-filters", r -> {
            String collegeId = r.param("college_id");
            if (collegeId == null) {
                JsonObject o = new JsonObject();
                o.add("province", provinces(s, p -> true));
                o.add("lot", dirs(rows(s, "score_batches")));
                o.add("type", subjectNames(s));
                return o;
            }
            return collegeBatches(s, collegeId, r.param("province_id"), r.param("year"));
        });

        s.route("GET api/college-score-line-filters-p", r -> {
            Set<String> used = new HashSet<>();
            for (JsonObject l : collegeLines(s, r.need("college_id", "缺少院校"), null, null)) used.add(str(l, "province_id"));
            return provinces(s, used::contains);
        });

        s.route("GET api/college-score-line-filters-l-t", r -> {
            Set<String> used = new HashSet<>();
            for (JsonObject l : collegeLines(s, r.need("college_id", "缺少院校"), r.param("province_id"), r.param("year"))) {
                if (blank(r.param("batch_id")) || r.param("batch_id").equals(str(l, "batch_id"))) used.add(str(l, "type_id"));
            }
            return dirs(rows(s, "score_types").stream().filter(t -> used.contains(str(t, "id"))).collect(Collectors.toList()));
        });

        s.route("GET api/college-score-line-filters-p-l", r ->
                collegeBatches(s, r.need("college_id", "缺少院校"), r.param("province_id"), r.param("year")));
    }

    /** A college's admission lines, narrowed to a province and a year when given. */
    private static List<JsonObject> collegeLines(BackendServer s, String collegeId, String province, String year) {
        return rows(s, "college_score_lines").stream()
                .filter(l -> collegeId.equals(str(l, "college_id")) && (blank(province) || province.equals(str(l, "province_id")))
                        && (blank(year) || year.equals(str(l, "year"))))
                .collect(Collectors.toList());
    }

    private static JsonArray collegeBatches(BackendServer s, String collegeId, String province, String year) {
        Set<String> used = new HashSet<>();
        for (JsonObject l : collegeLines(s, collegeId, province, year)) used.add(str(l, "batch_id"));
        return dirs(rows(s, "score_batches").stream().filter(b -> used.contains(str(b, "id"))).collect(Collectors.toList()));
    }

    /** The subject names (文科, 理科, ...) as DirBeans whose id is the name: the old filters know no province. */
    private static JsonArray subjectNames(BackendServer s) {
        JsonArray out = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonObject t : rows(s, "score_types")) {
            if (!seen.add(str(t, "name"))) continue;
            JsonObject d = new JsonObject();
            d.addProperty("id", str(t, "name"));
            d.addProperty("name", str(t, "name"));
            d.addProperty("text", str(t, "name"));
            out.add(d);
        }
        return out;
    }

    /** The subject type of {@code province} given by its id or by its name; code 422 when there is none. */
    private static JsonObject scoreType(BackendServer s, String province, String idOrName) {
        for (JsonObject t : rows(s, "score_types")) {
            if (province.equals(str(t, "province_id")) && (idOrName.equals(str(t, "id")) || idOrName.equals(str(t, "name")))) return t;
        }
        throw new ApiException(INVALID, "该省份没有此科类");
    }

    // ---------------------------------------------------------------- majors and news

    private static void majors(BackendServer s) {
        s.route("GET api/specialty-filter", r -> {
            String level = blank(r.param("level")) ? r.param("attr") : r.param("level");
            return rows(s, "specialty_categories").stream().filter(c -> blank(level) || level.equals(str(c, "level")))
                    .map(CommonRoutes::copy).collect(JsonArray::new, JsonArray::add, JsonArray::addAll);
        });

        s.route("GET api/specialty", r -> {
            String category = r.param("type");
            String keyword = r.param("keyword");
            String level = r.param("level");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : rows(s, "specialties")) {
                if (!blank(category) && !category.equals(str(m, "category_id"))) continue;
                if (!blank(keyword) && !str(m, "name").contains(keyword.trim())) continue;
                JsonObject c = s.findBy("specialty_categories", "id", str(m, "category_id"));
                if (!blank(level) && (c == null || !level.equals(str(c, "level")))) continue;
                list.add(major(m));
            }
            return page(list, r, PAGE_SIZE);
        });

        s.route("GET api/specialty/{majorId}", r -> {
            JsonObject m = s.findBy("specialties", "id", r.pathVar("majorId"));
            if (m == null) throw new ApiException(INVALID, "专业不存在");
            JsonObject v = withFavorite(s, optUser(s, r), "specialty", m);
            JsonArray colleges = new JsonArray();
            for (JsonObject c : rows(s, "colleges")) {
                for (JsonObject p : plans(c)) {
                    if (num(p, "specialty_id") != num(m, "id")) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("id", num(c, "id"));
                    o.addProperty("name", str(c, "name"));
                    o.addProperty("logo", str(c, "logo"));
                    colleges.add(o);
                }
            }
            v.add("colleges", colleges);
            return v;
        });

        s.route("GET api/specialty-income", r -> {
            String keyword = r.param("keyword");
            List<JsonObject> list = rows(s, "specialties").stream()
                    .filter(m -> blank(keyword) || str(m, "name").contains(keyword.trim()))
                    .sorted(Comparator.comparingInt((JsonObject m) -> num(m, "income_max"))
                            .thenComparingInt(m -> num(m, "income_min")).reversed())
                    .map(m -> {
                        JsonObject o = new JsonObject();
                        for (String f : new String[]{"id", "name", "income_min", "income_max"}) o.add(f, m.get(f));
                        return o;
                    })
                    .collect(Collectors.toList());
            return page(list, r, PAGE_SIZE);
        });

        s.route("GET api/specialty-news", r -> newsList(s, r, "specialty_news", "specialty_id", "specialty_news"));
        s.route("GET api/specialty-news/{majorId}", r -> newsDetail(s, r, "specialty_news", r.pathVar("majorId"), "specialty_news"));
        s.route("GET api/news", r -> newsList(s, r, "news", "college_id", "news"));
        s.route("GET api/news/{id}", r -> newsDetail(s, r, "news", r.pathVar("id"), "news"));
    }

    /** A major as MajorBean reads it. */
    private static JsonObject major(JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", num(m, "id"));
        o.addProperty("name", str(m, "name"));
        o.addProperty("desc", str(m, "desc"));
        return o;
    }

    private static JsonArray newsList(BackendServer s, Req r, String table, String owner, String praiseType) {
        JsonObject u = optUser(s, r);
        String ownerId = r.param(owner);
        List<JsonObject> list = rows(s, table).stream()
                .filter(n -> blank(ownerId) || ownerId.equals(str(n, owner)))
                .sorted(Comparator.comparing((JsonObject n) -> str(n, "created_at")).reversed())
                .map(n -> withFavorite(s, u, praiseType, n))
                .collect(Collectors.toList());
        return page(list, r, PAGE_SIZE);
    }

    /** One news item; each read counts as a view ("hits"). */
    private static JsonObject newsDetail(BackendServer s, Req r, String table, String id, String praiseType) {
        JsonObject n = s.findBy(table, "id", id);
        if (n == null) throw new ApiException(INVALID, "资讯不存在");
        bump(n, "hits", 1);
        return withFavorite(s, optUser(s, r), praiseType, n);
    }

    /** A copy of {@code row} with {@code is_favorite} for the user. */
    private static JsonObject withFavorite(BackendServer s, JsonObject u, String type, JsonObject row) {
        JsonObject v = copy(row, PRIVATE_FIELDS);
        v.addProperty("is_favorite", isFavorite(s, u, type, num(row, "id")));
        return v;
    }

    // ---------------------------------------------------------------- specialists

    private static void specialists(BackendServer s) {
        s.route("GET api/specialist", r -> {
            JsonObject u = optUser(s, r);
            String name = r.param("name");
            String province = r.param("province_id");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject sp : rows(s, "specialists")) {
                if (!blank(name) && !str(sp, "name").contains(name.trim())) continue;
                if (!blank(province) && !province.equals(str(sp, "province_id"))) continue;
                list.add(specialistView(s, u, sp));
            }
            return page(list, r, PAGE_SIZE);
        });

        s.route("GET api/specialist/{id}", r -> {
            JsonObject sp = s.findBy("specialists", "id", r.pathVar("id"));
            if (sp == null) throw new ApiException(INVALID, "专家不存在");
            bump(sp, "view_count", 1);
            return specialistView(s, optUser(s, r), sp);
        });

        s.route("GET api/user/specialist-consult-comments", r -> {
            String id = r.need("specialist_id", "缺少专家");
            List<JsonObject> list = rows(s, "specialist_comments").stream()
                    .filter(c -> id.equals(str(c, "specialist_id")))
                    .sorted(Comparator.comparing((JsonObject c) -> str(c, "comment_at")).reversed())
                    .map(c -> {
                        JsonObject by = s.findBy("users", "id", str(c, "user_id"));
                        JsonObject o = new JsonObject();
                        o.addProperty("user_name", by == null ? "匿名用户" : str(by, "name"));
                        o.addProperty("user_avatar", by == null ? "" : str(by, "avatar"));
                        o.addProperty("comment_at", str(c, "comment_at"));
                        o.addProperty("content", str(c, "content"));
                        return o;
                    })
                    .collect(Collectors.toList());
            return page(list, r, PAGE_SIZE);
        });
    }

    /** A specialist as SpecialistBean reads it; order_status 1 once the user has a paid consult order. */
    private static JsonObject specialistView(BackendServer s, JsonObject u, JsonObject sp) {
        JsonObject v = copy(sp, PRIVATE_FIELDS);
        int status = 0;
        if (u != null) {
            for (JsonObject o : rows(s, "specialist_orders")) {
                if (num(o, "user_id") == userId(u) && num(o, "specialist_id") == num(sp, "id") && num(o, "status") == 1) status = 1;
            }
        }
        v.addProperty("order_status", status);
        return v;
    }

    // ---------------------------------------------------------------- personality tests

    private static void tests(BackendServer s) {
        s.route("GET api/tests/{category}", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject q : questions(s, r.pathVar("category"))) out.add(copy(q, "category", "dimension"));
            return out;
        });

        // Holland: a "yes" (option A) adds a point to the question's type; the types come back ranked by points.
        s.route("POST api/tests/holland/submit", r -> {
            Map<String, Integer> points = answerCounts(s, r, "holland", (q, yes) -> yes ? str(q, "dimension") : null);
            JsonObject symbol = new JsonObject();
            for (String k : HOLLAND) symbol.addProperty(k.toLowerCase(), points.getOrDefault(k, 0));
            List<String> ranked = new ArrayList<>(HOLLAND);
            ranked.sort(Comparator.comparingInt((String k) -> points.getOrDefault(k, 0)).reversed());
            JsonArray result = new JsonArray();
            for (String k : ranked) {
                JsonObject t = s.findBy("holland_types", "key", k);
                JsonObject o = new JsonObject();
                o.addProperty("key", k);
                o.addProperty("title", t == null ? k : str(t, "title"));
                o.addProperty("desc", t == null ? "" : str(t, "desc"));
                result.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("result", result);
            data.add("symbol", symbol);
            return data;
        });

        // MBTI: option A votes for the first letter of the question's pair (e.g. E of "EI"), B for the second;
        // each pair gives the letter with more votes (the first on a tie).
        s.route("POST api/tests/mbti/submit", r -> {
            Map<String, Integer> votes = answerCounts(s, r, "mbti", (q, yes) -> {
                String pair = str(q, "dimension");
                return pair.length() == 2 ? pair.substring(yes ? 0 : 1, yes ? 1 : 2) : null;
            });
            StringBuilder key = new StringBuilder();
            StringBuilder desc = new StringBuilder();
            JsonArray symbol = new JsonArray();
            for (String pair : MBTI) {
                String a = pair.substring(0, 1);
                String b = pair.substring(1);
                String k = votes.getOrDefault(a, 0) >= votes.getOrDefault(b, 0) ? a : b;
                JsonObject letter = s.findBy("mbti_letters", "key", k);
                key.append(k);
                if (letter != null) desc.append(str(letter, "desc"));
                JsonObject o = new JsonObject();
                o.addProperty("key", k);
                o.addProperty("title", letter == null ? k : str(letter, "title"));
                symbol.add(o);
            }
            JsonObject result = new JsonObject();
            result.addProperty("key", key.toString());
            result.addProperty("desc", desc.toString());
            JsonObject data = new JsonObject();
            data.add("result", result);
            data.add("symbol", symbol);
            return data;
        });
    }

    private static List<JsonObject> questions(BackendServer s, String category) {
        List<JsonObject> qs = rows(s, "tests").stream().filter(q -> category.equals(str(q, "category"))).collect(Collectors.toList());
        if (qs.isEmpty()) throw new ApiException(INVALID, "测试不存在");
        return qs;
    }

    private interface Vote {
        /** The letter an answer counts for, or null. */
        String letter(JsonObject question, boolean optionA);
    }

    /** Reads the body [{"item_id", "answer"}, ...] and counts the letters the answers vote for. */
    private static Map<String, Integer> answerCounts(BackendServer s, Req r, String category, Vote vote) {
        Map<String, JsonObject> byId = new LinkedHashMap<>();
        for (JsonObject q : questions(s, category)) byId.put(str(q, "id"), q);
        JsonElement body = jsonBody(r);
        if (!body.isJsonArray()) throw new ApiException(INVALID, "请提交测试答案");
        Map<String, Integer> counts = new LinkedHashMap<>();
        int answered = 0;
        for (JsonElement e : body.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject a = e.getAsJsonObject();
            JsonObject q = byId.get(str(a, "item_id"));
            if (q == null) continue;
            answered++;
            String letter = vote.letter(q, "true".equals(str(a, "answer")));
            if (letter != null) counts.merge(letter, 1, Integer::sum);
        }
        if (answered == 0) throw new ApiException(INVALID, "请完成测试题");
        return counts;
    }

    private static JsonElement jsonBody(Req r) {
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty() || !(text.startsWith("{") || text.startsWith("["))) return new JsonObject();
        try {
            return new JsonParser().parse(text);
        } catch (RuntimeException e) {
            throw new ApiException(INVALID, "请求内容格式不正确");
        }
    }

    // ---------------------------------------------------------------- smart choice and mock application

    private static void choice(BackendServer s) {
        // Colleges whose lowest admitted score (or rank) in the examinee's province and subject type, in the
        // latest year up to the one asked, lies near the input: c = reach, w = steady, b = safe.
        s.route("GET api/auto-choose-school", r -> {
            JsonObject u = optUser(s, r);
            String province = r.need("province_id", "请先选择地区");
            String type = r.need("score_type_id", "请选择类别");
            boolean byRank = "rank".equals(r.need("input_type", "缺少匹配方式"));
            int input = intParam(r, "input", 0);
            if (input <= 0) throw new ApiException(INVALID, "请输入分数/位次");
            int year = intParam(r, "year", latestGaokaoYear());
            Set<String> schoolProvinces = split(r.param("school_province_id"));
            Set<String> schoolAttrs = split(r.param("school_attr_id"));
            Map<String, List<JsonObject[]>> groups = new LinkedHashMap<>();
            for (String g : new String[]{"c", "w", "b"}) groups.put(g, new ArrayList<>());
            for (JsonObject c : rows(s, "colleges")) {
                if (!schoolProvinces.isEmpty() && !schoolProvinces.contains(str(c, "province_id"))) continue;
                if (!schoolAttrs.isEmpty() && java.util.Collections.disjoint(schoolAttrs, ids(c, "attr_ids"))) continue;
                JsonObject line = admissionLine(s, c, province, type, year);
                if (line == null) continue;
                String g = byRank ? rankGroup(input, num(line, "min_rank")) : scoreGroup(input - num(line, "min"));
                if (g != null) groups.get(g).add(new JsonObject[]{c, line});
            }
            JsonObject data = new JsonObject();
            for (Map.Entry<String, List<JsonObject[]>> e : groups.entrySet()) {
                e.getValue().sort(Comparator.comparingInt((JsonObject[] cl) -> num(cl[1], "min")).reversed());
                JsonArray list = new JsonArray();
                for (JsonObject[] cl : e.getValue()) list.add(collegeView(s, u, cl[0]));
                data.add(e.getKey(), list);
            }
            return data;
        });

        s.route("POST api/intention-apply", r -> {
            JsonObject u = optUser(s, r);
            String province = r.need("province_id", "请选择省份");
            String typeParam = r.need("type", "请选择科类");
            int score = intParam(r, "score", -1);
            if (score < 0 || score > 750) throw new ApiException(INVALID, "请输入正确的分数");
            r.need("highschool", "请输入就读高中");
            JsonObject type = scoreType(s, province, "1".equals(typeParam) ? "文科" : "2".equals(typeParam) ? "理科" : typeParam);
            TreeMap<Integer, String> chosen = new TreeMap<>();
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("college_ids\\[(\\d+)]").matcher(e.getKey());
                if (m.matches() && !blank(e.getValue())) chosen.put(Integer.parseInt(m.group(1)), e.getValue().trim());
            }
            if (chosen.isEmpty()) throw new ApiException(INVALID, "请至少选择一所院校");
            JsonArray out = new JsonArray();
            for (String id : chosen.values()) {
                JsonObject c = college(s, id);
                JsonObject line = admissionLine(s, c, province, str(type, "id"), latestGaokaoYear());
                JsonObject o = new JsonObject();
                o.addProperty("result", verdict(c, line, score));
                o.add("college", collegeView(s, u, c));
                out.add(o);
            }
            return out;
        });
    }

    /** The college's admission line (lowest of its batches) in the latest year up to {@code year}, or null. */
    private static JsonObject admissionLine(BackendServer s, JsonObject c, String province, String type, int year) {
        JsonObject best = null;
        for (JsonObject l : collegeLines(s, str(c, "id"), province, null)) {
            if (!type.equals(str(l, "type_id")) || num(l, "year") > year) continue;
            if (best == null || num(l, "year") > num(best, "year")
                    || num(l, "year") == num(best, "year") && num(l, "min") < num(best, "min")) {
                best = l;
            }
        }
        return best;
    }

    /** Group of a score {@code diff} points above the college's lowest score: c, w, b, or null when out of reach/range. */
    private static String scoreGroup(int diff) {
        if (diff < -REACH || diff > SAFE_MAX) return null;
        return diff < 0 ? "c" : diff < STEADY ? "w" : "b";
    }

    /** Group of a rank against the college's lowest admitted rank (a smaller rank is better). */
    private static String rankGroup(int rank, int minRank) {
        if (minRank <= 0) return null;
        if (rank > minRank) return rank <= minRank * 1.3 ? "c" : null;
        if (rank >= minRank * 0.75) return "w";
        return rank >= minRank * 0.2 ? "b" : null;
    }

    private static String verdict(JsonObject c, JsonObject line, int score) {
        String name = str(c, "name");
        if (line == null) return name + "：暂无该校在本省此科类的录取数据，无法评估。";
        int diff = score - num(line, "min");
        String ref = name + "：" + num(line, "year") + "年最低录取分" + num(line, "min") + "分，你的分数";
        String g = scoreGroup(diff);
        if (g == null) {
            return diff < 0 ? ref + "低" + -diff + "分，录取希望较小，建议调整志愿。"
                    : ref + "高" + diff + "分，可以考虑更好的院校。";
        }
        switch (g) {
            case "c":
                return ref + "低" + -diff + "分，可作为冲刺志愿。";
            case "w":
                return ref + "高" + diff + "分，有一定录取把握。";
            default:
                return ref + "高" + diff + "分，录取把握较大，可作为保底志愿。";
        }
    }

    private static Set<String> split(String csv) {
        Set<String> out = new HashSet<>();
        if (!blank(csv)) for (String p : csv.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }
}
