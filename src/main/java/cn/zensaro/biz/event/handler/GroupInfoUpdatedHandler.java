/*
 * Handles a group-info update event: it applies numeric changes to the cached group or asks the
 * server for fresh group info, then may post a notice into the group conversation. The event
 * description is parsed as UTF-8 into an update entity. A type change or a max-member-count change
 * writes the parsed integer into AnnouncementCache. Any other update, an unknown type or an
 * unparsable description triggers GetGroupInfoTask instead. A notice is then posted when the
 * config flag is 0 or the current user is a target.
 */
package cn.zensaro.biz.event.handler;

import android.content.ContentValues;

import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.conversation2.GroupEventContent;
import cn.zensaro.biz.httptask.task.GetGroupInfoTask;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.message.GroupConfigCache;
import cn.zensaro.biz.notification.NotificationHelper;
import cn.zensaro.biz.util.StringUtils;
import cn.zensaro.log.Logger;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.model.Message;

import java.util.List;

public class GroupInfoUpdatedHandler extends GroupMemberEvent {
    /**
     * Index 0 goes to createReceiveMessage, 1 is the getFlag key, 2 and 3 are the ContentValues
     * keys for the two numeric updates, 4 is the parse-failure log text and 5 goes to
     * postMessageEvent.
     */
    private static final String[] STRINGS;
    private static final String TAG = GroupInfoUpdatedHandler.class.getSimpleName();

    // 解密字符串表
    static {
        // Same fill scheme as the other handlers, but with six slots. The state runs -1 to 4, and
        // STRINGS is published only after slot 5 is written.
        String[] strings = new String[6];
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
                        chars[pos] = (char) (current ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 95 : 7 : 101 : 106 : 85));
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
                                if (state != 3) {
                                    if (state != 4) {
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
                                slot = 5;
                                encoded = "";
                                state = 4;
                                break;
                            }
                            strings[slot] = decoded;
                            encoded = "";
                            state = 3;
                            slot = 4;
                            break;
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

    public GroupInfoUpdatedHandler(GroupEventParams params) {
        super(params);
    }

    @Override
    protected final void onMembersLoaded(List<String> memberNames) {
        long groupId = params.getGid();
        // True when the current user's id appears among the event's target ids. Being a target
        // lets the notice through even when the flag is non-zero.
        boolean isMember = params.getToUidList().contains(BizSettings.getUserId());
        ConversationImpl sourceConversation = ConversationManager.getInstance()
                .getGroupConversationById(groupId);
        int flag = GroupConfigCache.getFlag(groupId, STRINGS[1]);
        // Stays empty when the description does not parse. The notice then carries an empty value
        // and the plain group_info_updated type.
        String value = "";
        // The entity's result becomes the value shown in the notice, and its type selects the
        // branch below.
        JsonModels.UpdateEntity entity = StringUtils.parseUpdateEntity(params.getDesc().toStringUtf8());
        EventNotificationContent.EventNotificationType eventNotificationType = EventNotificationContent.EventNotificationType.group_info_updated;
        if (entity != null) {
            value = entity.result;
            JsonModels.UpdateEntity.Type updateType = JsonModels.UpdateEntity.Type.getTypeFromValue(entity.type);
            if (updateType != null) {
                switch (updateType) {
                    // The notice type follows the update type, even when the number fails to parse
                    // and the cache is left unchanged.
                    case group_type_changed:
                        eventNotificationType = EventNotificationContent.EventNotificationType.group_type_changed;
                        try {
                            ContentValues v = new ContentValues();
                            // Example: a result of "2" stores 2 under the type key. A result such
                            // as "abc" throws, which is logged below, and nothing is stored.
                            v.put(STRINGS[2], Integer.parseInt(value));
                            AnnouncementCache.getInstance().updateGroup(groupId, v);
                        } catch (NumberFormatException e) {
                            Logger.info(TAG, STRINGS[4]);
                        }
                        break;
                    // Handled like a type change, but the parsed count goes under its own key.
                    case group_max_member_count_changed:
                        eventNotificationType = EventNotificationContent.EventNotificationType.group_max_member_count_changed;
                        try {
                            ContentValues v = new ContentValues();
                            v.put(STRINGS[3], Integer.parseInt(value));
                            AnnouncementCache.getInstance().updateGroup(groupId, v);
                        } catch (NumberFormatException e) {
                            Logger.info(TAG, STRINGS[4]);
                        }
                        break;
                    default:
                        // An update type with no local handling, such as a plain info change, is
                        // refreshed from the server. Passing a null callback means no notice is
                        // tied to the result.
                        new GetGroupInfoTask(groupId, null, false).execute();
                        break;
                }
            } else {
                new GetGroupInfoTask(groupId, null, false).execute();
            }
        } else {
            new GetGroupInfoTask(groupId, null, false).execute();
        }
        // A max-member-count change never opens a new conversation. It is posted only if the
        // conversation already exists.
        if (null == sourceConversation && (0 == flag || isMember) &&
                EventNotificationContent.EventNotificationType.group_max_member_count_changed != eventNotificationType) {
            sourceConversation = ConversationManager.getInstance()
                    .getGroupConversation(groupId);
        }
        // This test repeats the flag-or-member condition because a conversation found by id still
        // needs it before anything is posted.
        if (null != sourceConversation && (0 == flag || isMember)) {
            // Unlike the other handlers, this constructor takes the member flag and the raw result
            // value instead of member lists.
            GroupEventContent content = new GroupEventContent(
                    groupId, params.getFromUid(), eventNotificationType, isMember, value);
            Message msg = sourceConversation.createReceiveMessage(
                    content, "", STRINGS[0], "", params.getCtime(), params.getEventId(), "");
            NotificationHelper.getInstance().postMessageEvent(
                    0,
                    STRINGS[5], msg);
        }
    }
}
