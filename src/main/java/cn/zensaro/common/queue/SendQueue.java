package cn.zensaro.common.queue;

import java.util.LinkedList;

/** A first-in first-out queue of items waiting to be sent; count is the number waiting. */
public class SendQueue {
    private final LinkedList<Object> items = new LinkedList<>();
    /**
     * Mirrors items.size() after every change. It is volatile so that reads without the lock see
     * the latest value.
     */
    public volatile int count;

    public synchronized void add(Object item) {
        items.add(item);
        count = items.size();
    }

    public synchronized boolean hasNext() {
        return !items.isEmpty();
    }

    /** Takes the oldest item off the queue, or null when it is empty. */
    public synchronized Object next() {
        // Null when the queue is empty; count then stays 0.
        Object item = items.poll();
        count = items.size();
        return item;
    }

    public synchronized void clear() {
        items.clear();
        count = 0;
    }
}
