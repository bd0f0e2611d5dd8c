/*
 * Marks the sender of a group event in the user-info cache, but only when the event's extra value
 * is 2 and its flag is 0; it logs a fixed message first and ignores every other combination. The
 * log text and tag are built once in the static initializer.
 */
package cn.zensaro.biz.event.handler;

import cn.zensaro.biz.conversation.UserInfoCache;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;
import cn.zensaro.log.Logger;

public class ConversationStateHandler extends GroupEventTask {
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
                    // Each character is XORed with one of five constants chosen by its position
                    // modulo 5, so characters 0 and 5 use the same constant.
                    chars[index] = (char) (current ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 121 : 122 : 47 : 45 : 57));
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
        TAG = ConversationStateHandler.class.getSimpleName();
    }

    public ConversationStateHandler(GroupEventParams params) {
        super(params);
    }

    @Override
    protected final void handle() {
        // Both conditions must hold: extra 2 with flag 1, or extra 3 with flag 0, leaves the cache
        // untouched.
        if(2 == this.params.getExtra() && this.params.getFlag() == 0) {
            Logger.info(TAG, logMessage);
            // Passing true sets the mark for the sender's uid; nothing in this handler clears it
            // again.
            UserInfoCache.getInstance().updateMarked(this.params.getFromUid(), true);
        }

    }
}
