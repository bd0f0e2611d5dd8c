/*
 * Turns a group event's numeric type into a fresh handler object from a single switch on
 * getEventType. Each recognised code is bound to one handler class. Any other code is logged at
 * warn level with the type appended and gets a FallbackGroupEvent, so create returns a non-null
 * handler for every input. The factory keeps no state between calls: each call builds a new
 * instance around the given params.
 */
package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.log.Logger;

public class GroupEventFactory {
    private static final String tag = GroupEventFactory.class.getSimpleName();
    private static final String unknownTypePrefix;

    static {
        // Builds the warning prefix at class load by XOR-ing each character with one of five
        // constants picked by position modulo 5.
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
                    chars[pos] = (char) (c ^ (key != 0 ? key != 1 ? key != 2 ? key != 3 ? 39 : 33 : 21 : 11 : 9));
                    index++;
                    if (length != 0) {
                        break;
                    }
                    pos = length;
                }
                pos = index;
            } while (length > pos);
        }
        unknownTypePrefix = new String(chars).intern();
    }

    /**
     * Codes are not grouped by number; related events use scattered values. For example, 9 leads
     * to GroupMemberExitEvent, 11 to GroupMemberRemovedEvent and 65 to GroupMembersAddedEvent. A
     * code such as 3 matches no case, so it is logged and handled by FallbackGroupEvent.
     */
    public static GroupEventBase create(GroupEventParams eventParams) {
        GroupEventBase event;
        // getEventType is read once for the switch; the default branch reads it again only to put
        // it in the log line.
        switch (eventParams.getEventType()) {
            // Every case ends in break, so the order of cases does not matter and no code falls
            // through to the default.
            case 1:
                event = new GroupCreatedEvent(eventParams);
                break;

            case 37:
                event = new GroupInfoChangedEvent(eventParams);
                break;

            case 38:
                event = new GroupAdminAddedEvent(eventParams);
                break;

            case 39:
                event = new GroupAdminRemovedEvent(eventParams);
                break;

            case 40:
                event = new OwnerTransferredEvent(eventParams);
                break;

            case 65:
                event = new GroupMembersAddedEvent(eventParams);
                break;

            case 9:
                event = new GroupMemberExitEvent(eventParams);
                break;

            case 11:
                event = new GroupMemberRemovedEvent(eventParams);
                break;

            case 80:
                event = new GroupKeeperEvent(eventParams);
                break;

            case 88:
                event = new GroupAtMemberEvent(eventParams);
                break;

            case 10:
                event = new GroupAtAllEvent(eventParams);
                break;

            case 7:
                event = new UserBlackAddedEvent(eventParams);
                break;

            case 8:
                event = new UserBlackRemovedEvent(eventParams);
                break;

            case 89:
                event = new GroupNoTextMemberEvent(eventParams);
                break;

            case 86:
                event = new UserNoTextAddedEvent(eventParams);
                break;

            case 87:
                event = new UserNoTextRemovedEvent(eventParams);
                break;

            case 85:
                event = new GroupBlockedEvent(eventParams);
                break;

            case 12:
                event = new GroupUnblockedEvent(eventParams);
                break;

            case 55:
                event = new GroupMemberExtChangedEvent(eventParams);
                break;

            case 5:
                event = new CancelAllJoinRequestsEvent(eventParams);
                break;

            case 2:
                event = new UserCancelJoinRequestEvent(eventParams);
                break;

            case 82:
                event = new GroupMemberJoinRequestEvent(eventParams);
                break;

            case 6:
                event = new GroupStateReset(eventParams);
                break;

            // Unknown types are not rejected. They still yield a handler, so callers never have to
            // check for null.
            default:
                Logger.warn(tag, unknownTypePrefix + eventParams.getEventType());
                event = new FallbackGroupEvent(eventParams);
        }

        return event;
    }
}
