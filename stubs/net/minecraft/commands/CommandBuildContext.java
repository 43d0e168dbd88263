// Stand-in for Minecraft's CommandBuildContext: passed to command registration, carries nothing here.
package net.minecraft.commands;

/**
 * Empty, whereas the game's CommandBuildContext gives argument types their registry lookups.
 */
public interface CommandBuildContext {
}
