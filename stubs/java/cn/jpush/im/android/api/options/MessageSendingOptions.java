/*
 * Stand-in for the IM SDK's (JMessage) per-message sending options; see
 * cn.jpush.im.android.api.JMessageClient.sendMessage.
 */
package cn.jpush.im.android.api.options;

public class MessageSendingOptions {
    private boolean needReadReceipt;

    /** whether the receiver's reading of the message is reported back to the sender */
    public boolean isNeedReadReceipt() {
        return needReadReceipt;
    }

    public void setNeedReadReceipt(boolean needReadReceipt) {
        this.needReadReceipt = needReadReceipt;
    }
}
