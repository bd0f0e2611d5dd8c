/*
 * Applies a change to group members' silence and surfaces it as a notification message. Once
 * members are loaded, onMembersLoaded copies the event fields and passes them to
 * updateGroupSilence. That method first records the silent flag for the target uids in the
 * announcement cache, then decides whether the current user should see a notice. A notice is
 * created when the group's config entry is 0 or the current user is among the targets, obtaining
 * the conversation if needed; otherwise only a debug line is logged. The four strings it uses are
 * built in the static initializer.
 */
package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.message.GroupConfigCache;
import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.conversation2.GroupEventContent;
import cn.zensaro.biz.notification.NotificationHelper;
import cn.zensaro.log.Logger;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.model.Message;

import java.util.List;

public class GroupSilenceHandler extends GroupMemberEvent {
    private static final String[] texts;
    private static final String TAG;

    static {
        // XOR-decodes each obfuscated string in turn.
        String[] strings = new String[4];
        String source = "";
        // State and slot walk the array together: state -1 fills slot 0, state 0 fills slot 1 and
        // state 1 fills slot 2. State 2 fills slot 3, then assigns the finished array and the tag
        // before leaving the labelled loop.
        int state = -1;
        int slot = 0;
        decode: while (true) {
            char[] chars = source.toCharArray();
            int length = chars.length;
            int index = 0;
            int needsDecode;
            if (length <= 1) {
                needsDecode = 1;
            } else {
                needsDecode = 0;
            }
            while (true) {
                if (needsDecode != 0) {
                    int position = index;
                    while (true) {
                        char current = chars[index];
                        int keyIndex = position % 5;
                        // Every entry is decoded by this same loop: each character is XORed with a
                        // constant picked by its position modulo 5.
                        chars[index] = (char) (current ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 43 : 46 : 22 : 11 : 111));
                        position++;
                        if (length != 0) {
                            break;
                        }
                        index = length;
                    }
                    index = position;
                    needsDecode = 0;
                    continue;
                }
                if (length <= index) {
                    String decoded = new String(chars).intern();
                    if (state != 0) {
                        if (state != 1) {
                            if (state != 2) {
                                strings[slot] = decoded;
                                source = "";
                                state = 0;
                                slot = 1;
                                break;
                            }
                            strings[slot] = decoded;
                            texts = strings;
                            TAG = GroupSilenceHandler.class.getSimpleName();
                            // This is the only exit from the labelled loop, so texts and TAG are
                            // each assigned exactly once, as static finals require.
                            break decode;
                        }
                        strings[slot] = decoded;
                        source = "";
                        state = 2;
                        slot = 3;
                        break;
                    }
                    strings[slot] = decoded;
                    source = "";
                    state = 1;
                    slot = 2;
                    break;
                }
                needsDecode = 1;
            }
        }
    }

    public GroupSilenceHandler(GroupEventParams params) {
        super(params);
    }

    /**
     * Synchronized on the handler instance, so concurrent calls on the same handler apply cache
     * and message updates one at a time; separate handler instances are not serialised against
     * each other.
     */
    private synchronized void updateGroupSilence(long fromUid, long gid, long eventId, List<Long> toUids, List<String> usernames, long ctime, int extra) {
        Boolean silent = null;
        // Extra 1 silences the targets and extra 2 lifts the silence; any other value skips the
        // cache update and later passes a null notification type to newGroupEvent.
        if(extra == 1) {
            silent = Boolean.valueOf(true);
        } else if(extra == 2) {
            silent = Boolean.valueOf(false);
        }

        if(silent != null) {
            AnnouncementCache.getInstance().setMemberSilent(gid, toUids, silent.booleanValue());
        }

        // The uid is boxed to Long so that contains compares it by value with the list's elements.
        boolean containsMe = toUids.contains(Long.valueOf(BizSettings.getMyUid()));
        ConversationImpl conversation = ConversationManager.getInstance().getGroupConversationById(gid);
        // A config value of 0 lets the notice through for any member; any other value lets it
        // through only when the current user is one of the targets.
        int config = GroupConfigCache.getGroupConfig(gid, texts[2]);
        if(conversation == null && (config == 0 || containsMe)) {
            // The lookup by id can return null; getGroupConversation is then used to obtain the
            // conversation, under the same visibility rule.
            conversation = ConversationManager.getInstance().getGroupConversation(gid);
        }

        // Repeating the visibility test sends both a hidden notice and a conversation that still
        // could not be obtained to the debug-log branch.
        if(conversation != null && (config == 0 || containsMe)) {
            GroupEventContent content = GroupEventContent.newGroupEvent(gid, fromUid,
                    extra == 1 ? EventNotificationContent.EventNotificationType.group_member_keep_silence
                    : extra == 2 ? EventNotificationContent.EventNotificationType.group_member_keep_silence_cancel : null,
                    toUids, usernames, null);

            if(content != null) {
                // The event id and creation time are passed to the received message built from the
                // group event content.
                Message message = conversation.createReceiveMessage(content, "", texts[3], "", ctime, eventId, "");
                NotificationHelper.getInstance().postMessageEvent(0, texts[0], message);
            }
        } else {
            Logger.debug(TAG, texts[1]);
        }

    }

    @Override
    protected final void onMembersLoaded(List<String> usernames) {
        // Fields are copied out of the parameters so the synchronized worker takes plain
        // arguments.
        long fromUid = this.params.getFromUid();
        long gid = this.params.getGid();
        long eventId = this.params.getEventId();
        List<Long> toUids = this.params.getToUidList();
        long ctime = this.params.getCtime();
        int extra = this.params.getExtra();
        this.updateGroupSilence(fromUid, gid, eventId, toUids, usernames, ctime, extra);
    }
}
