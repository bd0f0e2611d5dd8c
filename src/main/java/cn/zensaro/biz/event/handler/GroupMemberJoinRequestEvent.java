/*
 * Copies the event's fields into a GroupApprovalEvent, looks up the requester's user info, and
 * posts the event once the lookup answers.
 */
package cn.zensaro.biz.event.handler;

import java.util.List;

import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.util.UserIdUtils;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.event.GroupApprovalEvent;
import cn.jpush.im.android.api.model.UserInfo;

/** A request to join a group awaits approval (type 82): posts a GroupApprovalEvent naming the requester. */
public class GroupMemberJoinRequestEvent extends GroupEventBase {

    public GroupMemberJoinRequestEvent(GroupEventParams params) {
        super(params);
    }

    @Override
    protected void handle() {
        // The builder is final so the callback can finish it; every field copied from params is
        // set before the lookup starts.
        final GroupApprovalEvent.Builder builder = new GroupApprovalEvent.Builder();
        builder.setcTime(params.getCtime()).setEventId(params.getEventId()).setEventType(params.getEventType())
                .setGid(params.getGid()).setFromUid(params.getFromUid()).setToUidList(params.getToUidList())
                .setFromGid(params.getFromGid()).setReturnCode(params.getReturnCode());
        UserIdUtils.getUserInfo(params.getFromUid(), new GetUserInfoListCallback() {
            @Override
            public void gotResult(int code, String message, List<UserInfo> userInfos) {
                // Only the first user of the reply supplies the username and app key; a null or
                // empty list leaves them unset.
                if (userInfos != null && !userInfos.isEmpty()) {
                    builder.setFromUsername(userInfos.get(0).getUserName()).setFromAppKey(userInfos.get(0).getAppKey());
                }
                // Posted whatever the lookup's code, so a failed lookup still delivers the event
                // without the requester's name.
                builder.build().notifyJMessage();
            }
        });
    }
}
