/*
 * Keeps the group settings from construction and turns them into a GroupSettingsRequest only when
 * the request is built. Replies reach the callback through the base task.
 */
package cn.zensaro.biz.dispatch.tasks;

import cn.zensaro.biz.protocol.proto.task.GroupSettingsRequest;
import cn.zensaro.support.google.protobuf.MessageLite;

/** IM request 213: creates a group with a name, description, level, flag, type and avatar (CreateGroupCallback). */
public final class CreateGroupTask extends CommandTask {

    private final String name;
    private final String description;
    /**
     * Boxed so that null can mean "not given": the field is then left unset rather than sent as 0.
     */
    private final Integer level;
    private final int flag;
    private final int type;
    private final String avatar;

    public CreateGroupTask(String name, String description, Integer level, int flag, int type, String avatar,
                           long requestId, long uid) {
        super(213, uid, requestId);
        this.name = name;
        this.description = description;
        this.level = level;
        this.flag = flag;
        this.type = type;
        this.avatar = avatar;
    }

    @Override
    protected MessageLite buildBody() {
        // Name and description are always written, with null becoming an empty string. Flag and
        // type are always written too. Level and avatar are set only when non-null.
        GroupSettingsRequest.Builder builder = GroupSettingsRequest.newBuilder().setName(utf8(name))
                .setDescription(utf8(description)).setFlag(flag).setType(type);
        if (level != null) {
            builder.setLevel(level);
        }
        if (avatar != null) {
            builder.setAvatar(utf8(avatar));
        }
        return builder.build();
    }
}
