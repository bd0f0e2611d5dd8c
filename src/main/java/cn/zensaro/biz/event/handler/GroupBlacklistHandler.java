/*
 * Converts group blacklist events into a GroupBlackListChangedEvent for listeners. After members
 * load, buildChangeEntity maps the event's extra code to an "added" or "removed" change carrying
 * the sender, the target uids and the creation time. An unknown code is logged and yields null, in
 * which case nothing is posted. The log prefix is built from an XOR-encoded literal in the static
 * initializer.
 */
package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.property.EventBus2;
import cn.zensaro.log.Logger;
import cn.jpush.im.android.api.event.GroupBlackListChangedEvent;

import java.util.ArrayList;
import java.util.List;

public class GroupBlacklistHandler extends GroupMemberEvent {
    private static final String logPrefix;
    private static final String TAG;

    static {
        // XOR-decodes the obfuscated log text.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (length <= 1 || length > index) {
            do {
                int position = index;
                while (true) {
                    char current = chars[index];
                    int keyIndex = position % 5;
                    // The five constants repeat by character position; the decoded text becomes
                    // the prefix of the unknown-code log line.
                    chars[index] = (char) (current ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 81 : 123 : 49 : 61 : 20));
                    position++;
                    if (length != 0) {
                        break;
                    }
                    index = length;
                }
                index = position;
            } while (length > index);
        }
        logPrefix = new String(chars).intern();
        TAG = GroupBlacklistHandler.class.getSimpleName();
    }

    public GroupBlacklistHandler(GroupEventParams params) {
        super(params);
    }

    /**
     * Static, so the mapping works without a handler instance; callers must handle a null return
     * for unrecognised codes.
     */
    public static GroupBlackListChangedEvent.ChangeEntity buildChangeEntity(GroupEventParams params) {
        GroupBlackListChangedEvent.ChangeEntity entity;
        switch(params.getExtra()) {
        // Extra 89 means the listed uids were added to the blacklist; 90 means they were removed.
        case 89:
            entity = new GroupBlackListChangedEvent.ChangeEntity(params.getFromUid(), GroupBlackListChangedEvent.ChangeEntity.Type.users_added_into_blackList, params.getToUidList(), params.getCtime());
            break;
        case 90:
            entity = new GroupBlackListChangedEvent.ChangeEntity(params.getFromUid(), GroupBlackListChangedEvent.ChangeEntity.Type.users_deleted_from_blackList, params.getToUidList(), params.getCtime());
            break;
        default:
            // For example, extra 91 logs the prefix followed by 91 and returns null.
            Logger.debug(TAG, logPrefix + params.getExtra());
            entity = null;
        }

        return entity;
    }

    @Override
    protected final void onMembersLoaded(List<String> usernames) {
        GroupBlackListChangedEvent.ChangeEntity entity = buildChangeEntity(this.params);
        // A null entity means the code was not recognised, so no event reaches listeners.
        if(entity != null) {
            List<GroupBlackListChangedEvent.ChangeEntity> entities = new ArrayList<>();
            entities.add(entity);
            // Each posted event holds exactly one change entity for this group id.
            GroupBlackListChangedEvent event = new GroupBlackListChangedEvent(this.params.getGid(), entities);
            EventBus2.getDefault().post(event);
        }

    }
}
