/*
 * Base for requests whose timeout and failure both end in an error report: timeout sends 871201
 * with the class string and failure sends 871300 with the given reason, each through the inherited
 * dispatchError, which also drops the pending entry. runCallback stores a global no-disturb value
 * on a background task for accepted codes and then forwards the code and description to the
 * callback on the executor picked by getExecutor.
 */
package cn.zensaro.biz.request;

import cn.zensaro.common.task.Task;
import cn.zensaro.biz.BizSettings;

import java.util.concurrent.Callable;

public abstract class BaseDispatchRequest
    extends BaseRequest
{
    /**
     * Single message used as the timeout text; set once in the static block below.
     */
    private final static String strings;

    // Decodes the obfuscated string.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            do {
                int keyPos = pos;
                while (true) {
                    char ch = chars[pos];
                    int keyIndex = keyPos % 5;
                    chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 21 : 42 : 64 : 95 : 44));
                    keyPos++;
                    if (length != 0) {
                        break;
                    }
                    pos = length;
                }
                pos = keyPos;
            } while (length > pos);
        }
        strings = new String(chars).intern();
    }

    public BaseDispatchRequest(int requestType, long uid, long requestId) {
        super(requestType, uid, requestId);
    }

    public final void onTimeout()
    {
        dispatchError(871201, strings, new Object[0]);
    }

    /**
     * Codes 0, 835001 and 856001 count as success for storing value; any other code leaves the
     * setting alone but is still forwarded, so the callback hears every outcome. Example: code
     * 835001 with value 1 stores 1 and reports 835001.
     */
    final void runCallback(final int code, final String desc, final int value)
    {
        Task.callInBackground(new Callable() {
            public final Object call() throws Exception {
                if ((code == 0) || (835001 == code) || (856001 == code)) {
                    BizSettings.setGlobalNoDisturb(value);
                }
                return null;
            }
        }).continueWith(new ErrorForwarder(this, code, desc), getExecutor());
    }

    public final void onFailure(String reason)
    {
        dispatchError(871300, reason, new Object[0]);
    }
}
