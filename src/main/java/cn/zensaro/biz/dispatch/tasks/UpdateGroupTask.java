/*
 * Sends command 239 with a GroupSettingsRequest holding the group id, settings bits with their
 * mask, the no-disturb value, a type and a name.
 */
package cn.zensaro.biz.dispatch.tasks;

import cn.zensaro.biz.protocol.proto.task.GroupSettingsRequest;
import cn.zensaro.support.google.protobuf.MessageLite;

/** IM request 239: changes the settings of group {@code groupId} (setting bits, their mask, no-disturb, type, name). */
public final class UpdateGroupTask extends CommandTask {

    private final long groupId;
    private final long settings;
    private final long settingsMask;
    private final long noDisturb;
    private final int type;
    private final String name;

    /**
     * Parameter order is requestId, uid, while CommandTask receives uid, requestId.
     */
    public UpdateGroupTask(long groupId, long settings, long settingsMask, long noDisturb, int type, String name,
                           long requestId, long uid) {
        super(239, uid, requestId);
        this.groupId = groupId;
        this.settings = settings;
        this.settingsMask = settingsMask;
        this.noDisturb = noDisturb;
        this.type = type;
        this.name = name;
    }

    @Override
    protected MessageLite buildBody() {
        // Every field is set on each request as given; settings and settingsMask are sent side by
        // side and not combined here, and only name passes through utf8.
        return GroupSettingsRequest.newBuilder().setGroupId(groupId).setSettings(settings)
                .setSettingsMask(settingsMask).setNoDisturb(noDisturb).setType(type).setName(utf8(name)).build();
    }
}
