/*
 * Stand-in for the IM SDK's (JMessage) base of the events about messages: the result code and text
 * they carry; see cn.jpush.im.android.api.JMessageClient.registerEventReceiver.
 */
package cn.jpush.im.android.api.event;

public abstract class MessageBaseEvent {
    private final int responseCode;
    private final String responseDesc;

    protected MessageBaseEvent(int responseCode, String responseDesc) {
        this.responseCode = responseCode;
        this.responseDesc = responseDesc;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseDesc() {
        return responseDesc;
    }
}
