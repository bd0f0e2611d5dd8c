/*
 * Holds the completion and progress callbacks per message in two concurrent maps keyed by a
 * (target, appKey, id) list. Registering appends to that key's copy-on-write list. The get methods
 * return the live list or null. removeCallbacks and clearProgressCallbacks take the whole list out
 * and return it, so each list is handed out for notification once.
 */
package cn.zensaro.biz.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.api.BasicCallback;

/** Registry of the completion and progress callbacks waiting on a message, keyed by (target, appKey, id). */
public final class CallbackRegistry {
    private static final Map<List<Object>, Collection<BasicCallback>> callbacks = new ConcurrentHashMap<>();
    private static final Map<List<Object>, Collection<ProgressUpdateCallback>> progressCallbacks = new ConcurrentHashMap<>();

    private CallbackRegistry() {
    }

    private static List<Object> key(String target, String appKey, int id) {
        // Arrays.asList lists compare element by element, so keys built from equal values match;
        // the id is boxed to Integer.
        return Arrays.<Object>asList(target, appKey, id);
    }

    public static void registerCallback(String target, String appKey, int id, BasicCallback callback) {
        // computeIfAbsent makes the list atomically, so concurrent registrations for one message
        // land in one list; the same callback added twice is kept twice.
        callbacks.computeIfAbsent(key(target, appKey, id), k -> new CopyOnWriteArrayList<>()).add(callback);
    }

    public static void registerProgressCallback(String target, String appKey, int id, ProgressUpdateCallback callback) {
        progressCallbacks.computeIfAbsent(key(target, appKey, id), k -> new CopyOnWriteArrayList<>()).add(callback);
    }

    public static Collection<BasicCallback> getCallbacks(String target, String appKey, int id) {
        return callbacks.get(key(target, appKey, id));
    }

    public static Collection<BasicCallback> removeCallbacks(String target, String appKey, int id) {
        return callbacks.remove(key(target, appKey, id));
    }

    public static Collection<ProgressUpdateCallback> getProgressCallbacks(String target, String appKey, int id) {
        return progressCallbacks.get(key(target, appKey, id));
    }

    public static Collection<ProgressUpdateCallback> clearProgressCallbacks(String target, String appKey, int id) {
        return progressCallbacks.remove(key(target, appKey, id));
    }
}
