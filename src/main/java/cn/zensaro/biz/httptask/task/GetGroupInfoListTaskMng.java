package cn.zensaro.biz.httptask.task;

import cn.zensaro.biz.conversation2.GroupInfoImpl;

/** Holder of the entries of a batch group-info fetch ({@link GetGroupInfoListTask}). */
public final class GetGroupInfoListTaskMng {

    private GetGroupInfoListTaskMng() {
    }

    /** One group of the batch: its id and, once fetched, its info. */
    public static final class GroupEntity {
        public final long gid;
        /**
         * Not final: GetGroupInfoListTask sets it when the reply lists this group; otherwise it
         * stays as constructed.
         */
        public GroupInfoImpl groupInfo;

        public GroupEntity(long gid, GroupInfoImpl groupInfo) {
            this.gid = gid;
            this.groupInfo = groupInfo;
        }
    }
}
