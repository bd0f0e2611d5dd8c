/*
 * Sends command 238 with a GroupSettingsRequest carrying the group id and three texts, each
 * converted by the inherited utf8 helper.
 */
package cn.zensaro.biz.dispatch.tasks;

import cn.zensaro.biz.protocol.proto.task.GroupSettingsRequest;
import cn.zensaro.support.google.protobuf.MessageLite;

/** IM request 238: changes the description, name and nickname texts of group {@code groupId}. */
public final class UpdateGroupInfoTask extends CommandTask {

    private final long groupId;
    private final String description;
    private final String name;
    private final String nickname;

    public UpdateGroupInfoTask(long groupId, String description, String name, String nickname, long requestId, long uid) {
        super(238, uid, requestId);
        this.groupId = groupId;
        this.description = description;
        this.name = name;
        this.nickname = nickname;
    }

    @Override
    protected MessageLite buildBody() {
        // All three texts go through utf8 and are set on every request, with no null check, unlike
        // the optional text of TargetValueTask.
        return GroupSettingsRequest.newBuilder().setGroupId(groupId).setDescription(utf8(description))
                .setName(utf8(name)).setNickname(utf8(nickname)).build();
    }
}
