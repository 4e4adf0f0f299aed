// Stand-in for Brigadier: an integer argument within a range.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class IntegerArgumentType implements ArgumentType<Integer> {

    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    /**
     * Throws IllegalArgumentException here; Brigadier's parse reads a StringReader and throws
     * CommandSyntaxException.
     */
    @Override
    public Integer parse(String word) {
        int value;
        try {
            value = Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Expected a whole number, got '" + word + "'");
        }
        if (value < minimum || value > maximum) {
            throw new IllegalArgumentException("Number must be from " + minimum + " to " + maximum + ", got " + value);
        }
        return value;
    }
}
