// Stand-in for Paper's API: holds a plugin's lifecycle event handlers.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class LifecycleEventManager<O> {

    private final Map<LifecycleEvents.Type<?>, List<Consumer<?>>> handlers = new HashMap<>();

    public <E> void registerEventHandler(LifecycleEvents.Type<E> type, Consumer<E> handler) {
        handlers.computeIfAbsent(type, key -> new ArrayList<>()).add(handler);
    }

    /**
     * Called by the stand-in server when the event happens.
     */
    @SuppressWarnings("unchecked")
    public <E> void fire(LifecycleEvents.Type<E> type, E event) {
        for (Consumer<?> handler : handlers.getOrDefault(type, List.of())) ((Consumer<E>) handler).accept(event);
    }
}
