/*
 * Responds to event type 6 by clearing three per-user fields in UserInfoCache for the user in
 * fromUid, after logging a fixed info line. The group id in params is not used.
 */
package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.log.Logger;

/**
 * 收到重置事件时清除该用户的标记与备注
 */
public class GroupStateReset extends GroupEventTask {
    private static final String tag = GroupStateReset.class.getSimpleName();
    private static final String message;

    static {
        // Builds the info message at class load by XOR-ing each character with one of five
        // constants chosen by position modulo 5.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            do {
                int index = pos;
                while (true) {
                    char c = chars[pos];
                    int key = index % 5;
                    chars[pos] = (char) (c ^ (key != 0 ? key != 1 ? key != 2 ? key != 3 ? 41 : 74 : 53 : 24 : 29));
                    index++;
                    if (length != 0) {
                        break;
                    }
                    pos = length;
                }
                pos = index;
            } while (length > pos);
        }
        message = new String(chars).intern();
    }

    public GroupStateReset(GroupEventParams eventContent) {
        super(eventContent);
    }

    @Override
    protected final void clearGroupState() {
        Logger.info(tag, message);
        UserInfoCache.getInstance().updateMarked(params.getFromUid(), false);
        UserInfoCache.getInstance().updateNoteText(params.getFromUid(), "");
        UserInfoCache.getInstance().updateNotename(params.getFromUid(), "");
    }
}
