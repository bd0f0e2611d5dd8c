package cn.zensaro.biz.dispatch.tasks;

/** IM request 230: Reports that {@code count} messages of a conversation (type 3 single, 4 group) were read (no callback). */
public final class ReportConversationTask extends TargetValueTask {

    /**
     * The count travels in value and the conversation type in type. For example, (42, 4, 3) sends
     * targetId 42, type 4 (group), value 3.
     */
    public ReportConversationTask(long targetId, int targetType, int count, long requestId, long uid) {
        super(230, targetId, count, targetType, null, requestId, uid);
    }
}
