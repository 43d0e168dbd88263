// Stand-in for Voxy's WorldIdentifier: one id per dimension key, leading to that world's engine.
package me.cortex.voxy.commonImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import me.cortex.voxy.common.world.WorldEngine;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class WorldIdentifier {
    private static final Map<ResourceKey<Level>, WorldIdentifier> IDS = new ConcurrentHashMap<>();

    private final ResourceKey<Level> dimension;

    private WorldIdentifier(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public static WorldIdentifier of(Level level) {
        if (level == null || level.dimension() == null) {
            return null;
        }
        return IDS.computeIfAbsent(level.dimension(), WorldIdentifier::new);
    }

    /** The engine of this world, or null while Voxy is not started. */
    public WorldEngine getOrCreateEngine() {
        VoxyCommon common = (VoxyCommon) VoxyCommon.getInstance();
        return common == null ? null : common.engine(this);
    }

    @Override
    public String toString() {
        return String.valueOf(dimension.identifier());
    }
}
