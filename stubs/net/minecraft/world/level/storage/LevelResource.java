// Stand-in for Minecraft's LevelResource: a place in the world folder; the stand-in has only the folder itself.
package net.minecraft.world.level.storage;

public record LevelResource() {
    public static final LevelResource ROOT = new LevelResource();
}
