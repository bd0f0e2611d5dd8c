/*
 * Base for group event handlers that skips any event whose id is already recorded in
 * GroupMemberCache. execute checks that record, calls the subclass's handle, and then writes the
 * record. This class keys the record under group 0, and subclasses can override isHandled and
 * markHandled to key it another way.
 */
package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.conversation.GroupMemberCache;
import cn.zensaro.biz.im.dispatch.ImMessageProto;
import cn.zensaro.log.Logger;

public abstract class GroupEventBase {
    private static final String tag = GroupEventBase.class.getSimpleName();
    private static final String prefix;

    static {
        // Builds the debug prefix once at class load by XOR-ing each character with one of five
        // constants, chosen by the character's position modulo 5.
        char[] chars = ""
                .toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            do {
                int index = pos;
                while (true) {
                    char c = chars[pos];
                    int key = index % 5;
                    chars[pos] = (char) (c ^ (key != 0 ? key != 1 ? key != 2 ? key != 3 ? 33 : 108 : 58 : 85 : 75));
                    index++;
                    if (length != 0) {
                        break;
                    }
                    pos = length;
                }
                pos = index;
            } while (length > pos);
        }
        prefix = new String(chars).intern();
    }

    /**
     * Payload of the event, read by every subclass and by the duplicate checks; package-private so
     * handlers in this package reach it directly.
     */
    ImMessageProto.GroupEventParams params;

    GroupEventBase(ImMessageProto.GroupEventParams eventContent) {
        this.params = eventContent;
    }

    protected abstract void handle();

    /**
     * 只有当该事件没被处理过的时候，才执行该事件。
     */
    public final void execute() {
        // markHandled runs only after handle returns normally, so if handle throws, the event is
        // not recorded and a later delivery of the same id will run it again.
        if (!isHandled()) {
            handle();
            markHandled();
        } else {
            Logger.debug(tag, prefix + params.getEventId());
        }
    }

    /**
     * 判断该事件是否被处理过了。
     * @return 是否被处理过了
     */
    protected boolean isHandled() {
        // Group id 0 serves as a shared key here, so an event id is matched regardless of which
        // group it belongs to.
        return GroupMemberCache.getInstance().hasMember(0, params.getEventId());
    }

    /**
     * 标记该事件已被处理
     */
    protected void markHandled() {
        // The event's ctime is stored next to its id in the record.
        GroupMemberCache.getInstance().addMember(0, params.getEventId(), params.getCtime());
    }
}
