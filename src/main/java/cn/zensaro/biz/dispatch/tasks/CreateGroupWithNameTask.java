package cn.zensaro.biz.dispatch.tasks;

import java.util.List;

/** IM request 214: Creates a group named {@code name} with the sorted {@code userIds}. */
public final class CreateGroupWithNameTask extends IdListTask {

    public CreateGroupWithNameTask(long targetId, List<Long> userIds, String name, long requestId, long uid) {
        // name goes in the text field as UTF-8 and is left unset when null.
        super(214, targetId, userIds, false, name, requestId, uid);
    }
}
