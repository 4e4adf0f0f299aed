// Stand-in for Paper's API: the Brigadier command registrar.
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Commands {

    /**
     * Each registered command under its name and under each alias.
     */
    public final Map<String, CommandNode<CommandSourceStack>> registered = new HashMap<>();

    public static ArgumentBuilder<CommandSourceStack> literal(String name) {
        return new ArgumentBuilder<>(name, null);
    }

    public static ArgumentBuilder<CommandSourceStack> argument(String name, ArgumentType<?> type) {
        return new ArgumentBuilder<>(name, type);
    }

    public void register(CommandNode<CommandSourceStack> node, String description) {
        register(node, description, List.of());
    }

    /**
     * The description is ignored and nothing is returned; Paper returns the set of labels it
     * registered.
     */
    public void register(CommandNode<CommandSourceStack> node, String description, Collection<String> aliases) {
        registered.put(node.name(), node);
        for (String alias : aliases) registered.put(alias, node);
    }
}
