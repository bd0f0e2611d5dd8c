/*
 * Fetches the member map of one group and replaces that group's members in AnnouncementCache. A
 * static synchronized set records the requested group ids. execute proceeds only on the first
 * request for an id or when force is set, and a failure removes the id so a later call retries.
 */
package cn.zensaro.biz.httptask.task;

import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.conversation2.GroupMember;
import cn.zensaro.broadcast.JsonUtil;
import cn.zensaro.support.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Fetches a group's members (uid to member) and replaces them in the group cache. A group is fetched once per
 * session unless {@code force}; {@link #clearGidCache()} forgets the fetched groups.
 */
public final class GetGroupMembersTask extends AbstractTask {

    /**
     * Shared by all instances. An id enters when execute runs, before any reply, so a second
     * request made during a fetch is skipped.
     */
    private static final Set<Long> fetchedGids = Collections.synchronizedSet(new HashSet<Long>());

    private final long groupId;
    private final boolean force;

    public GetGroupMembersTask(long groupId, boolean force, boolean waitForCompletion) {
        super(null, waitForCompletion);
        this.groupId = groupId;
        this.force = force;
    }

    public static void clearGidCache() {
        fetchedGids.clear();
    }

    @Override
    public void execute() {
        // add runs first and records the id even when force alone lets the call through; add
        // returns false when the id is already present.
        if (fetchedGids.add(groupId) || force) {
            super.execute();
        }
    }

    @Override
    protected String path() {
        return "/groups/" + groupId + "/members";
    }

    @Override
    protected void onSuccess(String json) {
        Map<Long, GroupMember> members = JsonUtil.fromJson(json, new TypeToken<Map<Long, GroupMember>>() { });
        if (members != null) {
            AnnouncementCache.getInstance().replaceMembers(groupId, members);
        }
    }

    @Override
    protected void onFailure(int code, String desc) {
        fetchedGids.remove(groupId);
    }
}
