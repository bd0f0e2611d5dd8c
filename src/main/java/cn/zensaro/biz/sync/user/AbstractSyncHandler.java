package cn.zensaro.biz.sync.user;

import java.util.List;

import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.jpush.im.api.BasicCallback;

/** Handles a batch of synced events of one kind: prepareSync collects what the batch changes, doSync applies it. */
public abstract class AbstractSyncHandler {
    /** The batch stands for the whole list (re-fetch it) rather than for changes. */
    protected boolean fullSync;

    protected abstract void prepareSync(String desc, List<GroupEventParams> events, int hasMore);

    protected abstract void doSync(List<GroupEventParams> events, BasicCallback callback);

    /** A new handler for synced events of the given type, or null when the type is a plain server event. */
    public static AbstractSyncHandler forType(int eventType) {
        // Checked in this order: a type that matches more than one check gets the first handler.
        if (ContactSyncHandler.isContactSyncType(eventType)) {
            return new ContactSyncHandler();
        } else if (ContactEventSyncHandler.isContactEventType(eventType)) {
            return new ContactEventSyncHandler();
        } else if (GroupEventSyncHandler.isApprovalEvent(eventType)) {
            return new GroupEventSyncHandler();
        } else if (MemberChangeHandler.isCode999(eventType)) {
            return new MemberChangeHandler(false);
        }
        return null;
    }

    public final void sync(boolean fullSync, String desc, List<GroupEventParams> events, int hasMore, BasicCallback callback) {
        // fullSync is set before prepareSync, so both steps see the same value. Prepare always
        // runs before doSync.
        this.fullSync = fullSync;
        prepareSync(desc, events, hasMore);
        doSync(events, callback);
    }
}
