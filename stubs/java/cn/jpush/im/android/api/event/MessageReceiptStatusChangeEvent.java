/*
 * Stand-in for the IM SDK's (JMessage) event for changes in the read receipts of sent messages; the
 * SDK uses its record of one message's receipts.
 */
package cn.jpush.im.android.api.event;

public class MessageReceiptStatusChangeEvent {
    /** a sent message's receipts: how many receivers have not read it, as of when */
    public static class MessageReceiptMeta {
        /**
         * These values have no getters in this stub, unlike the SDK's class.
         */
        private final long serverMsgId;
        private final int unReceiptCnt;
        private final long unReceiptMtime;

        public MessageReceiptMeta(long serverMsgId, int unReceiptCnt, long unReceiptMtime) {
            this.serverMsgId = serverMsgId;
            this.unReceiptCnt = unReceiptCnt;
            this.unReceiptMtime = unReceiptMtime;
        }
    }
}
