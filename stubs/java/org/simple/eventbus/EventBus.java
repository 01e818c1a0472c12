package org.simple.eventbus;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the simple event bus library, which is not served: one bus that
 * keeps its registered subscribers. The app only registers and unregisters; nothing posts.
 */
public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new ArrayList<Object>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
