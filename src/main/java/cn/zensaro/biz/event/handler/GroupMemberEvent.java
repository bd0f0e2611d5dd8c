/*
 * Base for member events that need display names before acting. handle builds an id list from
 * toUidList plus the operator, asks UserIdUtils for the names asynchronously, and passes a
 * successful result to the subclass's onMembersLoaded. Duplicate checks here are keyed by the
 * event's group id rather than group 0. execute marks the event as handled as soon as handle
 * returns, which is right after the lookup is issued. So a failed lookup is only logged, and the
 * event is still recorded, so onMembersLoaded is not retried for that id.
 */
package cn.zensaro.biz.event.handler;

import java.util.ArrayList;
import java.util.List;

import cn.zensaro.biz.conversation.GroupMemberCache;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.util.UserIdUtils;
import cn.zensaro.log.Logger;

public abstract class GroupMemberEvent extends GroupEventBase {
    private final static String tag = GroupMemberEvent.class.getSimpleName();
    // texts used by the user lookup callback
    private static final String[] resultStrings;

    static {
        // Fills the four-entry log-text table at class load, one slot per pass in the order 0 to
        // 3. Characters are XOR-ed with five constants selected by position modulo 5.
        String[] decoded = new String[4];
        String encoded = "";
        int step = -1;
        int slot = 0;
        decoding: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int pending;
            if (length <= 1) {
                pending = 1;
            } else {
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int index = pos;
                    while (true) {
                        char c = chars[pos];
                        int key = index % 5;
                        chars[pos] = (char) (c ^ (key != 0 ? key != 1 ? key != 2 ? key != 3 ? 85 : 24 : 3 : 101 : 18));
                        index++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = index;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    if (step != 0) {
                        if (step != 1) {
                            if (step != 2) {
                                decoded[slot] = value;
                                encoded = "";
                                step = 0;
                                slot = 1;
                                break;
                            }
                            decoded[slot] = value;
                            break decoding;
                        }
                        decoded[slot] = value;
                        encoded = "";
                        step = 2;
                        slot = 3;
                        break;
                    }
                    decoded[slot] = value;
                    encoded = "";
                    step = 1;
                    slot = 2;
                    break;
                }
                pending = 1;
            }
        }
        resultStrings = decoded;
    }

    GroupMemberEvent(GroupEventParams eventContent) {
        super(eventContent);
    }

    @Override
    protected final void handle() {
        // Uses a new list so the operator can be appended without changing the list held in
        // params.
        List<Long> usersToLoad = new ArrayList<Long>();
        usersToLoad.addAll(params.getToUidList());
        long deletor = params.getFromUid();
        // fromUid 0 means there is no operator. For example, toUidList [5, 6] with fromUid 9 gives
        // [5, 6, 9], and with fromUid 0 it gives [5, 6].
        if (deletor != 0) {
            usersToLoad.add(deletor);
        }
        UserIdUtils.getUserNames(usersToLoad, new UserIdUtils.LookupCallback(false) {
            @Override
            public void gotResult(int status, String desc, List<String> userNameList) {
                // Logs every lookup result, including failures, with the target ids, the names and
                // the event type.
                Logger.info(tag, resultStrings[3]
                        + params.getToUidList() + resultStrings[1] + userNameList + resultStrings[2]
                        + params.getEventType());

                // A nonzero status or a null list stops here, so the subclass never sees a partial
                // result.
                if (status != 0 || userNameList == null) {
                    Logger.warn(tag, resultStrings[0]);
                    return;
                }
                onMembersLoaded(userNameList);
            }
        });

    }

    /**
     * Called from the lookup callback, possibly on another thread; memberNames follows the lookup
     * order described in handle.
     */
    protected abstract void onMembersLoaded(final List<String> memberNames);



    @Override
    protected final boolean isHandled() {
        // Keyed by gid, so the same event id arriving for two different groups is treated as two
        // separate events.
        return GroupMemberCache.getInstance().hasMember(params.getGid(), params.getEventId());
    }

    @Override
    protected final void markHandled() {
        GroupMemberCache.getInstance().addMember(params.getGid(), params.getEventId(), params.getCtime());
    }
}
