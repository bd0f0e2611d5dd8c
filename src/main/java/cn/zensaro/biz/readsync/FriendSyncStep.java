/*
 * Collects read-count update events from a batch of group event parameters and writes them to
 * local conversations as last-message dates. process walks the inherited paramses list and drops
 * events sent from the current user's own uid. It parses each remaining event's JSON description
 * into a ReadCntUpdateEntity and keeps only the newest one per target id in entities. dispatch
 * must run after process, since it only reads that map: type 3 entities go through an asynchronous
 * username lookup before their single conversation is touched, while type 4 entities update a
 * group conversation directly. The callback is notified once per type 3 or 4 entity, or once with
 * code 0 when nothing was collected.
 */
package cn.zensaro.biz.readsync;

import cn.jiguang.api.JCoreInterface;
import cn.zensaro.broadcast.JsonUtil;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.biz.im.dispatch.ImMessageProto;
import cn.zensaro.biz.util.UserIdUtils;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.log.Logger;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.api.BasicCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendSyncStep extends ContactSyncStep {
    private static final String[] STRINGS;
    private static final String TAG = FriendSyncStep.class.getSimpleName();
    /**
     * Keyed by the entity's target id, this holds at most one entity per target: the one with the
     * largest mTime seen so far. Only process fills it.
     */
    private Map<Long, JsonModels.ReadCntUpdateEntity> entities = new HashMap<>();

    // Decodes the XOR-encoded string table
    static {
        // Each pass of the outer loop writes one slot of decoded, with state and index advancing
        // together (state -1 fills slot 0, state 0 fills slot 1, and so on). The pass that finds
        // state 3 fills slot 4, publishes the array as STRINGS and leaves the loop.
        String[] decoded = new String[5];
        String encoded = "";
        int state = -1;
        int index = 0;
        outer: while (true) {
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
                        char ch = chars[pos];
                        int keyIndex = next % 5;
                        // The XOR key for each char is picked by its position modulo 5 from a
                        // fixed cycle of five values.
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 2 : 4 : 101 : 94 : 110));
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
                    String value = new String(chars).intern();
                    if (state != 0) {
                        if (state != 1) {
                            if (state != 2) {
                                if (state != 3) {
                                    decoded[index] = value;
                                    encoded = "";
                                    state = 0;
                                    index = 1;
                                    break;
                                }
                                decoded[index] = value;
                                STRINGS = decoded;
                                break outer;
                            }
                            decoded[index] = value;
                            encoded = "";
                            state = 3;
                            index = 4;
                            break;
                        }
                        decoded[index] = value;
                        encoded = "";
                        state = 2;
                        index = 3;
                        break;
                    }
                    decoded[index] = value;
                    encoded = "";
                    state = 1;
                    index = 2;
                    break;
                }
                pending = 1;
            }
        }
    }

    public FriendSyncStep(List<ImMessageProto.GroupEventParams> paramses) {
        super(paramses);
    }

    /**
     * Example: events for one target with ctime 100 and then 90 leave the ctime-100 entity. A
     * later event at exactly 100 is skipped too, so among equal times the first one parsed wins.
     */
    @Override
    public final void process() {
        for (ImMessageProto.GroupEventParams params : paramses) {
            if (JCoreInterface.getUid() == params.getFromUid()) {
                /**
                 * 从有设备同步的消息不处理
                 */
                Logger.w(TAG, STRINGS[0]);
            } else {
                JsonModels.ReadCntUpdateEntity entity = JsonUtil.fromJson(params.getDesc().toStringUtf8(), JsonModels.ReadCntUpdateEntity.class);
                // The event's ctime overwrites whatever mTime the JSON carried, so
                // newer-versus-older is decided by event time.
                entity.mTime = params.getCtime();
                JsonModels.ReadCntUpdateEntity curEntity = entities.get(entity.target);
                Logger.d(TAG, STRINGS[2] + entity);
                if (curEntity != null && curEntity.mTime >= entity.mTime) {
                    continue; /** 跳过 **/
                }
                entities.put(entity.target, entity);
            }
        }

        Logger.d(TAG, STRINGS[1] + entities);
    }

    @Override
    public final void dispatch(final BasicCallback callback) {
        // With nothing collected, the callback is still invoked once with code 0, so an empty
        // batch completes.
        if (entities.isEmpty()) {
            notifyCallback(callback, 0, STRINGS[4]);
            return;
        }

        for (final JsonModels.ReadCntUpdateEntity entity : entities.values()) {
            Logger.d(TAG, STRINGS[3] + entity);

            // Types other than 3 and 4 match no case. They are skipped and trigger no callback for
            // that entity.
            switch (entity.type) {
                case 3:
                    //单聊对方
                    UserIdUtils.getUserNames(entity.target, new UserIdUtils.LookupCallback(false) {
                        @Override
                        public final void gotResult(int code, String desc, List<String> usernames) {
                            // A null or empty username list skips the conversation update, but the
                            // callback below is still notified with the lookup's own code and
                            // desc. No success check is made on code here.
                            if (usernames != null && !usernames.isEmpty()) {
                                String username = usernames.get(0);
                                String appkey = UserIdUtils.getAppkey(entity.target);
                                // The last-message date is updated only when
                                // getOrCreateConversation returns a conversation. The value
                                // written is the entity's mTime, which is the event ctime.
                                if (ConversationManager.getInstance().getOrCreateConversation(ConversationType.single, username, appkey) != null) {
                                    ConversationManager.getInstance().updateLastMsgDate(ConversationType.single, username, appkey, entity.mTime);
                                }
                            }
                            FriendSyncStep.this.notifyCallback(callback, code, desc);
                        }
                    });
                    break;
                case 4:
                    //群聊
                    String gid = String.valueOf(entity.target);
                    if (ConversationManager.getInstance().getOrCreateConversation(ConversationType.group, gid, "") != null) {
                        ConversationManager.getInstance().updateLastMsgDate(ConversationType.group, gid, "", entity.mTime);
                    }
                    // Unlike the type 3 branch, this notifies synchronously inside the loop,
                    // always with code 0.
                    notifyCallback(callback, 0, STRINGS[4]);
                    break;
            }
        }
    }
}
