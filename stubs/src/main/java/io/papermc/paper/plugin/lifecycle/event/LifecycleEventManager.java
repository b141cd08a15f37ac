// Stand-in for Paper's API: holds a plug-in's lifecycle event handlers until the server fires them.
package io.papermc.paper.plugin.lifecycle.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

public class LifecycleEventManager<O> {
    private final List<Handler<?>> handlers = new ArrayList<>();

    private record Handler<E>(LifecycleEventType<?, E> eventType, Consumer<? super E> handler) {
    }

    public <E> void registerEventHandler(LifecycleEventType<? super O, E> eventType, Consumer<? super E> handler) {
        handlers.add(new Handler<>(eventType, handler));
    }

    /** Called by the stand-in server. */
    @SuppressWarnings("unchecked")
    public <E> void fire(LifecycleEventType<?, E> eventType, E event) {
        for (Handler<?> handler : handlers) {
            if (handler.eventType() == eventType) {
                ((Consumer<E>) handler.handler()).accept(event);
            }
        }
    }
}
