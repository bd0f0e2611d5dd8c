package cn.zensaro.property;

import org.greenrobot.eventbus.EventBus;

/** The IM internals' event bus: hands events on to the app's EventBus. */
public final class EventBus2 {
    private static final EventBus2 instance = new EventBus2();

    private EventBus2() {
    }

    public static EventBus2 getDefault() {
        return instance;
    }

    public static EventBus2 getInstance() {
        return instance;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public boolean hasSubscriberForEvent(Class<?> eventClass) {
        return EventBus.getDefault().hasSubscriberForEvent(eventClass);
    }
}
