/*
 * Deduplicates and runs message-content fetches per conversation. prepareToRequest copies the
 * given ids into a new ConvEntity and registers it in the shared requests map under a key built
 * from uid, seq and conversation key. It starts an anonymous task only when that key was not
 * already registered. The task lists the primary ids and then the secondary ids in its path,
 * appends the parsed message strings to the entity, removes the key and reports to the callback.
 * clearCache drops every key, so a fetch that is still in flight can then be started a second
 * time.
 */
package cn.zensaro.biz.httptask.task;

import cn.zensaro.broadcast.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches the contents of the messages a conversation sync listed (per conversation key and sync round); a key
 * already being fetched in the round is not asked for again until {@link #clearCache()}.
 */
public final class GetChatMsgTaskMng {

    /** Result of one conversation's fetch. */
    public interface GetMessageContentCallback {
        void gotResult(int status, String desc, ConvEntity conversation);
    }

    /** The messages fetched for one conversation: ids asked for and the message JSONs received. */
    public static final class ConvEntity {
        public String key;
        public List<Long> primaryIds = new ArrayList<>();
        public List<Long> secondaryIds = new ArrayList<>();
        public List<Long> trackedIds = new ArrayList<>();
        public List<String> messages = new ArrayList<>();

        @Override
        public String toString() {
            return "ConvEntity{key=" + key + ", primary=" + primaryIds + ", secondary=" + secondaryIds
                    + ", received=" + messages.size() + "}";
        }
    }

    /**
     * Created lazily in getInstance; the synchronized getter makes concurrent first calls share
     * one instance.
     */
    private static GetChatMsgTaskMng instance;

    /**
     * Maps a request key to the entity of a fetch in flight. It is a ConcurrentHashMap, so
     * putIfAbsent stays atomic when several threads prepare requests.
     */
    private final Map<String, ConvEntity> requests = new ConcurrentHashMap<>();

    private GetChatMsgTaskMng() {
    }

    public static synchronized GetChatMsgTaskMng getInstance() {
        if (instance == null) {
            instance = new GetChatMsgTaskMng();
        }
        return instance;
    }

    public void clearCache() {
        requests.clear();
    }

    public void prepareToRequest(long uid, long seq, String key, final GetMessageContentCallback callback,
                                 List<Long> primaryIds, List<Long> secondaryIds, Collection<Long> trackedIds) {
        final ConvEntity entity = new ConvEntity();
        entity.key = key;
        entity.primaryIds.addAll(primaryIds);
        entity.secondaryIds.addAll(secondaryIds);
        entity.trackedIds.addAll(trackedIds);
        // Example: uid 7, seq 3 and key "abc" give "7/3/abc", so the same conversation is fetched
        // separately in another sync round.
        final String requestKey = uid + "/" + seq + "/" + key;
        // putIfAbsent returns the existing entity when the key is taken. The new entity is then
        // dropped, and this caller's callback is not called for this request.
        if (requests.putIfAbsent(requestKey, entity) != null) {
            return;
        }
        new AbstractTask(null, false) {
            @Override
            protected String path() {
                StringBuilder path = new StringBuilder("/messages?conversation=").append(entity.key).append("&ids=");
                for (Long id : entity.primaryIds) {
                    path.append(id).append(',');
                }
                for (Long id : entity.secondaryIds) {
                    path.append(id).append(',');
                }
                return path.toString();
            }

            @Override
            protected void onSuccess(String json) {
                List<String> messages = JsonUtil.fromJson(json,
                        new cn.zensaro.support.google.gson.reflect.TypeToken<List<String>>() { });
                if (messages != null) {
                    entity.messages.addAll(messages);
                }
                // The key is removed before the callback, so the callback may start a fresh
                // request for the same conversation and round.
                requests.remove(requestKey);
                callback.gotResult(0, "", entity);
            }

            @Override
            protected void onFailure(int code, String desc) {
                requests.remove(requestKey);
                callback.gotResult(code, desc, entity);
            }
        }.execute();
    }
}
