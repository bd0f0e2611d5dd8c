/*
 * Handles a member-removed event after names are resolved. The removed ids and a possible new
 * owner (parsed from extra) are written to AnnouncementCache. If the current user is among those
 * removed, two group fields are zeroed and the member map and group entry are cleared. A
 * group_member_removed notification is then posted when the config value read before the reset is
 * 0 or the current user was removed; in that case a missing conversation is loaded first.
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

public class GroupMemberRemovedEvent extends GroupMemberEvent {
    private final static String tag = GroupMemberRemovedEvent.class.getSimpleName();
    private static final String[] strings;

    static {
        // Fills the five-entry string table at class load, one pass per slot in the order 0 to 4,
        // XOR-ing characters with five constants picked by position modulo 5.
        String[] decoded = new String[5];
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
                        chars[pos] = (char) (c ^ (key != 0 ? key != 1 ? key != 2 ? key != 3 ? 79 : 71 : 5 : 48 : 72));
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
                            slot = 4;
                            encoded = "";
                            step = 3;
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

    public GroupMemberRemovedEvent(GroupEventParams eventContent) {
        super(eventContent);
    }

    /**
     * The instance monitor is the lock, so two different removal events can run at the same time.
     */
    private synchronized void handleMemberRemoved(long deletor, long gid, long id, final List<Long> removedUsers,
                                         final List<String> nicknames, long timestamp, String newOwner) {
        AnnouncementCache.getInstance().updateMembers(gid, removedUsers);
        // A parsed value of 0 means extra named no new owner, and the stored owner is left as it
        // is.
        long new_owner = StringUtils.parseNewOwner(newOwner);
        if (new_owner != 0) {
            AnnouncementCache.getInstance().updateOwner(gid, new_owner);
        }

        boolean myselfRemoved = removedUsers.contains(BizSettings.getCurrentUid());//判断是否为自身被移出群
        // Read before the reset below, which zeroes this same key, so whether the notice shows
        // depends on the value from before the removal.
        int userInvisible = GroupConfigCache.getIntValue(gid, strings[3]);
        if(myselfRemoved) {
            ContentValues values = new ContentValues();
            values.put(strings[3], 0);
            values.put(strings[1], 0);
            AnnouncementCache.getInstance().updateGroup(gid, values);
            // The cast to Map picks that overload for the null argument.
            AnnouncementCache.getInstance().replaceMembers(gid, (Map) null);
            AnnouncementCache.getInstance().deleteGroup(gid);
        }
        ConversationImpl conv = ConversationManager.getInstance().getGroupConversationById(gid);
        // Unlike the exit handler, this one also fetches or creates the conversation when the
        // current user was removed, so the removal notice reaches them even without an existing
        // conversation.
        if (conv == null && (userInvisible == 0 || myselfRemoved)) { //加载非显示的conv
            conv = ConversationManager.getInstance().getGroupConversation(gid);
        }
        if (conv != null && (userInvisible == 0 || myselfRemoved)) {
            GroupEventContent event_content = GroupEventContent.newGroupEvent(gid, deletor,
                    EventNotificationContent.EventNotificationType.group_member_removed,
                    removedUsers, nicknames, null);
            // If newGroupEvent yields null, the event ends silently, without the debug log from
            // the else branch.
            if (event_content != null) {
                // Uses the event id and ctime as message id and time, matching the other member
                // handlers.
                Message msg = conv.createReceiveMessage(event_content, "", strings[4], "", timestamp, id, "");
                NotificationHelper.getInstance()
                        .postMessageEvent(0, strings[2], msg);
            }
        } else {
            Logger.debug(tag, strings[0]);
        }
    }

    @Override
    protected final void onMembersLoaded(final List<String> memberNames) {
        // toUidList holds the removed users and fromUid the operator; memberNames lists their
        // names in lookup order, with the operator last when present.
        handleMemberRemoved(params.getFromUid(), params.getGid(), params.getEventId(), params.getToUidList(), memberNames,
                params.getCtime(), String.valueOf(params.getExtra()));
    }
}
