/*
 * Gathers read receipts from a batch of group event parameters and marks the listed messages as
 * read in local conversations. process skips events whose sender uid equals the current uid. It
 * parses each remaining event's JSON description into a ReadReceiptEntity, attaches the event's
 * message id list and merges entities per target id in receipts. dispatch relies on process having
 * filled that map: type 3 targets are resolved through an asynchronous username lookup, while type
 * 4 targets use a direct group lookup. The callback is notified once per type 3 or 4 receipt, or
 * once with code 0 when the map is empty.
 */
package cn.zensaro.biz.readsync;

import cn.jiguang.api.JCoreInterface;
import cn.zensaro.broadcast.JsonUtil;
import cn.zensaro.biz.httptask.task.JsonModels;
import cn.zensaro.biz.im.dispatch.ImMessageProto;
import cn.zensaro.biz.util.UserIdUtils;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation2.ConversationImpl;
import cn.zensaro.log.Logger;
import cn.jpush.im.api.BasicCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupSyncStep extends ContactSyncStep {
    private static final String[] STRINGS;
    private static final String TAG = GroupSyncStep.class.getSimpleName();
    /**
     * Keyed by target id. The first entity parsed for a target stays as the map value and absorbs
     * the message ids of later events for that target.
     */
    private Map<Long, JsonModels.ReadReceiptEntity> receipts = new HashMap<>();

    // Decodes the XOR-encoded string table
    static {
        // Each outer-loop pass fills one slot of decoded as state steps through -1, 0 and 1. The
        // pass at state 2 fills slot 3, publishes the array as STRINGS and exits.
        String[] decoded = new String[4];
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
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 25 : 64 : 65 : 112 : 34));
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

    public GroupSyncStep(List<ImMessageProto.GroupEventParams> paramses) {
        super(paramses);
    }

    @Override
    public final void process() {
        for (ImMessageProto.GroupEventParams params : paramses) {
            if (JCoreInterface.getUid() == params.getFromUid()) {
                /**
                 * 从有设备同步的消息不处理
                 */
                Logger.w(TAG, STRINGS[3]);
            } else {
                JsonModels.ReadReceiptEntity entity = JsonUtil.fromJson(params.getDesc().toStringUtf8(), JsonModels.ReadReceiptEntity.class);
                // The message ids attached here come from the event's own id list, not from the
                // parsed JSON.
                entity.setMsgIds(params.getMsgIdsList());
                JsonModels.ReadReceiptEntity receipt = receipts.get(entity.target);
                /** merge **/
                Logger.d(TAG, STRINGS[2] + entity);
                //同一个Target的多个同步包, 以Mix方式
                if (receipt == null) {
                    receipts.put(entity.target, entity);
                } else {
                    // Only the id lists are merged. The type and other fields of later events for
                    // the same target are dropped, and duplicate handling is left to
                    // addToMsgIdList.
                    receipt.addToMsgIdList(entity.getMsgIds());
                }
            }
        }

        Logger.d(TAG, STRINGS[1] + receipts);
    }

    @Override
    public final void dispatch(final BasicCallback callback) {
        // An empty map still produces exactly one callback with code 0.
        if (receipts.isEmpty()) {
            notifyCallback(callback, 0, STRINGS[0]);
            return;
        }

        for (final JsonModels.ReadReceiptEntity entity : this.receipts.values()) {
            // targetId is captured as a final local so the anonymous callback can use it for the
            // appkey lookup.
            final Long targetId = entity.target;
            // Receipts whose type is neither 3 nor 4 fall through both branches and produce no
            // callback.
            if (3 == entity.type) {
                UserIdUtils.getUserNames(entity.target, new UserIdUtils.LookupCallback() {
                    @Override
                    public final void gotResult(int code, String desc, List<String> usernames) {
                        // Messages are marked read only when the lookup returns code 0 with at
                        // least one username; the first username is used. Whatever the outcome,
                        // the callback below receives the lookup's code and desc.
                        if (code == 0) {
                            if (!usernames.isEmpty()) {
                                String username = usernames.get(0);
                                String appkey = UserIdUtils.getAppkey(targetId);
                                // This uses getSingleConversation rather than a get-or-create
                                // call. A null result means nothing is marked for this receipt.
                                ConversationImpl conv = ConversationManager.getInstance().getSingleConversation(username, appkey);
                                if (conv != null) {
                                    conv.markMessagesRead(entity.getMsgIds());
                                }
                            }
                        }
                        GroupSyncStep.this.notifyCallback(callback, code, desc);
                    }
                });
            } else if (4 == entity.type) {
                // A group conversation that isn't found is skipped silently. The callback is still
                // notified with code 0 below.
                ConversationImpl groupConv = ConversationManager.getInstance().getGroupConversationById(entity.target);
                if (groupConv != null) {
                    groupConv.markMessagesRead(entity.getMsgIds());
                }
                notifyCallback(callback, 0, STRINGS[0]);
            }
        }
    }
}
