/*
 * Turns a group-approved member event into a group_member_added notice in the group's
 * conversation, keeping the cached member list in step. onMembersLoaded receives the loaded member
 * names and passes the event data to handleMembersAdded. If the current user is among the added
 * members, or the group is marked inactive in AnnouncementCache, the member set is fetched again
 * with GetGroupInfoTask. Otherwise the new members are merged into the cached group. Both paths
 * end in sendMemberAddedNotification, which builds the content, finds or opens the conversation
 * and posts the message event.
 */
package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.conversation2.GroupEventContent;
import cn.zensaro.biz.conversation2.GroupInfoImpl;
import cn.zensaro.biz.conversation2.GroupMember;
import cn.zensaro.biz.httptask.task.GetGroupInfoTask;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.message.GroupConfigCache;
import cn.zensaro.biz.notification.NotificationHelper;
import cn.zensaro.log.Logger;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.event.GroupApprovedNotificationEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupApprovedHandler extends GroupMemberEvent {

    /**
     * Filled once by the static block below. Index 0 is the key for GroupConfigCache.getFlag, 1
     * goes to createReceiveMessage, 2 to postMessageEvent, and 3 is the log text for the refresh
     * path.
     */
    private static final String[] STRINGS;
    private static final String TAG = GroupApprovedHandler.class.getSimpleName();

    // 解密字符串表
    static {
        // Builds each entry from a char array whose characters are XOR-ed with a key chosen by
        // position modulo 5, interns the result, and lets the state counter pick the next slot.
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
                        chars[pos] = (char) (current ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 116 : 50 : 112 : 120 : 117));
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
                    // The state walks -1, 0, 1, 2, filling slots 0, 1, 2 and 3 in that order.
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
                            // STRINGS is assigned only after slot 3 is written, so static
                            // initialization completes with all four entries in place before any
                            // method below reads them.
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

    /**
     * The event data is kept by the base class and read back through the inherited params field.
     */
    public GroupApprovedHandler(GroupEventParams params) {
        super(params);
    }

    /**
     * allMembers is the whole member set after the addition, while memberIds and memberNames hold
     * only the newcomers. Nothing is posted when newGroupEvent returns null or the config flag is
     * non-zero.
     */
    private static void sendMemberAddedNotification(long fromId, final long groupId, long msgId, long msgTime,
            List<Long> memberIds, List<String> memberNames, Set<Long> allMembers, String custom) {
        GroupEventContent content = GroupEventContent.newGroupEvent(
                groupId,
                fromId,
                EventNotificationContent.EventNotificationType.group_member_added,
                memberIds,
                memberNames,
                allMembers
        );
        ConversationImpl sourceConversation = ConversationManager.getInstance()
                .getGroupConversationById(groupId);
        // Only a flag of 0 lets this method open a conversation or post a message.
        int flag = GroupConfigCache.getFlag(groupId, STRINGS[0]);
        // Falls back to getGroupConversation only when no conversation was found by id, so the
        // fallback is attempted only when a message would actually be created.
        if (null == sourceConversation && 0 == flag && null != content) {
            sourceConversation = ConversationManager.getInstance().getGroupConversation(groupId);
        }
        if (null != sourceConversation && 0 == flag && null != content) {
            // The custom text is attached before the message is built, so the stored message
            // carries it.
            content.setCustom(custom);
            Message msg = sourceConversation.createReceiveMessage(
                    content, "", STRINGS[1], "", msgTime, msgId, "");
            NotificationHelper.getInstance().postMessageEvent(
                    0,
                    STRINGS[2], msg);
        }
    }

    /**
     * Runs processAndSendGroupApprovedEvent before the cache update and notice. The event extra is
     * converted with String.valueOf and travels as the custom text.
     */
    @Override
    protected final void onMembersLoaded(List<String> memberNames) {
        GroupApprovedNotificationEvent.processAndSendGroupApprovedEvent(params);
        handleMembersAdded(params.getFromUid(), params.getGid(), params.getEventId(), params.getToUidList(),
                memberNames, params.getCtime(), String.valueOf(params.getExtra()));
    }

    /**
     * synchronized serializes calls on one handler instance, so two additions cannot interleave
     * their reads and writes of the cached member set.
     */
    private synchronized void handleMembersAdded(
            long fromId,
            final long groupId,
            final long msgId,
            final List<Long> memberIds,
            List<String> memberNames,
            final long msgTime,
            final String custom
    ) {
        long userId = BizSettings.getUserId();
        // A user id of 0 skips the contains check, so then only the inactive-group test can
        // trigger a refresh. Example: user 42 with memberIds [42, 57] takes the refresh branch.
        if ((0 != userId && memberIds.contains(userId)) || AnnouncementCache.getInstance().isGroupInactive(groupId)) {
            // 自己在新增成员中，或群已失效时，重新查询群信息。
            Logger.info(TAG, STRINGS[3]);
            // Parameters are copied into locals before use. The notification is sent from this
            // callback whatever the status.
            new GetGroupInfoTask(groupId, new GetGroupInfoCallback(false) {
                @Override
                public final void gotResult(final int status, String desc, final GroupInfo groupInfo) {
                    long operatorId = fromId;
                    List<Long> members = memberIds;
                    long id = groupId;
                    long groupMsgId = msgId;
                    long time = msgTime;
                    List<String> names = memberNames;
                    Set<Long> groupMembers;
                    // Status 0 means the fetch succeeded, and the returned group's member ids
                    // become the full member set.
                    if (status == 0) {
                        groupMembers = ((GroupInfoImpl) groupInfo).getMemberIds();
                    } else {
                        // On failure, the cached member ids plus the newcomers are used instead,
                        // and the cached member map is replaced with an empty one.
                        GroupInfoImpl group = AnnouncementCache.getInstance().getGroup(groupId);
                        if (group != null) {
                            groupMembers = group.getMemberIds();
                            groupMembers.addAll(memberIds);
                            AnnouncementCache.getInstance().replaceMembers(groupId, new HashMap<Long, GroupMember>());
                        } else {
                            // With neither a server answer nor a cached group, only the newcomers
                            // form the member set.
                            groupMembers = new HashSet<Long>(memberIds);
                        }
                    }
                    sendMemberAddedNotification(operatorId, id, groupMsgId, time, members, names, groupMembers, custom);
                }
            }, true, true, true, false).execute();
        } else {
            Set<Long> members;
            GroupInfoImpl group = AnnouncementCache.getInstance()
                    .getGroup(groupId);
            if (null != group) {
                members = group.getMemberIds();
                members.addAll(memberIds);
                // LinkedHashMap keeps the order of memberIds when the entries are added to the
                // cache.
                Map<Long, GroupMember> memberMap = new LinkedHashMap<>();
                for (long memberId : memberIds) {
                    // Integer division by 1000 drops the remainder, so an event time of 1500123
                    // gives a join time of 1500.
                    GroupMember member = new GroupMember(memberId, msgTime / 1000);
                    memberMap.put(memberId, member);
                }
                AnnouncementCache.getInstance().addMembers(groupId, memberMap);
            } else {
                // With no cached group, the member set passed on holds only the newcomers.
                members = new HashSet<>(memberIds);
            }
            sendMemberAddedNotification(fromId, groupId, msgId, msgTime, memberIds, memberNames, members, custom);
        }
    }
}
