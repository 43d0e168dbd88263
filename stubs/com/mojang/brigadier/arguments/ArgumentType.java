// Stand-in for Brigadier's ArgumentType: parses one space-free token of a command line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Takes a whole word, unlike Brigadier, whose parse reads from a StringReader.
     */
    T parse(String token) throws CommandSyntaxException;
}
