/*
 * Extends the SDK's GroupMemberInfo with setters for its inherited fields and a user profile
 * fetched on first use. getUserInfo takes the profile from UserInfoCache. On a miss it starts a
 * GetUserInfoTask with no callback and returns a temporary UserInfo2 that carries only the uid.
 * getDisplayName prefers the group nickname and otherwise uses that profile. toString joins the
 * fields with five separator strings built in the static block.
 */
package cn.zensaro.biz.conversation2;

import android.text.TextUtils;

import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.httptask.task.GetUserInfoTask;
import cn.jpush.im.android.api.model.GroupMemberInfo;
import cn.jpush.im.android.api.model.UserInfo;

public class GroupMember extends GroupMemberInfo {
    /**
     * Five separators used by toString, filled by the static block at indexes 0 through 4.
     */
    private static final String[] strings;
    /**
     * Set only from a cache hit in getUserInfo, never from the temporary object.
     */
    protected UserInfo2 userInfo;

    public GroupMember() {
    }

    public GroupMember(long uid, long cTime) {
        this.uid = uid;
        this.cTime = cTime;
    }

    public final long getUid() {
        return this.uid;
    }

    public final void setFlag(int flag) {
        this.flag = flag;
    }

    public final void setGroupId(long groupId) {
        this.groupID = groupId;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final void setKeepSilence(boolean keepSilence) {
        this.keepSilence = keepSilence;
    }

    public final int getFlag() {
        return this.flag;
    }

    public final long getCTime() {
        return this.cTime;
    }

    @Override
    public String getDisplayName() {
        if (!TextUtils.isEmpty(this.nickname)) {
            return this.nickname;
        }
        // With no nickname, this goes through getUserInfo and may start a fetch. TextUtils.isEmpty
        // treats null and an empty nickname the same way.
        return getUserInfo().getDisplayName();
    }

    @Override
    public GroupMemberInfo.Type getType() {
        // Converts the raw flag through the SDK's Type.getTypeFromValue; setFlag and getFlag still
        // work with the plain int.
        return GroupMemberInfo.Type.getTypeFromValue(this.flag);
    }

    @Override
    public UserInfo getUserInfo() {
        if (this.userInfo == null) {
            // A hit is stored and reused. A miss leaves the field null, so every later call checks
            // the cache again.
            UserInfo2 info = UserInfoCache.getInstance().getUser(this.uid);
            this.userInfo = info;
            if (info == null) {
                // The callback is null, so this object is not updated when the fetch ends; a later
                // call can find the result only through the cache.
                new GetUserInfoTask(this.uid, null, true, false, false).execute();
                // The temporary profile is returned but not stored, which keeps the field null so
                // the cache is retried next time.
                UserInfo2 info2 = new UserInfo2();
                info2.setUid(this.uid);
                return info2;
            }
        }
        return this.userInfo;
    }

    @Override
    public String toString() {
        // Separators are used in the order 4, 1, 0, 3, 2, followed by a closing brace.
        return strings[4] + this.groupID + strings[1] + this.uid + strings[0] + this.flag + strings[3] + this.keepSilence + strings[2] + this.cTime + '}';
    }

    static {
        // Fills texts in five passes. The first pass takes the default branch (n = -1) and writes
        // index 0. Cases 0 to 2 each write the next index. Case 3 writes index 4, publishes the
        // array and leaves the loop.
        String[] texts = new String[5];
        int n = -1;
        String str = "";
        int i = 0;

        outerLoop: while (true) {
            char[] data = str.toCharArray();
            int step = data.length;
            int i2 = 0;
            if (step <= 1 || step > -1) {
                do {
                    int i3 = i2;
                    while (true) {
                        char c = data[i2];
                        data[i2] = (char) (c ^ (i3 % 5 != 0 ? i3 % 5 != 1 ? i3 % 5 != 2 ? i3 % 5 != 3 ? 47 : 14 : 72 : 83 : 39));
                        i3++;
                        if (step != 0) {
                            break;
                        }
                        i2 = step;
                    }
                    i2 = i3;
                } while (step > i2);
            }
            String str2 = new String(data).intern();
            switch (n) {
                case 0:
                    texts[i] = str2;
                    str = "";
                    n = 1;
                    i = 2;
                    continue;
                case 1:
                    texts[i] = str2;
                    str = "";
                    n = 2;
                    i = 3;
                    continue;
                case 2:
                    texts[i] = str2;
                    i = 4;
                    str = "";
                    n = 3;
                    continue;
                case 3:
                    texts[i] = str2;
                    strings = texts;
                    break outerLoop;
                default:
                    texts[i] = str2;
                    str = "";
                    n = 0;
                    i = 1;
                    continue;
            }
        }
    }
}
