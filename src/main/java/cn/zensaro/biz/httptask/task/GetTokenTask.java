package cn.zensaro.biz.httptask.task;

/** The HTTP access-token request: the tree only resets its in-progress flag at logout; nothing fetches a token. */
public final class GetTokenTask {

    /**
     * Only ever cleared here; volatile so a reset is seen by other threads.
     */
    private static volatile boolean requesting;

    private GetTokenTask() {
    }

    public static void resetFlag() {
        requesting = false;
    }
}
