// Stand-in for Paper's API: the lifecycle events a plugin can handle.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;

public final class LifecycleEvents {

    /**
     * Fired once the plugins are enabled; its handlers register their commands.
     */
    public static final Type<RegistrarEvent<Commands>> COMMANDS = new Type<>();

    public static final class Type<E> {
    }

    public interface RegistrarEvent<R> {

        R registrar();
    }
}
