/*
 * Extends ChatRoomInfo with a constructor taking only the room id, a name setter and copyFrom,
 * which ChatRoomConversation uses to fill a provisional object in place once the server reply
 * arrives. getOwnerInfo resolves the room owner in two ways: while ownerUID is still 0 it first
 * fetches the room info to learn the owner id, stores it, then requests that user; otherwise it
 * looks the user up directly through UserIdUtils. Results are delivered to the caller's
 * GetUserInfoCallback.
 */
package cn.zensaro.biz.conversation2;

import cn.zensaro.biz.httptask.task.GetChatRoomInfoTask;
import cn.zensaro.biz.httptask.task.GetUserInfoTask;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.biz.util.UserIdUtils;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.Collections;
import java.util.List;

/**
 * 聊天室信息
 */
public class ChatRoomDetail extends ChatRoomInfo {

    public ChatRoomDetail(long roomID) {
        this.roomID = roomID;
    }

    /**
     * Copies every listed field except roomID, which keeps the value given to the constructor.
     */
    final void copyFrom(ChatRoomDetail src) {
        this.name = src.name;
        this.appkey = src.appkey;
        this.ownerUID = src.ownerUID;
        this.maxMemberCount = src.maxMemberCount;
        this.desc = src.desc;
        this.totalMemberCount = src.totalMemberCount;
        this.createTime = src.createTime;
    }

    public final void setName(String name){
        this.name = name;
    }

    @Override
    public void getOwnerInfo(final GetUserInfoCallback callback) {
        // Returns early when CallbackUtils.checkInitialized fails; the callback is passed to that
        // check.
        if(!CallbackUtils.checkInitialized(ChatRoomDetail.STRINGS,callback)) return;

        // An ownerUID of 0 means the owner is not known yet.
        if(0 == ownerUID){
            // 未带群主id时，先拉取聊天室信息得到群主id，再拉取群主信息
            new GetChatRoomInfoTask(Collections.singleton(roomID), new RequestCallback<List<ChatRoomInfo>>() {
                @Override
                public void gotResult(int status, String desc, List<ChatRoomInfo> list) {
                    // The status is not checked here; a non-empty list is treated as success and
                    // anything else passes status and desc on with a null user.
                    if(list != null && list.size() > 0){
                        ChatRoomInfo chatRoomInfo = list.get(0);
                        ChatRoomDetail detail = (ChatRoomDetail) chatRoomInfo;
                        // Storing the owner id lets later calls take the direct lookup path.
                        ownerUID = detail.ownerUID;
                        new GetUserInfoTask(detail.ownerUID, callback,true, false, false).execute();
                    } else {
                        CallbackUtils.dispatchResult(callback, status, desc, (UserInfo) null);
                    }
                }
            }, false).execute();
        } else {
            GetUserInfoListCallback cb =  new GetUserInfoListCallback() {
                @Override
                public void gotResult(int status, String desc, List<UserInfo> list) {
                    // A null or empty list yields a null user, with status and desc passed through
                    // unchanged.
                    UserInfo user = (list == null || list.isEmpty())? null : list.get(0);
                    CallbackUtils.dispatchResult(callback, status, desc, user);
                }
            };
            UserIdUtils.getUserInfo(ownerUID, cb);
        }
    }

    // 字符串以五位循环异或的形式存放，类加载时还原
    private static String unmask(String masked) {
        // Uses the same position-modulo-5 XOR scheme as ChatRoomConversation.unmask, but with keys
        // fixed in the code.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * A single decoded string, passed as the name argument to checkInitialized in getOwnerInfo.
     */
    final private static String STRINGS = unmask("");
}
