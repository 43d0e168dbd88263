// Stand-in for Minecraft's RegistryAccess: the stand-in's registries are global, so this only tags buffers.
package net.minecraft.core;

public interface RegistryAccess {
    /**
     * EMPTY holds no registries, whereas the game's RegistryAccess looks registries up by key.
     */
    RegistryAccess EMPTY = new RegistryAccess() {};
}
