package cn.zensaro.biz.conversation2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.model.UserInfo;

/**
 * The IM client's user model, the implementation of the API type UserInfo. The IM accounts known
 * to this client are kept here by user name: an account comes into being at its first login or
 * when someone opens a conversation with it. Besides the profile it holds what the signed-in user
 * set about this user (note name and text, friend, blacklist and no-disturb flags).
 */
public class UserInfo2 extends UserInfo {
    private static final Map<String, UserInfo2> accounts = new HashMap<>();
    private static long lastUserId;

    private String avatarPath;
    private String avatar;
    private String noteText;
    private String signature;
    private String birthday;
    private String region;
    private String address;
    private String genderString;
    private String extra;
    private String customField;
    private String extraField;
    private Map<String, String> userExtras;
    private int star;
    private int userType;
    private int blacklist;
    private boolean friend;
    private boolean marked;

    /** the account of that user name, or null when it does not exist */
    public static synchronized UserInfo2 find(String userName) {
        return accounts.get(userName);
    }

    /** the account of that user name, made when it does not exist yet */
    public static synchronized UserInfo2 obtain(String userName, String appKey) {
        UserInfo2 info = accounts.get(userName);
        if (info == null) {
            info = new UserInfo2();
            info.setUserID(++lastUserId);
            info.setUserName(userName);
            info.setAppKey(appKey == null ? "" : appKey);
            accounts.put(userName, info);
        }
        return info;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public void setUid(long uid) {
        this.userID = uid;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /** the avatar image's path on this device */
    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    @Override
    public File getAvatarFile() {
        if (avatarPath == null) return null;
        File file = new File(avatarPath);
        return file.isFile() ? file : null;
    }

    /** the avatar's media id on the server */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarMediaId(String mediaId) {
        this.avatar = mediaId;
    }

    public void setNotename(String notename) {
        this.notename = notename;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** sets the gender from its code (the enum's ordinal); null or an unknown code is unknown */
    public void setGender(Integer code) {
        setGender(Gender.get(code));
    }

    /** the gender as stored: the string set, else the gender's code */
    public String getGenderString() {
        return genderString != null ? genderString : String.valueOf(gender.ordinal());
    }

    public void setGenderString(String genderString) {
        this.genderString = genderString;
    }

    public int getStar() {
        return star;
    }

    public void setStar(Integer star) {
        this.star = star == null ? 0 : star;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setCustomField(String customField) {
        this.customField = customField;
    }

    public void setExtraField(String extraField) {
        this.extraField = extraField;
    }

    public void setUserExtras(Map<String, String> userExtras) {
        this.userExtras = userExtras;
    }

    /** 1 when the signed-in user has blacklisted this user, else 0 */
    public int getBlacklist() {
        return blacklist;
    }

    public void setBlacklist(int blacklist) {
        this.blacklist = blacklist;
    }

    /** the blacklist flag */
    public void setFlag(int flag) {
        this.blacklist = flag;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setFriendFlag(boolean friend) {
        this.friend = friend;
    }

    public void setFriendFlag(int flag) {
        this.friend = flag == 1;
    }

    /** whether the signed-in user keeps contact notes (note name or text) on this user */
    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setNoDisturb(int noDisturb) {
        this.noDisturb = noDisturb;
    }

    public void setNoDisturbFlag(Integer noDisturb) {
        this.noDisturb = noDisturb == null ? 0 : noDisturb;
    }

    public void setmTime(int mTime) {
        this.mTime = mTime;
    }

    public void setModifyTime(Long mTime) {
        if (mTime != null) this.mTime = mTime.intValue();
    }

    /** the name to show: the note name, the nickname, or the user name when there is neither */
    @Override
    public String getDisplayName() {
        return getDisplayName(true);
    }

    /** the name to show, the note name first only when withNotename */
    public String getDisplayName(boolean withNotename) {
        if (withNotename && notename != null && !notename.isEmpty()) return notename;
        return nickname != null && !nickname.isEmpty() ? nickname : userName;
    }

    /**
     * Copies the other record of this user into this one: its profile (empty values only when
     * includeEmpty), the signed-in user's settings on the user when withSettings, and the modify
     * time when withTime.
     */
    public void update(UserInfo2 other, boolean includeEmpty, boolean withSettings, boolean withTime) {
        if (other == null) return;
        if (includeEmpty || !isEmpty(other.userName)) userName = other.userName;
        if (includeEmpty || !isEmpty(other.appKey)) appKey = other.appKey;
        if (includeEmpty || !isEmpty(other.nickname)) nickname = other.nickname;
        if (includeEmpty || !isEmpty(other.avatar)) avatar = other.avatar;
        if (includeEmpty || !isEmpty(other.signature)) signature = other.signature;
        if (includeEmpty || !isEmpty(other.birthday)) birthday = other.birthday;
        if (includeEmpty || !isEmpty(other.region)) region = other.region;
        if (includeEmpty || !isEmpty(other.address)) address = other.address;
        if (includeEmpty || !isEmpty(other.extra)) extra = other.extra;
        if (includeEmpty || other.userExtras != null) userExtras = other.userExtras;
        gender = other.gender;
        genderString = other.genderString;
        star = other.star;
        userType = other.userType;
        if (withSettings) {
            notename = other.notename;
            noteText = other.noteText;
            friend = other.friend;
            blacklist = other.blacklist;
            noDisturb = other.noDisturb;
            marked = other.marked;
        }
        if (withTime) mTime = other.mTime;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
