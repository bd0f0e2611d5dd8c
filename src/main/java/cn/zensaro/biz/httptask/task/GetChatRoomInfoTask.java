/*
 * Requests chat-room details for a set of room ids, each listed in the query of the path. The
 * parsed ChatRoomDetail objects reach the callback as a list of ChatRoomInfo.
 */
package cn.zensaro.biz.httptask.task;

import cn.zensaro.biz.conversation2.ChatRoomDetail;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.broadcast.JsonUtil;
import cn.zensaro.support.google.gson.reflect.TypeToken;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.ChatRoomInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Fetches the info of the chat rooms {@code roomIds}; the callback gets them as ChatRoomDetail. */
public final class GetChatRoomInfoTask extends AbstractTask {

    /**
     * Held by reference as given, and iterated in the set's own order when the path is built.
     */
    private final Set<Long> roomIds;

    public GetChatRoomInfoTask(Set<Long> roomIds, RequestCallback<List<ChatRoomInfo>> callback,
                               boolean waitForCompletion) {
        super(callback, waitForCompletion);
        this.roomIds = roomIds;
    }

    @Override
    protected String path() {
        StringBuilder path = new StringBuilder("/chatrooms?ids=");
        // For ids 5 and 9 the path becomes "/chatrooms?ids=5,9," in iteration order, with a comma
        // after each id.
        for (Long id : roomIds) {
            path.append(id).append(',');
        }
        return path.toString();
    }

    @Override
    protected void onSuccess(String json) {
        List<ChatRoomDetail> rooms = JsonUtil.fromJson(json, new TypeToken<List<ChatRoomDetail>>() { });
        // A null parse result becomes an empty list, so the callback always gets a list. The copy
        // compiles because each ChatRoomDetail is a ChatRoomInfo.
        List<ChatRoomInfo> result = rooms == null ? new ArrayList<ChatRoomInfo>() : new ArrayList<ChatRoomInfo>(rooms);
        CallbackUtils.dispatchResult(callback, 0, "", result);
    }
}
