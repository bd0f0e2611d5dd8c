/*
 * Handles keeper changes for group members once the base class has resolved user names. state 1
 * sets the role flag of the listed members to group_keeper in AnnouncementCache, and state 2 sets
 * it back to group_member. After that, a keeper_added or keeper_removed notification is added to
 * the group conversation and posted, but only when the group's config value read under strings[0]
 * is 0 or the current user is among the changed members. The changed ids come from toUidList, the
 * operator from fromUid, and the message id and time from eventId and ctime.
 */
package cn.zensaro.biz.event.handler;

import java.util.List;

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
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.Message;

public class GroupKeeperEvent extends GroupMemberEvent {
    private static final String tag = GroupKeeperEvent.class.getSimpleName();
    private static final String[] strings;

    static {
        // Fills the four-entry string table at class load, one pass per slot in the order 0, 1, 2,
        // 3. In each pass, characters are XOR-ed with five constants chosen by position modulo 5,
        // and the step counter picks the next slot until the last one ends the labelled loop.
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
                        chars[pos] = (char) (c ^ (key != 0 ? key != 1 ? key != 2 ? key != 3 ? 50 : 126 : 6 : 5 : 38));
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
        strings = decoded;
    }

    public GroupKeeperEvent(GroupEventParams eventContent) {
        super(eventContent);
    }

    /**
     * The lock is this object's own monitor, so it only serialises calls on the same event
     * instance, not on different events for the same group.
     */
    private synchronized void handleKeeperChange(long operator, long gid, long id, final List<Long> member_ids,
                                                 final List<String> nicknames, long timestamp, int state) {
        // state 1: keeper added, state 2: keeper removed
        if (state == 1) {
            // Any state other than 1 or 2 leaves the stored flags unchanged, but the notification
            // path below still runs.
            AnnouncementCache.getInstance().setMemberFlags(gid, member_ids, GroupMemberInfo.Type.group_keeper.getValue());
        } else if (state == 2) {
            AnnouncementCache.getInstance().setMemberFlags(gid, member_ids, GroupMemberInfo.Type.group_member.getValue());
        }

        // Despite its name, this is true whenever the current uid is in member_ids, for keeper
        // additions as well as removals. It lets the current user see changes to their own role
        // even when the group's config value is nonzero.
        boolean myselfRemoved = member_ids.contains(BizSettings.getCurrentUid());//判断自己是否在变更的成员中
        ConversationImpl conv = ConversationManager.getInstance().getGroupConversationById(gid);
        int userInvisible = GroupConfigCache.getIntValue(gid, strings[0]);
        // getGroupConversation is tried only when no conversation is found by id, and only under
        // the same condition that allows posting. This avoids bringing up a conversation whose
        // notification would then be suppressed.
        if (conv == null && (userInvisible == 0 || myselfRemoved)) {//加载非显示的conv
            conv = ConversationManager.getInstance().getGroupConversation(gid);
        }
        if (conv != null && (userInvisible == 0 || myselfRemoved)) {
            // For a state other than 1 or 2, the notification type passed here is null.
            GroupEventContent event_content = GroupEventContent.newGroupEvent(gid, operator,
                    state == 1 ? EventNotificationContent.EventNotificationType.group_keeper_added
                            : state == 2 ? EventNotificationContent.EventNotificationType.group_keeper_removed : null,
                    member_ids, nicknames, null);
            // newGroupEvent can return null; in that case nothing is created or posted, and
            // nothing is logged either.
            if (event_content != null) {
                // The event id and ctime become the message's id and timestamp, so repeated
                // deliveries produce the same message identity.
                Message msg = conv.createReceiveMessage(event_content, "", strings[3], "", timestamp, id, "");
                NotificationHelper.getInstance()
                        .postMessageEvent(0, strings[2], msg);
            }
        } else {
            // Reached when no conversation exists or the config value is nonzero and the current
            // user is not affected.
            Logger.debug(tag, strings[1]);
        }
    }

    @Override
    protected final void onMembersLoaded(final List<String> memberNames) {
        // memberNames comes from looking up toUidList followed by fromUid (when nonzero), so its
        // order follows that list, not member_ids alone.
        handleKeeperChange(params.getFromUid(), params.getGid(), params.getEventId(), params.getToUidList(), memberNames,
                params.getCtime(), params.getState());
    }
}
