// Stand-in for Paper's API: a kind of lifecycle event, owned by O, whose handlers receive E.
package io.papermc.paper.plugin.lifecycle.event.types;

public final class LifecycleEventType<O, E> {
    LifecycleEventType() {
    }
}
