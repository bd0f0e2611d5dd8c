/*
 * Builds the command's target id, ids, flag and text into one IdListRequest. Subclasses only pick
 * the command number and which of these fields they fill.
 */
package cn.zensaro.biz.dispatch.tasks;

import cn.zensaro.biz.protocol.proto.task.IdListRequest;
import cn.zensaro.support.google.protobuf.MessageLite;

import java.util.List;

/** The tasks about a list of users, optionally within a group (0 when none). */
abstract class IdListTask extends CommandTask {

    private final long targetId;
    private final List<Long> ids;
    private final boolean flag;
    private final String text;

    IdListTask(int command, long targetId, List<Long> ids, boolean flag, String text, long requestId, long uid) {
        super(command, uid, requestId);
        this.targetId = targetId;
        this.ids = ids;
        this.flag = flag;
        this.text = text;
    }

    @Override
    protected MessageLite buildBody() {
        IdListRequest.Builder builder = IdListRequest.newBuilder().setTargetId(targetId).setFlag(flag);
        // A null id list sends no ids, and null text leaves the text field unset. Target id and
        // flag are always written.
        if (ids != null) {
            builder.addAllIds(ids);
        }
        if (text != null) {
            builder.setText(utf8(text));
        }
        return builder.build();
    }
}
