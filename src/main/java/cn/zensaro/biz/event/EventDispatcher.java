package cn.zensaro.biz.event;

import java.util.concurrent.ThreadPoolExecutor;

import cn.zensaro.common.task.Task;

/** The single worker thread on which server events are handled, one after another. */
public final class EventDispatcher {
    public static final ThreadPoolExecutor executor = Task.newPool("im-event", 1);

    private EventDispatcher() {
    }
}
