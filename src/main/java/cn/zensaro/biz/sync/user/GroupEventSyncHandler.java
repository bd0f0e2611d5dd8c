/*
 * Turns group approval events of types 56, 57 and 58 into notifications. prepareSync gathers every
 * sender and target id in the batch into userIds. doSync requests user info for all of them, and
 * in that request's callback walks the events in order. For each event it skips ones already
 * recorded in GroupMemberCache, emits the matching notification and records the event. The
 * callback then reports status 0, whatever the lookup returned.
 */
package cn.zensaro.biz.sync.user;

import android.text.TextUtils;

import cn.zensaro.biz.conversation.GroupMemberCache;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.biz.util.UserIdUtils;
import cn.zensaro.property.EventBus2;
import cn.zensaro.broadcast.JsonUtil;
import cn.zensaro.log.Logger;
import cn.zensaro.support.google.gson.JsonObject;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.event.GroupApprovalEvent;
import cn.jpush.im.android.api.event.GroupApprovalRefuseEvent;
import cn.jpush.im.android.api.event.GroupApprovedNotificationEvent;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GroupEventSyncHandler extends AbstractSyncHandler {
    private static final String[] STRINGS;
    private static final String TAG = GroupEventSyncHandler.class.getSimpleName();

    /**
     * Sender and target ids of all events, without duplicates and in first-seen order. prepareSync
     * fills it and doSync reads it.
     */
    private final Set<Long> userIds = new LinkedHashSet<>();

    // Decodes the XOR-encoded string table
    static {
        String[] encoded = {"", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int keyIndex = pos % 5;
                chars[pos] = (char) (chars[pos] ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 68 : 78 : 42 : 81 : 89));
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    static boolean isApprovalEvent(int eventType) {
        // These are the three types the switch in doSync handles. Any other type reaching doSync
        // is logged and still recorded.
        return eventType == 56
                || eventType == 57
                || eventType == 58;
    }

    @Override
    protected final void prepareSync(String desc, List<GroupEventParams> events, int hasMore) {
        for (GroupEventParams event : events) {
            userIds.add(event.getFromUid());
            userIds.addAll(event.getToUidList());
        }
    }

    @Override
    protected final void doSync(final List<GroupEventParams> events, final BasicCallback callback) {
        // The request's status and infos are not read; events are processed only once it answers.
        UserIdUtils.getUserInfos(userIds, new GetUserInfoListCallback(false) {
            private static final String RESPONSE_MESSAGE;

            static {
                char[] chars = "".toCharArray();
                for (int pos = 0; pos < chars.length; pos++) {
                    int keyIndex = pos % 5;
                    chars[pos] = (char) (chars[pos] ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 59 : 31 : 53 : 77 : 3));
                }
                RESPONSE_MESSAGE = new String(chars).intern();
            }

            @Override
            public final void gotResult(int status, String desc, List<UserInfo> infos) {
                for (GroupEventParams event : events) {
                    // When this check fails the event is skipped without being recorded, so a
                    // later sync can still handle it.
                    if (!CallbackUtils.checkUserId(STRINGS[1])) {
                        Logger.warn(TAG, STRINGS[2]);
                        continue;
                    }
                    Logger.trace(TAG, STRINGS[3] + event.getEventId());
                    // An event id already recorded under the same 0L key that addMember writes
                    // below is skipped, so a replayed event does not notify twice.
                    if (GroupMemberCache.getInstance().hasMember(0L, event.getEventId())) {
                        Logger.info(TAG, STRINGS[0] + event.getEventId());
                        continue;
                    }

                    switch (event.getEventType()) {
                        case 56: {
                            final GroupApprovalEvent.Builder builder = new GroupApprovalEvent.Builder();
                            // An application with no target ids sends nothing, but the event is
                            // still recorded below.
                            if (event.getToUidList() != null && !event.getToUidList().isEmpty()) {
                                builder.setcTime(event.getCtime()).setDesc(event.getDesc
                                        ().toStringUtf8()).setEventId(event.getEventId()).setEventType(event.getEventType()).setExtra
                                        (event.getExtra()).setGid(event.getGid()).setFromUid(event.getFromUid()).setToUidList(event.getToUidList()).
                                        setFromGid(event.getFromGid()).setReturnCode(event.getReturnCode());
                                // The notification is sent from this nested lookup's callback. If
                                // the lookup returns no user, it goes out without a sender
                                // username or app key.
                                UserIdUtils.getUserInfo(event.getFromUid(), new GetUserInfoListCallback() {
                                    @Override
                                    public void gotResult(int code, String message, List<UserInfo> userInfos) {
                                        if (userInfos != null && !userInfos.isEmpty()) {
                                            builder.setFromUsername(userInfos.get(0).getUserName())
                                                    .setFromAppKey(userInfos.get(0).getAppKey());
                                        }
                                        builder.build().notifyJMessage();
                                    }
                                });
                            }
                            break;
                        }
                        case 57: {
                            final GroupApprovalRefuseEvent.Builder builder = new GroupApprovalRefuseEvent.Builder();
                            // Unlike type 56, a refusal is built and sent even when the target
                            // list is empty.
                            builder.setcTime(event.getCtime()).setDesc(event
                                    .getDesc().toStringUtf8()).setEventId(event.getEventId()).setEventType(event.getEventType())
                                    .setExtra(event.getExtra()).setGid(event.getGid()).setFromUid(event.getFromUid())
                                    .setToUidList(event.getToUidList()).setFromGid(event.getFromGid()).setReturnCode
                                            (event.getReturnCode());
                            UserIdUtils.getUserInfo(event.getFromUid(), new GetUserInfoListCallback() {
                                @Override
                                public void gotResult(int code, String message, List<UserInfo> userInfos) {
                                    if (userInfos != null && !userInfos.isEmpty()) {
                                        builder.setFromUsername(userInfos.get(0).getUserName())
                                                .setFromAppKey(userInfos.get(0).getAppKey());
                                    }
                                    builder.build().notifyJMessage();
                                }
                            });
                            break;
                        }
                        case 58: {

                            String stringUtf8 = event.getDesc().toStringUtf8();
                            // userId stays 0 when desc is empty or its JSON lacks the key.
                            long userId = 0L;
                            if (!TextUtils.isEmpty(stringUtf8)) {
                                JsonObject obj = JsonUtil.fromJson(stringUtf8, JsonObject.class);
                                if (obj.has(STRINGS[4])) {
                                    userId = obj.getAsJsonPrimitive(STRINGS[4]).getAsLong();
                                }
                            }
                            long toGroup = event.getFromGid();
                            long toUser = event.getFromUid();
                            List<Long> tolist = event.getToUidList();
                            GroupApprovedNotificationEvent notifyEvent = new GroupApprovedNotificationEvent(false, userId,
                                    toGroup, toUser, tolist);
                            EventBus2.getInstance().post(notifyEvent);
                            break;
                        }
                        default: {
                            // Unknown types still reach addMember, so they are recorded and not
                            // logged again on a later sync.
                            Logger.warn(TAG, STRINGS[5] + event.getEventType());
                            break;
                        }
                    }

                    // Recording the event id with its ctime is what the hasMember check above
                    // relies on.
                    GroupMemberCache.getInstance().addMember(0L, event.getEventId(), event.getCtime());
                }

                // Sent once every event has been walked, with status 0 even if the initial lookup
                // failed.
                CallbackUtils.invokeCallback(callback, 0, RESPONSE_MESSAGE);
            }
        });

    }
}
