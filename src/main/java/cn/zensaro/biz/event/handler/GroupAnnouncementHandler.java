/*
 * Turns a group announcement event into a stored announcement and a notification for listeners.
 * Once the group members are loaded, the event description is read as UTF-8 JSON twice: once into
 * an announcement object stamped with the publisher and group ids, and once by parseVersion to
 * read an integer version field. A nonzero version is recorded as the group's type in the
 * announcement cache before the announcement is saved. A single publish change entry is then
 * posted on the event bus.
 */
package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.conversation2.GroupAnnouncementInfo;
import cn.zensaro.property.EventBus2;
import cn.zensaro.broadcast.JsonUtil;
import cn.zensaro.support.google.gson.JsonObject;
import cn.jpush.im.android.api.event.GroupAnnouncementChangedEvent;

import java.util.ArrayList;
import java.util.List;

public class GroupAnnouncementHandler extends GroupMemberEvent {
    private static final String versionKey;
    private static final String TAG;

    static {
        // XOR-decodes the obfuscated JSON key.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (length <= 1 || length > index) {
            do {
                int position = index;
                while (true) {
                    char current = chars[index];
                    int keyIndex = position % 5;
                    // Uses the same five-position repeating XOR as the sibling handlers with its
                    // own constants; the resulting text is the JSON key that parseVersion looks
                    // up.
                    chars[index] = (char) (current ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 28 : 22 : 125 : 64 : 116));
                    position++;
                    if (length != 0) {
                        break;
                    }
                    index = length;
                }
                index = position;
            } while (length > index);
        }
        versionKey = new String(chars).intern();
        TAG = GroupAnnouncementHandler.class.getSimpleName();
    }

    public GroupAnnouncementHandler(GroupEventParams params) {
        super(params);
    }

    /**
     * Returns the integer stored under the decoded key, or 0 when the key is absent; for example,
     * a document holding that key with value 3 yields 3, and one without it yields 0.
     */
    public static int parseVersion(String json) {
        JsonObject object = JsonUtil.fromJson(json, JsonObject.class);
        int version;
        if(object.has(versionKey)) {
            version = object.getAsJsonPrimitive(versionKey).getAsInt();
        } else {
            version = 0;
        }

        return version;
    }

    @Override
    protected final void onMembersLoaded(List<String> usernames) {
        // The description bytes are converted to a string once and reused for both the
        // announcement object and the version lookup.
        String description = this.params.getDesc().toStringUtf8();
        GroupAnnouncementInfo info = JsonUtil.fromExposedJson(description, GroupAnnouncementInfo.class);
        long gid = this.params.getGid();
        // Publisher and group are taken from the event envelope, so they reflect the event and not
        // the JSON body.
        info.setPublisherId(this.params.getFromUid());
        info.setGroupId(gid);
        int version = parseVersion(description);
        // A result of 0 means the key was missing or zero, so the stored group type is left
        // unchanged.
        if(version != 0) {
            AnnouncementCache.getInstance().setGroupType(gid, version);
        }

        AnnouncementCache.getInstance().saveGroup(info);
        List<GroupAnnouncementChangedEvent.ChangeEntity> entities = new ArrayList<>();
        // The entity carries the event's creation time from the parameters, along with the sender
        // uid and the saved announcement.
        GroupAnnouncementChangedEvent.ChangeEntity entity = new GroupAnnouncementChangedEvent.ChangeEntity(this.params.getFromUid(), GroupAnnouncementChangedEvent.ChangeEntity.Type.publish_group_annoucement, info, this.params.getCtime());
        entities.add(entity);
        GroupAnnouncementChangedEvent event = new GroupAnnouncementChangedEvent(this.params.getGid(), entities);
        // Posted only after saveGroup, so a listener that reads the cache already finds the new
        // announcement.
        EventBus2.getDefault().post(event);
    }
}
