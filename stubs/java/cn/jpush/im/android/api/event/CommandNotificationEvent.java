/*
 * Stand-in for the IM SDK's (JMessage) event for a command (a text not kept as a message) another
 * user sent to this user or to a group of theirs.
 */
package cn.jpush.im.android.api.event;

public class CommandNotificationEvent {
    /** whom the command went to, with the target type codes the server uses */
    public enum Type {
        single(3), group(4);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        /** the type of that code, or null for a code of no type known */
        public static Type get(int value) {
            for (Type type : values()) {
                if (type.value == value) return type;
            }
            return null;
        }
    }

    private final long senderUid;
    /** the user or group id the command went to */
    private final long targetId;
    private final Type type;
    private final String msg;

    public CommandNotificationEvent(long senderUid, long targetId, Type type, String msg) {
        this.senderUid = senderUid;
        this.targetId = targetId;
        this.type = type;
        this.msg = msg;
    }

    public long getSenderUid() {
        return senderUid;
    }

    public long getTargetId() {
        return targetId;
    }

    public Type getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
