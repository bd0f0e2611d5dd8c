/*
 * Forces a logout after the current user's password changes. It logs a fixed warning, posts a
 * login-state change with the password-change reason and the current user info, and then calls the
 * client logout, whatever the event parameters hold.
 */
package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.property.EventBus2;
import cn.zensaro.log.Logger;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.model.UserInfo;

public class UserPasswordChangeHandler extends GroupEventBase {
    private static final String logMessage;
    private static final String TAG;

    static {
        // XOR-decodes the obfuscated log text.
        char[] chars = ""
                .toCharArray();
        int length = chars.length;
        int index = 0;
        if (length <= 1 || length > index) {
            do {
                int position = index;
                while (true) {
                    char current = chars[index];
                    int keyIndex = position % 5;
                    // Per-character XOR with five constants chosen by position modulo 5.
                    chars[index] = (char) (current ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 109 : 30 : 111 : 71 : 35));
                    position++;
                    if (length != 0) {
                        break;
                    }
                    index = length;
                }
                index = position;
            } while (length > index);
        }
        logMessage = new String(chars).intern();
        TAG = UserPasswordChangeHandler.class.getSimpleName();
    }

    public UserPasswordChangeHandler(GroupEventParams params) {
        super(params);
    }

    @Override
    protected final void handle() {
        // Captured before logout is called and passed into the posted event.
        UserInfo myInfo = JMessageClient.getMyInfo();
        Logger.warn(TAG, logMessage);
        // Posted before logout, so listeners receive the password-change reason before the client
        // logs out.
        EventBus2.getDefault().post(new LoginStateChangeEvent(myInfo, LoginStateChangeEvent.Reason.user_password_change));
        JMessageClient.logout();
    }
}
