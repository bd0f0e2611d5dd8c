/*
 * Handles member-exit events in two modes, chosen by fromUid. With fromUid 0 the group is treated
 * as dissolved: its cached member map and group entry are cleared, and a group_dissolved
 * notification is posted without looking at config or names. With a nonzero fromUid, the cached
 * members and possibly the owner are updated. If the current user is among those leaving, two
 * group fields are zeroed and the group is dropped from AnnouncementCache. A group_member_exit
 * notification is then posted when a conversation exists and the config value is 0 or the current
 * user left.
 */
package cn.zensaro.biz.event.handler;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;

import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.conversation2.GroupEventContent;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.message.GroupConfigCache;
import cn.zensaro.biz.notification.NotificationHelper;
import cn.zensaro.biz.util.StringUtils;
import cn.zensaro.log.Logger;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.model.Message;

public class GroupMemberExitEvent extends GroupMemberEvent {
    private final static String tag = GroupMemberExitEvent.class.getSimpleName();
    private static final String[] strings;

    static {
        // Fills the six-entry string table at class load, one pass per slot in the order 0 to 5.
        // Characters are XOR-ed with five constants picked by position modulo 5, and the step
        // counter moves to the next slot until the sixth ends the loop.
        String[] decoded = new String[6];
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
                        chars[pos] = (char) (c ^ (key != 0 ? key != 1 ? key != 2 ? key != 3 ? 16 : 92 : 121 : 17 : 100));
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
                                if (step != 3) {
                                    if (step != 4) {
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
                                slot = 5;
                                encoded = "";
                                step = 4;
                                break;
                            }
                            decoded[slot] = value;
                            encoded = "";
                            step = 3;
                            slot = 4;
                            break;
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

    public GroupMemberExitEvent(GroupEventParams eventContent) {
        super(eventContent);
    }

    /**
     * Synchronising on the instance monitor serialises only calls on this event object.
     */
    private synchronized void handleMemberExit(long deletor, long gid, long id, final List<Long> memberIDs,
                                               final List<String> nicknames, long timestamp, String newOwner) {
        // The leaving ids go to the announcement cache before any other step, so the membership
        // update happens even when no notification is shown.
        AnnouncementCache.getInstance().updateMembers(gid, memberIDs);
        // newOwner is the String form of params' extra field. A parsed value of 0 means no owner
        // change, and only a nonzero result updates the owner.
        long new_owner = StringUtils.parseNewOwner(newOwner);
        if (new_owner != 0) {
            AnnouncementCache.getInstance().updateOwner(gid, new_owner);
        }

        boolean myselfRemoved = memberIDs.contains(BizSettings.getCurrentUid());//判断是否为自身离开群
        // Read before the self-exit reset below, which zeroes a field under this same key, so the
        // visibility decision uses the value from before this event.
        int userInvisible = GroupConfigCache.getIntValue(gid, strings[5]);
        if(myselfRemoved) {
            ContentValues values = new ContentValues();
            values.put(strings[5], 0);
            values.put(strings[4], 0);
            AnnouncementCache.getInstance().updateGroup(gid, values);
            // Casting null to Map selects the Map overload of replaceMembers; without the cast the
            // call could be ambiguous at compile time.
            AnnouncementCache.getInstance().replaceMembers(gid, (Map) null);
            AnnouncementCache.getInstance().deleteGroup(gid);
        }
        ConversationImpl conv = ConversationManager.getInstance().getGroupConversationById(gid);
        // Unlike the removal handler, this one never creates a conversation when the current user
        // left. If the user left and no conversation exists, the debug log below is the only
        // trace.
        if (conv == null && userInvisible == 0 && !myselfRemoved) { //加载非显示的conv
            //如果是自己被移出群聊，则不应该再创建会话
            conv = ConversationManager.getInstance().getGroupConversation(gid);
        }
        // When the current user left, an existing conversation gets the notice even if the config
        // value was nonzero.
        if (conv != null && (userInvisible == 0 || myselfRemoved)) {
            GroupEventContent event_content = GroupEventContent.newGroupEvent(gid, deletor,
                    EventNotificationContent.EventNotificationType.group_member_exit,
                    memberIDs, nicknames, null);
            if (event_content != null) {
                // The event id and ctime set the message id and time, the same as in the dissolved
                // path.
                Message msg = conv.createReceiveMessage(event_content, "", strings[2], "", timestamp, id, "");
                NotificationHelper.getInstance()
                        .postMessageEvent(0, strings[1], msg);
            }
        } else {
            Logger.debug(tag, strings[3]);
        }
    }

    @Override
    protected final void onMembersLoaded(final List<String> memberNames) {
        if (params.getFromUid() == 0) {//群被解散，没有操作的人
            // Always 0 in this branch, so the dissolved notice carries no operator.
            long operator = params.getFromUid();
            long gid = params.getGid();
            long id = params.getEventId();
            long timestamp = params.getCtime();
            ConversationImpl conv = ConversationManager.getInstance().getGroupConversationById(gid);
            // The cache is cleared before the conversation lookup. This branch ignores memberNames
            // and the group's config value.
            AnnouncementCache.getInstance().replaceMembers(gid, (Map) null);
            AnnouncementCache.getInstance().deleteGroup(gid);
            // Unlike the exit path, the conversation is fetched or created here without any config
            // check, so every member sees the dissolution.
            if (conv == null) {
                conv = ConversationManager.getInstance().getGroupConversation(gid);
            }
            if (conv != null) {
                // Built directly rather than through newGroupEvent, with no member ids or names
                // attached, so there is no null check before creating the message.
                GroupEventContent event_content = new GroupEventContent(gid, operator,
                        EventNotificationContent.EventNotificationType.group_dissolved, null, null,
                        true, null);
                Message msg = conv.createReceiveMessage(event_content, "", strings[2], "", timestamp, id, "");
                NotificationHelper.getInstance()
                        .postMessageEvent(0, strings[1], msg);
            } else {
                Logger.debug(tag, strings[0]);
            }

        } else {
            // extra goes through String.valueOf so parseNewOwner gets its text form, whatever type
            // the field has.
            handleMemberExit(params.getFromUid(), params.getGid(), params.getEventId(), params.getToUidList(), memberNames,
                    params.getCtime(), String.valueOf(params.getExtra()));
        }
    }
}
