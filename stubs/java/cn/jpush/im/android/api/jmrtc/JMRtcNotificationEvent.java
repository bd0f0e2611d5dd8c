/*
 * Stand-in for the IM SDK's (JMessage) event carrying a notification of the SDK's audio/video
 * calls, as the bytes the server sent.
 */
package cn.jpush.im.android.api.jmrtc;

import cn.zensaro.support.google.protobuf.ByteString;

public class JMRtcNotificationEvent {
    private final ByteString data;

    public JMRtcNotificationEvent(ByteString data) {
        this.data = data;
    }

    public ByteString getData() {
        return data;
    }
}
