/*
 * Wraps two Gson instances behind static helpers for turning objects into JSON and back. One
 * instance handles every field; the other reads and writes only fields marked with @Expose, and
 * toJsonTree, toExposedJson and the fromExposedJson overloads use it. parseList reads a JSON array
 * and hands each element, re-serialized as a string, to a caller-supplied Parser. The two-entry
 * strings table, filled by the static initializer, supplies the log tag and message used when
 * parsing fails.
 */
package cn.zensaro.broadcast;

import cn.zensaro.support.google.gson.Gson;
import cn.zensaro.support.google.gson.GsonBuilder;
import cn.zensaro.support.google.gson.JsonArray;
import cn.zensaro.support.google.gson.JsonElement;
import cn.zensaro.support.google.gson.JsonSyntaxException;
import cn.zensaro.support.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import cn.zensaro.log.Logger;

public final class JsonUtil {
    private static Gson gson = new GsonBuilder().create();
    private static Gson exposedGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static JsonElement toJsonTree(Object obj) {
        return exposedGson.toJsonTree(obj);
    }

    /**
     * 通过JsonElement返回对象
     */
    public static <T> T fromJsonElement(JsonElement json, TypeToken<T> typeToken) {
        return gson.fromJson(json, typeToken.getType());
    }

    /**
     * 通过JsonElement返回对象
     */
    public static <T> T fromJsonElement(JsonElement json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * 根据类型返回对象
     */
    public static <T> T fromJson(String s, TypeToken<T> typeToken) {
        return gson.fromJson(s, typeToken.getType());
    }

    /**
     * 根据类型返回对象
     */
    public static <T> T fromJson(String s, Class<T> classOfT) {
        return gson.fromJson(s, classOfT);
    }

    /**
     * 把JsonArray字符串解析为list，有元素解析为null时返回null
     *
     * @param s 要解析的Json数组字符串
     */
    public static <T> Collection<T> parseList(String s, Parser<T> parser) {
        // Result stays null when s holds no array, for example when Gson returns null for null
        // input. An empty array yields an empty list.
        Collection<T> result = null;
        try {
            JsonArray dataArray = JsonUtil.fromJson(s, JsonArray.class);
            if (dataArray != null) {
                result = new ArrayList<T>();
                for (JsonElement data : dataArray) {
                    // Each element is turned back into its JSON text so the Parser works on
                    // strings, not on JsonElement.
                    T item = parser.fromJson(data.toString());
                    if (item == null) {
                        // One element that parses to null discards the whole list and returns
                        // null.
                        return null;
                    }
                    result.add(item);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed. The result is then whatever was built so far:
            // null if the array itself failed to parse, otherwise the elements added before the
            // failure.
            Logger.warn(strings[0], new StringBuilder(strings[1]).append(e.getMessage()).toString());
            e.printStackTrace();
        }
        return result;
    }

    public static Map<String, String> parseMap(String value) throws JsonSyntaxException {
        // The anonymous TypeToken subclass keeps the Map<String, String> generic type available to
        // Gson at runtime. Malformed JSON throws JsonSyntaxException to the caller.
        return gson.fromJson(value, new TypeToken<Map<String, String>>() {}.getType());
    }

    /**
     * 通过Json字符串返回对象，只处理带@Expose注解的字段
     */
    public static <T> T fromExposedJson(String json, TypeToken<T> typeToken) {
        return exposedGson.fromJson(json, typeToken.getType());
    }

    /**
     * 通过Json字符串返回对象，只处理带@Expose注解的字段
     */
    public static <T> T fromExposedJson(String json, Class<T> classOfT) {
        return exposedGson.fromJson(json, classOfT);
    }

    /**
     * 把对象转换为Json字符串
     */
    public static String toExposedJson(Object o) {
        return exposedGson.toJson(o);
    }

    /**
     * 把对象转换为JSON字符串
     */
    public static String toJson(Object o) {
        return gson.toJson(o);
    }

    /**
     * Converts the JSON text of one array element into an item. Returning null makes parseList
     * return null.
     */
    public interface Parser<T> {
        T fromJson(String json);
    }

    private final static String[] strings = new String[2];
    static {
        // The first pass stores strings[0] and moves to state 0. The second pass stores strings[1]
        // and leaves the loop. Each character is XORed with a key chosen by its position modulo 5.
        String s = "";
        int i = 0, v = -1;
        decode:
        while (true) {
            char[] c = s.toCharArray();
            int len = c.length;
            boolean x = len <= 1;
            int y = 0;
            while (true) {
                if (x) {
                    int o = y;
                    char c1 = c[y];
                    int t = o % 5;
                    c[y] = ((char) (c1 ^ (t != 0 ? t != 1 ? t != 2 ? t != 3 ? 87 : 96 : 91 : 59 : 114)));
                    y = o + 1;
                    x = false;
                    continue;
                } else if (len > y) {
                    x = true;
                    continue;
                }

                String w = new String(c).intern();
                switch (v) {
                    case 0:
                        strings[i] = w;
                        break decode;
                    default:
                        strings[i] = w;
                        s = "";
                        v = 0;
                        i = 1;
                        break;
                }
                break;
            }
        }
    }
}
