/*
 * Stand-in for the IM SDK's (JMessage) callback with the id of a group made; see
 * cn.jpush.im.api.BasicCallback.
 */
package cn.jpush.im.android.api.callback;

import cn.jpush.im.api.BasicCallback;

public abstract class CreateGroupCallback extends BasicCallback {

    public abstract void gotResult(int responseCode, String responseMessage, long groupId);

    @Override
    public void gotResult(int responseCode, String responseMessage) {
        gotResult(responseCode, responseMessage, 0L);
    }

    @Override
    public void gotResult(int responseCode, String responseMessage, Object... result) {
        Object groupId = result == null || result.length == 0 ? null : result[0];
        gotResult(responseCode, responseMessage, groupId instanceof Number ? ((Number) groupId).longValue() : 0L);
    }
}
