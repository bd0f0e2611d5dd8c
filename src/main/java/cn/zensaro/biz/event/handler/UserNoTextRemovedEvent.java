package cn.zensaro.biz.event.handler;

import java.util.List;

import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.jpush.im.android.api.content.EventNotificationContent.EventNotificationType;

/** Members unmuted in a group (type 87): clears their silence in the group cache and notes it in the conversation. */
public class UserNoTextRemovedEvent extends GroupMemberEvent {

    public UserNoTextRemovedEvent(GroupEventParams params) {
        super(params);
    }

    @Override
    protected void onMembersLoaded(List<String> memberNames) {
        // Silence is cleared in the cache before the notice is posted.
        AnnouncementCache.getInstance().setMemberSilent(params.getGid(), params.getToUidList(), false);
        GroupEventTask.postGroupNotice(params, EventNotificationType.group_member_keep_silence_cancel, memberNames);
    }
}
