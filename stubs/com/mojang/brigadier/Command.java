// Stand-in for Brigadier's Command: the handler run for a parsed command line.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

@FunctionalInterface
public interface Command<S> {
    /**
     * Declares no CommandSyntaxException, unlike Brigadier's run, which may throw one.
     */
    int run(CommandContext<S> context);
}
