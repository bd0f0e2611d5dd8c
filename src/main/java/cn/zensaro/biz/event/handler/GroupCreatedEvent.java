package cn.zensaro.biz.event.handler;

import java.util.List;

import cn.zensaro.biz.httptask.task.GetGroupInfoTask;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.jpush.im.android.api.content.EventNotificationContent.EventNotificationType;

/** Group created with the event's members (type 1): fetches the group's info and notes the members joining in its conversation. */
public class GroupCreatedEvent extends GroupMemberEvent {

    public GroupCreatedEvent(GroupEventParams params) {
        super(params);
    }

    @Override
    protected void onMembersLoaded(List<String> memberNames) {
        // The group info fetch and the notice are independent: the notice is posted here without
        // using the fetch's result.
        new GetGroupInfoTask(params.getGid(), null, false).execute();
        // The creation is noted as members being added, which names the event's target members.
        GroupEventTask.postGroupNotice(params, EventNotificationType.group_member_added, memberNames);
    }
}
