// Stand-in for the vpi foundation event bus (not served): an in-process bus. A post reaches every
// registered receiver whose actions include the message's action, on the main thread.
package com.vpi.ability.foundation.message.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GlobalEventBus {
    private static final GlobalEventBus INSTANCE = new GlobalEventBus();
    private final CopyOnWriteArrayList<Subscriber> subscribers = new CopyOnWriteArrayList<>();
    private final Publisher publisher = new Publisher();

    public static GlobalEventBus getInstance() {
        return INSTANCE;
    }

    public Subscriber getSubscriberMain(IEventMessageReceiver receiver) {
        return new Subscriber(receiver);
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public final class Subscriber {
        private final IEventMessageReceiver receiver;
        private final Set<String> actions = new HashSet<>();

        Subscriber(IEventMessageReceiver receiver) {
            this.receiver = receiver;
        }

        public Subscriber addAction(String action) {
            actions.add(action);
            return this;
        }

        public Subscriber register() {
            subscribers.addIfAbsent(this);
            return this;
        }
    }

    public final class Publisher {
        public void post(EventMessage message) {
            Looper main = Looper.getMainLooper();
            if (Looper.myLooper() == main) {
                deliver(message);
            } else {
                new Handler(main).post(() -> deliver(message));
            }
        }

        private void deliver(EventMessage message) {
            for (Subscriber s : subscribers) {
                if (s.actions.contains(message.getAction())) {
                    s.receiver.onEventMessageReceive(message);
                }
            }
        }
    }
}
