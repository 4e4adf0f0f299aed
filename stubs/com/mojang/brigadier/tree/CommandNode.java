// Stand-in for Brigadier: one built node of a command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/**
 * A null type marks a command's root; a null command means the node can't end a command.
 */
public record CommandNode<S>(String name, ArgumentType<?> type, Predicate<S> requirement,
                             ToIntFunction<CommandContext<S>> command,
                             BiFunction<CommandContext<S>, SuggestionsBuilder, CompletableFuture<List<String>>> suggestions,
                             List<CommandNode<S>> children) {
}
