// Stand-in for Brigadier's CommandSyntaxException: a parse error raised before any command handler runs.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        // Keeps only the message; Brigadier's also reports the input position where parsing
        // failed.
        super(message);
    }
}
