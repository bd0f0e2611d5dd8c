package cn.zensaro.biz.dispatch.tasks;

import java.util.List;

/** IM request 207: Adds ({@code append}) or removes the members {@code userIds} of group {@code groupId}. */
public final class AddMembersTask extends IdListTask {

    public AddMembersTask(long groupId, boolean append, List<Long> userIds, long requestId, long uid) {
        // append is carried in the request's flag field: true adds the members, false removes
        // them.
        super(207, groupId, userIds, append, null, requestId, uid);
    }
}
