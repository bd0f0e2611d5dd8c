/*
 * Stand-in for the IM SDK's (JMessage) common part of the group approval events (GroupApprovalEvent,
 * GroupApprovalRefuseEvent): the server's event record, built with a Builder and posted to the
 * event receivers with notifyJMessage().
 */
package cn.jpush.im.android.api.event;

import java.util.List;

import cn.jpush.im.android.api.JMessageClient;

abstract class ApprovalEventBase {
    long cTime;
    String desc;
    long eventId;
    int eventType;
    int extra;
    long gid;
    long fromUid;
    List<Long> toUidList;
    long fromGid;
    int returnCode;
    String fromUsername;
    String fromAppKey;

    /** sets the event's values one by one, then build() hands it over */
    abstract static class BaseBuilder<B extends BaseBuilder<B, E>, E extends ApprovalEventBase> {
        private final E event;

        BaseBuilder(E event) {
            this.event = event;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B setcTime(long cTime) {
            event.cTime = cTime;
            return self();
        }

        public B setDesc(String desc) {
            event.desc = desc;
            return self();
        }

        public B setEventId(long eventId) {
            event.eventId = eventId;
            return self();
        }

        public B setEventType(int eventType) {
            event.eventType = eventType;
            return self();
        }

        public B setExtra(int extra) {
            event.extra = extra;
            return self();
        }

        public B setGid(long gid) {
            event.gid = gid;
            return self();
        }

        public B setFromUid(long fromUid) {
            event.fromUid = fromUid;
            return self();
        }

        public B setToUidList(List<Long> toUidList) {
            event.toUidList = toUidList;
            return self();
        }

        public B setFromGid(long fromGid) {
            event.fromGid = fromGid;
            return self();
        }

        public B setReturnCode(int returnCode) {
            event.returnCode = returnCode;
            return self();
        }

        public B setFromUsername(String fromUsername) {
            event.fromUsername = fromUsername;
            return self();
        }

        public B setFromAppKey(String fromAppKey) {
            event.fromAppKey = fromAppKey;
            return self();
        }

        public E build() {
            return event;
        }
    }

    /** posts the event to the receivers registered with JMessageClient.registerEventReceiver */
    public void notifyJMessage() {
        JMessageClient.postEvent(this);
    }

    public long getEventId() {
        return eventId;
    }

    /** the group the event is about */
    public long getGid() {
        return gid;
    }

    public long getFromUid() {
        return fromUid;
    }

    public String getFromAppKey() {
        return fromAppKey;
    }

    /** the user ids of the users the event is about */
    public List<Long> getToUidList() {
        return toUidList;
    }

    public String getDesc() {
        return desc;
    }

    public long getCtime() {
        return cTime;
    }
}
