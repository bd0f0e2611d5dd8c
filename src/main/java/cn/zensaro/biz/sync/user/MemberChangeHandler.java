/*
 * Syncs a batch of group events into prompt messages, one conversation per sender or per target
 * group. prepareSync gathers the sender ids of each batch into a set. doSync fetches user info for
 * the whole set, groups the events by key and hands each group to sendPromptMessages and
 * GroupMemberCache.sendMessages. In cache-only mode the prompts are collected and sent as one
 * OfflineMessageEvent per conversation, instead of one notification per message. The outcome
 * reaches the caller through CallbackUtils.dispatchResult.
 */
package cn.zensaro.biz.sync.user;

import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation.GroupMemberCache;
import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.biz.conversation2.UserInfo2;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.notification.NotificationHelper;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.biz.util.UserIdUtils;
import cn.zensaro.log.Logger;
import cn.zensaro.property.EventBus2;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemberChangeHandler extends AbstractSyncHandler {

    /**
     * Index 0 and 1 are the skip log text and the post/result text, 2 is appended to the sender's
     * name in the prompt, 3 prefixes the per-event log, and 4 is the suffix for sender-keyed
     * groups.
     */
    private static final String[] STRINGS;
    // 用户信息回调中使用的字符串表
    private static final String[] CALLBACK_STRINGS;
    private static final String TAG = MemberChangeHandler.class.getSimpleName();
    /**
     * Chooses both whether the cache check in doSync is bypassed and how messages are delivered.
     */
    private boolean cacheOnly;
    /**
     * LinkedHashSet drops repeated senders and keeps first-seen order. The size check in doSync
     * compares against this deduplicated count.
     */
    private Set<Long> userIds = new LinkedHashSet<>();

    // 解密字符串表
    static {
        // Five slots are filled as the state runs -1 to 3, and STRINGS is assigned once slot 4
        // holds its entry.
        String[] strings = new String[5];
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
                        chars[pos] = (char) (current ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 70 : 63 : 88 : 21 : 16));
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
                            slot = 4;
                            encoded = "";
                            state = 3;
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

    // 解密回调字符串表
    static {
        // Two slots only: state -1 fills slot 0, state 0 fills slot 1 and publishes
        // CALLBACK_STRINGS.
        String[] strings = new String[2];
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
                        chars[pos] = (char) (current ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 116 : 93 : 8 : 32 : 55));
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
                        strings[slot] = decoded;
                        encoded = "";
                        state = 0;
                        slot = 1;
                        break;
                    }
                    strings[slot] = decoded;
                    CALLBACK_STRINGS = strings;
                    break decode;
                }
                pending = 1;
            }
        }
    }

    public MemberChangeHandler(boolean cacheOnly) {
        this.cacheOnly = cacheOnly;
    }

    /**
     * Only the sender ids are gathered here. key and result are not used, and ids keep
     * accumulating in the field across calls.
     */
    @Override
    protected final void prepareSync(String key, List<GroupEventParams> values, int result) {
        for (GroupEventParams value : values) {
            userIds.add(value.getFromUid());
        }
    }

    /**
     * members.get(0) needs a non-empty list. Only the first event's id is checked against
     * GroupMemberCache.
     */
    @Override
    protected final void doSync(final List<GroupEventParams> members, final BasicCallback callback) {
        // Outside cache-only mode, an event already present in GroupMemberCache skips the fetch
        // and reports success at once.
        if (cacheOnly || !GroupMemberCache.getInstance().hasMember(0, members.get(0).getEventId())) {
            UserIdUtils.getUserInfoList(userIds, new GetUserInfoListCallback() {
                @Override
                public final void gotResult(int responseCode, String responseMessage, List<UserInfo> userInfoList) {
                    // Succeeds only when one user record came back per distinct sender. Example:
                    // three events from senders 5, 5 and 9 need exactly two records.
                    if (userInfoList != null && (null == userInfoList || userInfoList.size() == userIds.size())) {
                        Map<String, List<GroupEventParams>> map = new HashMap<>();
                        for (GroupEventParams member : members) {
                            // Events without a target group are keyed by sender plus a suffix; the
                            // rest by group id. Example: sender 7 with no group and two events for
                            // group 42 give two keys.
                            String id = member.getTargetGid() == 0 ? member.getFromUid() + STRINGS[4] : member.getTargetGid() + "";
                            List<GroupEventParams> params = map.get(id);
                            if (null == params) {
                                params = new ArrayList<>();
                            }
                            params.add(member);
                            map.put(id, params);
                        }
                        // HashMap iteration order is unspecified, so conversations are processed
                        // in no fixed order.
                        for (Map.Entry<String, List<GroupEventParams>> entry : map.entrySet()) {
                            sendPromptMessages(entry.getKey(), entry.getValue());
                            GroupMemberCache.getInstance().sendMessages(0, entry.getValue());
                        }
                        // Reported only after every group has been handed on.
                        CallbackUtils.dispatchResult(callback, 0, CALLBACK_STRINGS[0]);
                    } else {
                        // A missing or incomplete user list fails the whole batch with 871105, and
                        // no prompts are created.
                        CallbackUtils.dispatchResult(callback, 871105, CALLBACK_STRINGS[1]);
                    }
                }
            });
        } else {
            Logger.d(TAG, STRINGS[0] + members.get(0).getEventId());
            CallbackUtils.dispatchResult(callback, 0, STRINGS[1]);
        }
    }

    /**
     * True for exactly 999 and false for every other code.
     */
    static boolean isCode999(int code) {
        return 999 == code;
    }

    /**
     * Resolves the target conversation from the key, then builds one PromptContent message per
     * event. If no conversation is found, the events are dropped without notice.
     */
    private void sendPromptMessages(String id, List<GroupEventParams> params) {
        String[] ids = id.split("");
        UserInfo2 userInfo = null;
        ConversationImpl conversation = null;
        // More than one part selects a single conversation with the user looked up by ids[0].
        // Otherwise ids[0] is parsed as a group id, and a non-numeric value throws
        // NumberFormatException.
        if (ids.length > 1) {
            userInfo = UserInfoCache.getInstance().getUser(Long.parseLong(ids[0]));
            if (userInfo != null) {
                conversation = ConversationManager.getInstance().getOrCreateSingleConversation(
                        userInfo.getUserName(), userInfo.getAppKey());
            }
        } else {
            conversation = ConversationManager.getInstance().getGroupConversation(Long.parseLong(ids[0]));
        }
        if (null != conversation) {
            List<Message> messages = new ArrayList<>();
            for (GroupEventParams event : params) {
                Logger.verbose(TAG, new StringBuilder(STRINGS[3]).append(event.getEventId()).toString());
                // In the single-conversation case every message reuses that user. In the group
                // case each event's sender is looked up separately.
                UserInfo2 fromUser = ids.length > 1 ? userInfo : UserInfoCache.getInstance().getUser(event.getFromUid());
                String name = null;
                String userName = null;
                String appKey = null;
                // An uncached sender leaves name, userName and appKey null, and the message is
                // still created.
                if (null != fromUser) {
                    name = fromUser.getDisplayName();
                    userName = fromUser.getUserName();
                    appKey = fromUser.getAppKey();
                }
                PromptContent content = new PromptContent(name + STRINGS[2], PromptContent.PromptType.app_rprbs);
                Message msg = conversation.createReceiveMessage(content, "", userName, appKey, event.getCtime(), event.getEventId(), "");
                // Outside cache-only mode each message is posted at once, so messages stays empty
                // and no offline event follows.
                if (!cacheOnly) {
                    NotificationHelper.getInstance().postMessageEvent(0, STRINGS[1], msg);
                } else {
                    messages.add(msg);
                }
            }
            // In cache-only mode all prompts for this conversation travel in one
            // OfflineMessageEvent.
            if (!messages.isEmpty()) {
                EventBus2.getDefault().post(new OfflineMessageEvent(conversation, messages));
            }
        }
    }
}
