/*
 * Stand-in for the IM SDK's (JMessage) event for a request to join a group (an application, or an
 * invitation by a member) that awaits the group owner's approval; see ApprovalEventBase.
 */
package cn.jpush.im.android.api.event;

public class GroupApprovalEvent extends ApprovalEventBase {

    public static class Builder extends BaseBuilder<Builder, GroupApprovalEvent> {
        public Builder() {
            super(new GroupApprovalEvent());
        }
    }
}
