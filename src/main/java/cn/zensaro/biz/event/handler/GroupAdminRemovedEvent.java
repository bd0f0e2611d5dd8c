package cn.zensaro.biz.event.handler;

import java.util.List;

import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.jpush.im.android.api.content.EventNotificationContent.EventNotificationType;
import cn.jpush.im.android.api.model.GroupMemberInfo;

/** Group admins demoted (type 39): marks them plain members in the group cache and notes it in the conversation. */
public class GroupAdminRemovedEvent extends GroupMemberEvent {

    public GroupAdminRemovedEvent(GroupEventParams params) {
        super(params);
    }

    @Override
    protected void onMembersLoaded(List<String> memberNames) {
        // Demoted members are set back to plain member, and the cache changes before the notice is
        // posted.
        AnnouncementCache.getInstance().setMemberFlags(params.getGid(), params.getToUidList(), GroupMemberInfo.Type.group_member.getValue());
        GroupEventTask.postGroupNotice(params, EventNotificationType.group_keeper_removed, memberNames);
    }
}
