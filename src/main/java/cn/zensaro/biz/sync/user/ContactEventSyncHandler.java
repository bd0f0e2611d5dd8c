/*
 * Picks and runs a contact-event sync step for a batch of group events. prepareSync works out the
 * event type, builds a FriendSyncStep for type 200 or a GroupSyncStep for type 201, and calls
 * process on it. doSync then passes the callback to that step's dispatch. The handler field is the
 * only state shared by the two calls, so prepareSync must run first.
 */
package cn.zensaro.biz.sync.user;

import cn.zensaro.biz.readsync.ContactSyncStep;
import cn.zensaro.biz.readsync.FriendSyncStep;
import cn.zensaro.biz.readsync.GroupSyncStep;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.log.Logger;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

public class ContactEventSyncHandler extends AbstractSyncHandler {
    private static final String[] STRINGS;
    private static final String TAG = ContactEventSyncHandler.class.getSimpleName();

    /**
     * Only prepareSync assigns this. An unrecognized type leaves it as it was, so on a fresh
     * instance doSync reports status 0 without running a step.
     */
    private ContactSyncStep handler = null;

    // Decodes the XOR-encoded string table
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int keyIndex = pos % 5;
                chars[pos] = (char) (chars[pos] ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 111 : 40 : 73 : 94 : 23));
            }
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    static boolean isContactEventType(int eventType) {
        return eventType >= 200 && eventType <= 201;
    }


    @Override
    protected final void prepareSync(String desc, List<GroupEventParams> events, int hasMore) {
        int type = 0;
        try {
            // desc takes precedence over the events. A non-numeric second field is logged and
            // leaves type at 0, which falls to the default branch.
            if (desc != null) {
                type = Integer.parseInt(desc.split("")[1]);
            } else if (events != null && !events.isEmpty()) {
                type = events.get(0).getEventType();
            }
        } catch (NumberFormatException e) {
            Logger.error(TAG, STRINGS[1]);

        }
        switch (type) {
            case 200:
                handler = new FriendSyncStep(events);
                break;
            case 201:
                handler = new GroupSyncStep(events);
                break;
            default:
                Logger.warn(TAG, STRINGS[0] + type);
                break;
        }
        if (handler != null) {
            // The step does its processing here, during prepare; doSync later only calls dispatch
            // on the same object.
            handler.process();
        }
    }

    @Override
    protected final void doSync(List<GroupEventParams> events, BasicCallback callback) {
        if(handler != null){
            handler.dispatch(callback);
        } else {
            // With no step, the sync still completes with status 0.
            CallbackUtils.invokeCallback(callback, 0, STRINGS[0]);
        }
    }

}
