/*
 * Builds event-notification content for group membership changes and for group info changes. The
 * private constructor sets the shared fields and fixes contentType to eventNotification; one
 * public constructor adds otherMemberDisplayNames for member events, the other adds extra for info
 * changes and leaves the user lists null. newGroupEvent is the factory for member events: it looks
 * up display names of the changing users through CallbackUtils, checks whether the current user is
 * among them, and gathers display names of up to 300 other members with the operator and the
 * current user removed.
 */
package cn.zensaro.biz.conversation2;

import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.log.Logger;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.enums.ContentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 群通知：群成员加入、退出、群基础信息变更
 */
public class GroupEventContent extends EventNotificationContent {

    private final static String TAG = GroupEventContent.class.getSimpleName();

    /**
     * Logged by newGroupEvent when it receives an empty user list.
     */
    private final static String EMPTY_MEMBERS_LOG = unmask("");

    // 字符串以五位循环异或的形式存放，类加载时还原
    private static String unmask(String masked) {
        // Same position-modulo-5 XOR scheme as in the other classes, with its own fixed keys.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * 群通知内容
     * @param groupId 群id
     * @param operator 操作者
     * @param eventNotificationType 消息通知类型
     * @param includeUserNames 相关用户名
     * @param includeUserDisplayNames 相关用户显示名
     * @param isContainsMyself 是否包含当前用户（被操作/操作人）
     */
    private GroupEventContent(long groupId, long operator, EventNotificationType eventNotificationType,
                              List<String> includeUserNames, List<String> includeUserDisplayNames, boolean isContainsMyself) {
        this.groupID = groupId;
        this.operator = operator;
        this.eventNotificationType = eventNotificationType;
        this.userNames = includeUserNames;
        this.userDisplayNames = includeUserDisplayNames;
        this.isContainsMyself = isContainsMyself;

        // Every constructor ends up here, so all instances carry the eventNotification content
        // type.
        this.contentType = ContentType.eventNotification;
    }

    /**
     * 群成员增删群通知
     * @param groupId 群id
     * @param operator 操作者
     * @param eventNotificationType 群通知内容
     * @param includeUserNames 相关用户名
     * @param includeUserDisplayNames 相关用户显示名
     * @param isContainsMyself 是否包含当前用户（被操作/操作人）
     * @param otherMemberDisplayNames 群其他成员显示名
     */
    public GroupEventContent(long groupId, long operator, EventNotificationType eventNotificationType,
                             List<String> includeUserNames, List<String> includeUserDisplayNames, boolean isContainsMyself,
                             List<String> otherMemberDisplayNames) {
        this(groupId, operator, eventNotificationType, includeUserNames, includeUserDisplayNames, isContainsMyself);

        this.otherMemberDisplayNames = otherMemberDisplayNames;
    }

    /**
     * 群基础信息变更通知
     * @param groupId 群id
     * @param operator 操作者
     * @param eventNotificationType 群通知内容
     * @param isContainsMyself 是否包含当前用户（被操作/操作人）
     * @param extra 变更的具体对象
     */
    public GroupEventContent(long groupId, long operator, EventNotificationType eventNotificationType,
                             boolean isContainsMyself, String extra) {
        // Chains through the member-event constructor with null user lists and a null other-member
        // list.
        this(groupId, operator, eventNotificationType, null, null, isContainsMyself, null);

        this.extra = extra;
    }

    public final void setCustom(String custom) {
        this.custom = custom;
    }

    @Override
    public List<String> getOtherMemberDisplayNames() {
        return otherMemberDisplayNames;
    }

    @Override
    public List<String> getUserDisplayNames() {
        return userDisplayNames;
    }

    /**
     * 返回群组成员事件通知对象
     * @param groupId 群id
     * @param operator 操作者
     * @param eventType 群通知内容
     * @param changingUsers 变动的用户
     * @param changingUserNames 变动用户名列表
     * @param existMembers 群全部成员
     * @return 群通知内容
     */
    public static GroupEventContent newGroupEvent(long groupId, long operator, EventNotificationType eventType, List<Long> changingUsers, List<String> changingUserNames, Set<Long> existMembers) {
        // Both lists must be non-null; if either is empty no content is built and callers get
        // null.
        if(changingUsers.isEmpty() || changingUserNames.isEmpty()) {
            Logger.warn(TAG, EMPTY_MEMBERS_LOG);
            return null;
        }

        // 成员增加时: 更新存储的guid列表保持最新
        Set<Long> list = existMembers;
        // Only a member-added event extends the member set; a non-null existMembers is modified in
        // place, so the caller's set holds the new members afterwards, while a null one is
        // replaced by a new set of just the changing users.
        if(eventType == EventNotificationContent.EventNotificationType.group_member_added) {
            if(existMembers != null) {
                existMembers.addAll(changingUsers);
            } else {
                list = new HashSet<>(changingUsers);
            }
        }

        // 获取具体的相关用户显示名
        List<String> userDisplayNames = CallbackUtils.getDisplayNames(groupId, changingUsers);

        // 是否包含我
        boolean isContainsMyself = changingUsers.contains(BizSettings.getMyUid());

        // 其他成员显示名：需剔除操作人，和我自己
        List<String> otherDisNames = null;
        // With no member set, as for a non-add event with null existMembers, otherDisNames stays
        // null.
        if(list != null){
            final int MAX = 300;
            List<Long> otherMembers = null;
            // Above 300 members, the first 300 in the set's iteration order are kept; for a
            // HashSet that is not join order. With 450 members, 300 are taken, and the removals
            // below leave 298 to 300.
            if(list.size() > MAX) {
                Long[] arr = new Long[list.size()];
                list.toArray(arr);
                otherMembers = new ArrayList<>(Arrays.asList(Arrays.copyOf(arr, MAX)));
            } else {
                otherMembers = new ArrayList<>(list);
            }
            // Boxing to Long selects remove(Object), which removes by value; remove(int) would
            // remove by index instead.
            otherMembers.remove(Long.valueOf(operator));
            otherMembers.remove(Long.valueOf(BizSettings.getMyUid()));
            otherDisNames = CallbackUtils.getDisplayNames(groupId, otherMembers);
        }

        // changingUserNames becomes the userNames field, and userDisplayNames holds the looked-up
        // display names of the same users.
        return new GroupEventContent(groupId, operator, eventType, changingUserNames, userDisplayNames, isContainsMyself, otherDisNames);
    }
}
