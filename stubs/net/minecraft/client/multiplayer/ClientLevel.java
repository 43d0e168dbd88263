// Stand-in for Minecraft's ClientLevel: the level the client is in (a dimension, no chunks of its own).
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel extends Level {
    /**
     * The game's constructor also needs the connection and level data.
     */
    public ClientLevel(ResourceKey<Level> dimension, DimensionType type) {
        super(dimension, type);
    }
}
