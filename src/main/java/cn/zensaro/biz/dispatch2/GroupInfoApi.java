/*
 * Hands each group event to the event thread, where GroupEventFactory builds its handler and runs
 * it, so the caller returns at once.
 */
package cn.zensaro.biz.dispatch2;

import cn.zensaro.biz.event.EventDispatcher;
import cn.zensaro.biz.event.handler.GroupEventFactory;
import cn.zensaro.biz.im.dispatch.ImMessageProto.GroupEventParams;

/** Server events (command 13): each runs through GroupEventFactory on the event thread. */
public final class GroupInfoApi {
    private static final GroupInfoApi instance = new GroupInfoApi();

    private GroupInfoApi() {
    }

    public static GroupInfoApi getInstance() {
        return instance;
    }

    public void handleEvent(final GroupEventParams params) {
        // The executor of EventDispatcher has one thread and an unbounded queue, so events run one
        // at a time in the order they arrive here.
        EventDispatcher.executor.execute(new Runnable() {
            @Override
            public void run() {
                GroupEventFactory.create(params).execute();
            }
        });
    }
}
