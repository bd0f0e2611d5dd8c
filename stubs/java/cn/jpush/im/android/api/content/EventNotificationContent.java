/*
 * Stand-in for the IM SDK's (JMessage) group event notification content: a change in a group
 * (members added or gone, keepers, silence, owner, group info), shown in its conversation; the
 * SDK's group event handling makes it (cn.zensaro.biz.conversation2.GroupEventContent).
 */
package cn.jpush.im.android.api.content;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.enums.ContentType;

public class EventNotificationContent extends MessageContent {
    public enum EventNotificationType {
        group_member_added, group_member_exit, group_member_removed, group_dissolved, group_info_updated,
        group_type_changed, group_max_member_count_changed, group_keeper_added, group_keeper_removed,
        group_member_keep_silence, group_member_keep_silence_cancel, group_owner_changed
    }

    protected long groupID;
    /** the user id of who made the change */
    protected long operator;
    protected EventNotificationType eventNotificationType;
    /** the user names of the users the change is about */
    protected List<String> userNames;
    protected List<String> userDisplayNames;
    /** whether the signed-in user is one of them, or made the change */
    protected boolean isContainsMyself;
    protected List<String> otherMemberDisplayNames;
    /** what was changed, for a group info change */
    protected String extra;
    protected String custom;

    protected EventNotificationContent() {
        contentType = ContentType.eventNotification;
    }

    public List<String> getUserDisplayNames() {
        return userDisplayNames;
    }

    public List<String> getOtherMemberDisplayNames() {
        return otherMemberDisplayNames;
    }

    @Override
    void writeFields(JSONObject json) throws JSONException {
        json.put("groupID", groupID);
        json.put("operator", operator);
        json.put("eventNotificationType", eventNotificationType == null ? null : eventNotificationType.name());
        json.put("userNames", userNames == null ? null : new JSONArray(userNames));
        json.put("userDisplayNames", userDisplayNames == null ? null : new JSONArray(userDisplayNames));
        json.put("isContainsMyself", isContainsMyself);
        json.put("otherMemberDisplayNames", otherMemberDisplayNames == null ? null : new JSONArray(otherMemberDisplayNames));
        json.put("extra", extra);
        json.put("custom", custom);
    }

    /** the content from its JSON form (see writeFields) */
    static EventNotificationContent read(JSONObject o) {
        EventNotificationContent content = new EventNotificationContent();
        content.groupID = o.optLong("groupID");
        content.operator = o.optLong("operator");
        String type = o.optString("eventNotificationType", null);
        content.eventNotificationType = type == null ? null : EventNotificationType.valueOf(type);
        content.userNames = readStrings(o.optJSONArray("userNames"));
        content.userDisplayNames = readStrings(o.optJSONArray("userDisplayNames"));
        content.isContainsMyself = o.optBoolean("isContainsMyself");
        content.otherMemberDisplayNames = readStrings(o.optJSONArray("otherMemberDisplayNames"));
        content.extra = o.optString("extra", null);
        content.custom = o.optString("custom", null);
        return content;
    }

    private static List<String> readStrings(JSONArray array) {
        if (array == null) return null;
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) strings.add(array.optString(i));
        return strings;
    }
}
