/*
 * Handles a message-retraction event by replacing the retracted message's content with a prompt
 * and notifying listeners. First handle works out whose conversation it is: when the current user
 * sent the retraction and target uids are present, the first target identifies the peer; otherwise
 * the sender does. If that user is cached, retractMessage runs at once; otherwise a user-info
 * request runs it from its callback on success. retractMessage finds the conversation by group id
 * or by peer, rewrites the message and posts a MessageRetractEvent. It refreshes the last-message
 * state when the message is the latest, and records the message id.
 */
package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.httptask.task.GetUserInfoTask;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.conversation2.ChatMessage;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.conversation2.UserInfo2;
import cn.zensaro.biz.notification.NotificationHelper;
import cn.zensaro.property.EventBus2;
import cn.zensaro.log.Logger;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.event.MessageRetractEvent;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.List;

public class MessageRetractHandler extends GroupEventBase {
    private static final String[] texts;
    private static final String TAG;

    static {
        // XOR-decodes each obfuscated string in turn.
        String[] strings = new String[6];
        String source = "";
        // Same state machine as the sibling handlers with six slots: state -1 fills slot 0, states
        // 0 to 3 fill slots 1 to 4, and state 4 fills slot 5 and publishes the array and tag.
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
                        // The key constants repeat every five characters, as in the sibling
                        // handlers.
                        chars[index] = (char) (current ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 85 : 105 : 37 : 58 : 14));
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
                                if (state != 3) {
                                    if (state != 4) {
                                        strings[slot] = decoded;
                                        source = "";
                                        state = 0;
                                        slot = 1;
                                        break;
                                    }
                                    strings[slot] = decoded;
                                    texts = strings;
                                    TAG = MessageRetractHandler.class.getSimpleName();
                                    break decode;
                                }
                                strings[slot] = decoded;
                                slot = 5;
                                source = "";
                                state = 4;
                                break;
                            }
                            strings[slot] = decoded;
                            source = "";
                            state = 3;
                            slot = 4;
                            break;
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

    public MessageRetractHandler(GroupEventParams params) {
        super(params);
    }

    /**
     * Called either directly from handle or from the user-info callback once the target user has
     * been fetched.
     */
    final void retractMessage(UserInfo2 fromUser, UserInfo2 targetUser) {
        long targetGid = this.params.getTargetGid();
        long msgId = this.params.getMsgId();
        ConversationImpl conversation = null;
        // A target group id of 0 means a one-to-one chat, so the conversation is looked up by the
        // peer's user name and app key instead.
        if(targetGid == 0L) {
            conversation = ConversationManager.getInstance().getSingleConversation(targetUser.getUserName(), targetUser.getAppKey());
        } else {
            conversation = ConversationManager.getInstance().getGroupConversationById(targetGid);
        }

        if(conversation == null) {
            // Without a conversation nothing is rewritten and the message id is not recorded.
            Logger.error(TAG, texts[2]);
        } else {
            ChatMessage message = (ChatMessage)conversation.getMessage(msgId);
            if(message != null) {
                String promptText = null;
                // A retraction by someone else shows their display name followed by a fixed
                // suffix; the current user's own retraction uses a separate fixed text.
                if(BizSettings.getMyUid() != this.params.getFromUid()) {
                    promptText = fromUser.getDisplayName(true) + texts[1];
                } else {
                    promptText = texts[5];
                }

                PromptContent content = new PromptContent(promptText, PromptContent.PromptType.message_retract);
                Logger.info(TAG, texts[4] + content.getPromptText());
                // Content is replaced before the event is posted, so listeners receive the message
                // already holding the prompt.
                conversation.updateMessageContent(message, content);
                EventBus2.getDefault().post(new MessageRetractEvent(conversation, message));
                // The notification and last-message summary are refreshed only when the retracted
                // message is the conversation's latest one; retracting an older message leaves
                // them unchanged.
                if(msgId == conversation.getLatestMessage().getServerMessageId().longValue()) {
                    NotificationHelper.getInstance().notifyMessage(message);
                    ConversationManager.getInstance().updateLastMessage(conversation.getType(), conversation.getTargetId(), conversation.getTargetAppKey(), message);
                }
            } else {
                Logger.info(TAG, texts[3]);
            }

            // Recorded together with the event time whenever the conversation exists, even if the
            // message was not found locally.
            conversation.addCachedMsgId(msgId, this.params.getCtime());
        }

    }

    @Override
    protected final void handle() {
        long fromUid = this.params.getFromUid();
        List<Long> toUids;
        long targetUid;
        // For example, if the current user retracted a message sent to uid 42, toUids is [42] and
        // targetUid becomes 42; if uid 7 retracted, targetUid is 7 whatever the list holds.
        if(fromUid == BizSettings.getMyUid() && (toUids = this.params.getToUidList()) != null && !toUids.isEmpty()) {
            targetUid = toUids.get(0).longValue();
        } else {
            targetUid = fromUid;
        }

        // Declared final so the anonymous callback can capture it.
        final UserInfo2 fromUser = UserInfoCache.getInstance().getUser(fromUid);
        UserInfo2 targetUser = UserInfoCache.getInstance().getUser(targetUid);
        if(targetUser == null) {
            Logger.debug(TAG, texts[0]);
            // The target user is not cached yet; retract once it has been fetched.
            GetUserInfoTask task = new GetUserInfoTask(targetUid, new GetUserInfoTask.GetUserCallback() {
                @Override
                public void onUserInfo(int responseCode, UserInfo info) {
                    // A nonzero response code or missing info drops the retraction without
                    // logging.
                    if(responseCode == 0 && info != null) {
                        // When sender and target are the same user, the fetched info serves as
                        // both; otherwise the cached sender is kept.
                        MessageRetractHandler.this.retractMessage(fromUid == targetUid ? (UserInfo2) info : fromUser, (UserInfo2) info);
                    }

                }
            }, false, false, true);
            task.execute();
        } else {
            this.retractMessage(fromUser, targetUser);
        }

    }
}
