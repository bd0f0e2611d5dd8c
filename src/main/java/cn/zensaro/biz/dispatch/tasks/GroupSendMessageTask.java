/*
 * Passes its arguments to SendMessageTask under command 222. requestId and uid arrive in the
 * opposite order to the parent's parameters and are swapped here.
 */
package cn.zensaro.biz.dispatch.tasks;

import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;

/** IM request 222: sends a message to group {@code groupId}. */
public final class GroupSendMessageTask extends SendMessageTask {

    public GroupSendMessageTask(long groupId, String json, long requestId, long uid, MessageSendingOptions options,
                                Message message) {
        super(222, groupId, json, uid, requestId, options, message);
    }
}
