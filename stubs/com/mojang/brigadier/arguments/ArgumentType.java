// Stand-in for Brigadier: the type of a command argument.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {

    /**
     * Reads one word typed for this argument; a word that doesn't fit throws with the message the
     * sender sees.
     */
    T parse(String word);
}
