package cn.zensaro.biz.event.handler;

import java.util.List;

import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.jpush.im.android.api.content.EventNotificationContent.EventNotificationType;

/** Members muted in a group (type 86): marks them silenced in the group cache and notes it in the conversation. */
public class UserNoTextAddedEvent extends GroupMemberEvent {

    public UserNoTextAddedEvent(GroupEventParams params) {
        super(params);
    }

    @Override
    protected void onMembersLoaded(List<String> memberNames) {
        // Silence is set in the cache before the notice is posted.
        AnnouncementCache.getInstance().setMemberSilent(params.getGid(), params.getToUidList(), true);
        GroupEventTask.postGroupNotice(params, EventNotificationType.group_member_keep_silence, memberNames);
    }
}
