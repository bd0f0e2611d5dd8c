/*
 * Handles a group owner change: it records the new owner in AnnouncementCache and posts a
 * group_owner_changed notice into the group conversation. The new owner is taken as the first id
 * in the event's target list. A conversation is opened and a notice posted only when the group's
 * config flag is 0 or the current user is among the targets. When that test fails, or no
 * conversation can be had, a debug line is logged instead.
 */
package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.conversation2.GroupEventContent;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.message.GroupConfigCache;
import cn.zensaro.biz.notification.NotificationHelper;
import cn.zensaro.log.Logger;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.model.Message;

import java.util.List;

public class GroupOwnerChangedHandler extends GroupMemberEvent {

    /**
     * Index 0 goes to postMessageEvent, 1 is the debug text for the skipped case, 2 is the getFlag
     * key and 3 goes to createReceiveMessage.
     */
    private static final String[] STRINGS;
    private static final String TAG = GroupOwnerChangedHandler.class.getSimpleName();

    // 解密字符串表
    static {
        // Same fill scheme as the other handlers: four slots filled in order, with STRINGS
        // published after the last.
        String[] strings = new String[4];
        String encoded = "";
        int state = -1;
        int slot = 0;
        decode: while (true) {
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
                    int next = pos;
                    while (true) {
                        char current = chars[pos];
                        int mod = next % 5;
                        chars[pos] = (char) (current ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 88 : 71 : 31 : 2 : 3));
                        next++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = next;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String decoded = new String(chars).intern();
                    if (state != 0) {
                        if (state != 1) {
                            if (state != 2) {
                                strings[slot] = decoded;
                                encoded = "";
                                state = 0;
                                slot = 1;
                                break;
                            }
                            strings[slot] = decoded;
                            STRINGS = strings;
                            break decode;
                        }
                        strings[slot] = decoded;
                        encoded = "";
                        state = 2;
                        slot = 3;
                        break;
                    }
                    strings[slot] = decoded;
                    encoded = "";
                    state = 1;
                    slot = 2;
                    break;
                }
                pending = 1;
            }
        }
    }

    public GroupOwnerChangedHandler(GroupEventParams params) {
        super(params);
    }

    @Override
    protected final void onMembersLoaded(List<String> memberNames) {
        long from = params.getFromUid();
        long groupId = params.getGid();
        long msgId = params.getEventId();
        List<Long> memberIds = params.getToUidList();
        long msgTime = params.getCtime();

        // An empty target list leaves the cached owner unchanged, but the notice logic below still
        // runs.
        if (!memberIds.isEmpty()) {
            // Example: targets [88, 12] make 88 the owner. Later entries are still passed to the
            // notice content.
            long newOwnerId = memberIds.get(0);
            AnnouncementCache.getInstance().updateOwner(groupId, newOwnerId);
        }
        // The current user being among the targets overrides a non-zero flag, both for opening and
        // for posting.
        boolean isMember = memberIds.contains(BizSettings.getUserId());
        ConversationImpl sourceConversation = ConversationManager.getInstance()
                .getGroupConversationById(groupId);
        int flag = GroupConfigCache.getFlag(groupId, STRINGS[2]);
        if (null == sourceConversation && (0 == flag || isMember)) {
            sourceConversation = ConversationManager.getInstance()
                    .getGroupConversation(groupId);
        }
        if (null != sourceConversation && (0 == flag || isMember)) {
            GroupEventContent content = GroupEventContent.newGroupEvent(
                    groupId,
                    from,
                    EventNotificationContent.EventNotificationType.group_owner_changed,
                    memberIds,
                    memberNames,
                    null
            );
            // If newGroupEvent returns null, nothing is posted and nothing is logged.
            if (null != content) {
                Message msg = sourceConversation.createReceiveMessage(
                        content, "", STRINGS[3], "", msgTime, msgId, "");
                NotificationHelper.getInstance().postMessageEvent(
                        0,
                        STRINGS[0],
                        msg);
            }
        } else {
            // Reached when no conversation is available, or when the flag is non-zero and the user
            // is not a target.
            Logger.d(TAG, STRINGS[1]);
        }
    }
}
