/*
 * Reacts to a server-side logout or account change for the current user. A nonzero sender uid is
 * treated as a logout: it posts a logout event and a login-state change, then calls the client
 * logout. A zero sender uid means the account was disabled (extra 1) or deleted (any other extra).
 * In that case listeners get the matching events, and the session and task dispatcher are reset
 * instead of calling logout.
 */
package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.dispatch.TaskDispatcher;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.biz.session.SessionManager;
import cn.zensaro.property.EventBus2;
import cn.zensaro.log.Logger;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.UserDeletedEvent;
import cn.jpush.im.android.api.event.UserLogoutEvent;
import cn.jpush.im.android.api.model.UserInfo;

public class UserLogoutHandler extends GroupEventBase {
    private static final String[] logMessages;
    private static final String TAG;

    static {
        // XOR-decodes each obfuscated string in turn.
        String[] strings = new String[2];
        String source = "";
        // Two slots: state -1 stores the first decoded text at slot 0 and moves to state 0, which
        // stores slot 1 and publishes the array and tag.
        int state = -1;
        int slot = 0;
        decode: while (true) {
            char[] chars = source.toCharArray();
            int length = chars.length;
            int index = 0;
            int needsDecode;
            if (length <= 1) {
                needsDecode = 1;
            } else {
                needsDecode = 0;
            }
            while (true) {
                if (needsDecode != 0) {
                    int position = index;
                    while (true) {
                        char current = chars[index];
                        int keyIndex = position % 5;
                        // Five constants cycle by character position, as in the other handlers.
                        chars[index] = (char) (current ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 22 : 20 : 15 : 123 : 115));
                        position++;
                        if (length != 0) {
                            break;
                        }
                        index = length;
                    }
                    index = position;
                    needsDecode = 0;
                    continue;
                }
                if (length <= index) {
                    String decoded = new String(chars).intern();
                    if (state != 0) {
                        strings[slot] = decoded;
                        source = "";
                        state = 0;
                        slot = 1;
                        break;
                    }
                    strings[slot] = decoded;
                    logMessages = strings;
                    TAG = UserLogoutHandler.class.getSimpleName();
                    break decode;
                }
                needsDecode = 1;
            }
        }
    }

    public UserLogoutHandler(GroupEventParams params) {
        super(params);
    }

    @Override
    protected final void handle() {
        // Read once before any event is posted or the session is cleared, and passed into every
        // event this method posts.
        UserInfo myInfo = JMessageClient.getMyInfo();
        long fromUid = this.params.getFromUid();
        String tag = TAG;
        String[] messages = logMessages;
        // The sender uid alone picks the branch: for example, uid 1001 takes the logout path,
        // while uid 0 takes the disabled or deleted path.
        if(0L != fromUid) {
            Logger.debug(tag, messages[1]);
            // Both events are posted before JMessageClient.logout is called.
            EventBus2.getDefault().post(new UserLogoutEvent(myInfo));
            EventBus2.getDefault().post(new LoginStateChangeEvent(myInfo, LoginStateChangeEvent.Reason.user_logout));
            JMessageClient.logout();
        } else {
            Logger.debug(tag, messages[0]);

            // Extra 1 posts only a disabled state change; every other extra value is treated as
            // deletion and also posts a UserDeletedEvent.
            if(this.params.getExtra() == 1) {
                EventBus2.getDefault().post(new LoginStateChangeEvent(myInfo, LoginStateChangeEvent.Reason.user_disabled));
            } else {
                EventBus2.getDefault().post(new UserDeletedEvent(myInfo));
                EventBus2.getDefault().post(new LoginStateChangeEvent(myInfo, LoginStateChangeEvent.Reason.user_deleted));
            }
            // Runs after the events on both the disabled and deleted paths; JMessageClient.logout
            // is not called on this path.
            SessionManager.clear();
            TaskDispatcher.reset();
        }
    }
}
