package cn.zensaro.property;

import cn.jpush.im.android.api.JMessageClient;

/** The IM internals' event bus: hands events on to the IM client's event receivers. */
public final class EventBus2 {
    private static final EventBus2 instance = new EventBus2();

    private EventBus2() {
    }

    public static EventBus2 getDefault() {
        return instance;
    }

    /**
     * The same instance as getDefault.
     */
    public static EventBus2 getInstance() {
        return instance;
    }

    public void post(Object event) {
        // Events go to JMessageClient's receivers; this class keeps no subscribers of its own.
        JMessageClient.postEvent(event);
    }

    public boolean hasSubscriberForEvent(Class<?> eventClass) {
        return JMessageClient.hasEventReceiver(eventClass);
    }
}
