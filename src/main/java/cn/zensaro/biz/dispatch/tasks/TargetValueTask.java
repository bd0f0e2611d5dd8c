/*
 * Packs one id, a number, a kind and an optional text into a TargetValueRequest for the subclass's
 * command.
 */
package cn.zensaro.biz.dispatch.tasks;

import cn.zensaro.biz.protocol.proto.task.TargetValueRequest;
import cn.zensaro.support.google.protobuf.MessageLite;

/** The tasks about one id with a second value, a kind and/or a text. */
abstract class TargetValueTask extends CommandTask {

    private final long targetId;
    private final long value;
    private final int type;
    private final String text;

    /**
     * Takes requestId before uid but passes them to CommandTask as uid, requestId; SetRemarkTask
     * and UserActionTask pass 0L for value.
     */
    TargetValueTask(int command, long targetId, long value, int type, String text, long requestId, long uid) {
        super(command, uid, requestId);
        this.targetId = targetId;
        this.value = value;
        this.type = type;
        this.text = text;
    }

    @Override
    protected MessageLite buildBody() {
        TargetValueRequest.Builder builder = TargetValueRequest.newBuilder()
                .setTargetId(targetId).setValue(value).setType(type);
        // A null text, as UserActionTask passes, leaves the request's text field unset.
        if (text != null) {
            builder.setText(utf8(text));
        }
        return builder.build();
    }
}
