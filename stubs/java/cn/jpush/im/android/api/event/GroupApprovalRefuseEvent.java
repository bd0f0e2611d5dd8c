/*
 * Stand-in for the IM SDK's (JMessage) event for a request to join a group that the group owner
 * refused; see ApprovalEventBase.
 */
package cn.jpush.im.android.api.event;

public class GroupApprovalRefuseEvent extends ApprovalEventBase {

    public static class Builder extends BaseBuilder<Builder, GroupApprovalRefuseEvent> {
        public Builder() {
            super(new GroupApprovalRefuseEvent());
        }
    }
}
