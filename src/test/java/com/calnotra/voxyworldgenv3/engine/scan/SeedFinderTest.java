/*
 * Walks SeedFinder to exhaustion with radius 47 around chunk 0,0, adding each returned position to
 * a ledger, then checks that the ledger holds exactly as many chunks as lie inside the circle. The
 * test swaps in its own ConfigData and restores the previous one in finally, because Config.DATA
 * is shared with other tests.
 */
package com.calnotra.voxyworldgenv3.engine.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotra.voxyworldgenv3.config.Config;
import com.calnotra.voxyworldgenv3.config.ConfigData;
import com.calnotra.voxyworldgenv3.engine.Target;
import com.calnotra.voxyworldgenv3.ledger.Ledger;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import org.junit.jupiter.api.Test;

class SeedFinderTest {
    @Test
    void walkReachesEveryChunkInsideTheRadius() {
        ConfigData before = Config.DATA;
        try {
            int radius = 47;
            ConfigData data = new ConfigData();
            data.radius = radius;
            Config.DATA = data;
            // The ServerLevel is built without a server, and the target sits at 0,0.
            Target target = new Target(UUID.randomUUID(), null, new ServerLevel(null, Level.OVERWORLD, DimensionType.OVERWORLD, 1L), 0, 0, false);
            SeedFinder finder = new SeedFinder();
            Ledger ledger = new Ledger();
            // The loop ends only when next returns NONE; since each seed is recorded, next must
            // skip ledgered positions for the walk to finish.
            for (long seed; (seed = finder.next(target, ledger)) != SeedFinder.NONE; ) ledger.add(seed);
            int inside = 0;
            // Counts the chunks with x²+z² no more than 47², the expected total for the walk.
            for (int x = -radius; x <= radius; x++)
                for (int z = -radius; z <= radius; z++)
                    if (x * x + z * z <= radius * radius) inside++;
            // Chunk -33,-33 is 46.7 chunks out, in cell -5,-5, 7.07 cells from the player's cell.
            assertTrue(ledger.contains(ChunkPos.pack(-33, -33)));
            assertEquals(inside, ledger.size());
        } finally {
            Config.DATA = before;
        }
    }
}
