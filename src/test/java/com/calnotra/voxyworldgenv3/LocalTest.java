/*
 * Singleplayer tests that read Voxy's stored voxels directly from the integrated server's world
 * engine. sum walks level-0 sections and folds a function over every raw voxel, while sky and
 * block pull the light and block fields out of each packed long. The tests compare those totals
 * across light modes, and between areas inside the radius, in the detail ring and beyond it. Each
 * Game starts from a fresh world.
 */
package com.calnotra.voxyworldgenv3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotra.voxyworldgenv3.client.network.ClientState;
import com.calnotra.voxyworldgenv3.engine.EngineManager;
import com.calnotra.voxyworldgenv3.ledger.Ledger;

import java.util.UUID;
import java.util.function.LongUnaryOperator;

import me.cortex.voxy.common.world.WorldEngine;
import me.cortex.voxy.common.world.WorldSection;
import me.cortex.voxy.commonImpl.WorldIdentifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Singleplayer: the owner's chunks go straight into Voxy; the detail ring and the horizon paint further out. */
class LocalTest {
    /**
     * Ends right after the detailDecorate key; each use appends true} or false} to close the JSON.
     */
    private static final String HORIZON = "{\"radius\": 8, \"threads\": 2, \"horizonEnabled\": true, \"detailDistance\": 16,"
            + " \"horizonDistanceK\": 10, \"detailDecorate\": ";

    /** Sum of f over every voxel of the level-0 sections from section x0, z0 to x1, z1 (32 blocks each), all heights. */
    private static long sum(ServerLevel level, int x0, int z0, int x1, int z1, LongUnaryOperator f) {
        WorldEngine engine = WorldIdentifier.of(level).getOrCreateEngine();
        long total = 0;
        // Sections are 32 blocks wide, so x0..x1 = -2..1 spans blocks -64 to 63; y from -2 to 9
        // covers twelve sections, blocks -64 to 319.
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++)
                for (int y = -2; y <= 9; y++) {
                    WorldSection s = engine.acquire(0, x, y, z);
                    // Every voxel is visited, air included, so f alone decides which voxels count.
                    for (long v : s._unsafeGetRawDataArray()) total += f.applyAsLong(v);
                    s.release();
                }
        return total;
    }

    private static boolean hasData(WorldEngine engine, int lvl, int x, int y, int z) {
        WorldSection s = engine.acquire(lvl, x, y, z);
        // A section with any nonzero voxel counts as holding data.
        boolean any = java.util.Arrays.stream(s._unsafeGetRawDataArray()).anyMatch(v -> v != 0);
        s.release();
        return any;
    }

    private static long sky(long v) {
        // Sky light sits in the top four bits, range 0 to 15.
        return v >>> 60;
    }

    private static long block(long v) {
        // Twenty bits starting at bit 27 hold the block id, and 0 means air.
        return (v >>> 27) & 0xFFFFF;
    }

    /** Sky light summed over the ingested voxels around spawn, and over the non-air ones. */
    private static long[] light(String mode) {
        try (Game g = Game.start("{\"radius\": 8, \"threads\": 2, \"lightMode\": \"" + mode + "\"}")) {
            g.settle();
            // Zero chunks received over the network shows that the owner's chunks took the local
            // path into Voxy.
            assertEquals(0, ClientState.chunksReceived());
            ServerLevel level = g.client.server.overworld();
            // Index 0 is sky light over all voxels, 1 is sky light over non-air voxels, and 2
            // counts the non-air voxels.
            return new long[] {sum(level, -2, -2, 1, 1, LocalTest::sky), sum(level, -2, -2, 1, 1, v -> block(v) != 0 ? sky(v) : 0),
                    sum(level, -2, -2, 1, 1, v -> block(v) != 0 ? 1 : 0)};
        }
    }

    @Test
    void localIngestFollowsTheLightMode() {
        long[] accurate = light("ACCURATE");
        long[] simple = light("SIMPLE");
        long[] fullbright = light("FULLBRIGHT");
        // A nonzero block count keeps the light checks below from passing on an empty world.
        assertTrue(accurate[2] > 0);
        // Fullbright lights every block; simple leaves all under the surface dark; accurate spreads into water and shade.
        assertEquals(15 * fullbright[2], fullbright[1]);
        assertEquals(0, simple[1]);
        assertTrue(accurate[0] > simple[0], accurate[0] + " vs " + simple[0]);
    }

    @Test
    void detailRingAndHorizonPaintBeyondTheRadius() {
        // The test compares each voxel's block field with this state id.
        long oakId = Block.getId(Blocks.OAK_LEAVES.defaultBlockState());
        try (Game g = Game.start(HORIZON + "false}")) {
            g.settle();
            ServerLevel level = g.client.server.overworld();
            // With decoration off the ring gets terrain but no oak leaves, so no trees are placed
            // there.
            g.until("the detail ring", () -> sum(level, 8, -2, 10, 2, v -> block(v) != 0 ? 1 : 0) > 0);
            assertEquals(0, sum(level, 8, -2, 10, 2, v -> block(v) == oakId ? 1 : 0));
        }
        try (Game g = Game.start(HORIZON + "true}")) {
            g.settle();
            ServerLevel level = g.client.server.overworld();
            // Chunks 16 to 21 lie in the ring (radius 8 to 24); chunks 32 to 37 lie beyond it.
            g.until("the decorated detail ring", () -> sum(level, 8, -2, 10, 2, v -> block(v) == oakId ? 1 : 0) > 0);
            // Sections 16 to 18 lie past the ring and stay empty at level 0.
            assertEquals(0, sum(level, 16, -2, 18, 2, v -> block(v) != 0 ? 1 : 0));

            // The horizon fills level-4 sections far out; finer levels near the covered edge are linked into their parents.
            WorldEngine engine = WorldIdentifier.of(level).getOrCreateEngine();
            g.until("the far horizon", () -> hasData(engine, 4, 10, 0, 0));
            // Level-1 section 8, near the covered edge, holds data.
            assertTrue(hasData(engine, 1, 8, 0, 0));
            WorldSection parent = engine.acquire(2, 4, 0, 0);
            // The bit for child 8,0,0 in the level-2 parent's child mask must be set, which shows
            // the child was linked into it.
            assertEquals(1, (parent.getNonEmptyChildren() >> WorldSection.getChildIndex(8, 0, 0)) & 1);
            parent.release();

            // Once walked to the end, the ring and the horizon walk again while the player stands still.
            Ledger ring = EngineManager.INSTANCE.context().ledgers().get(new UUID(0L, 0x0044455441494C31L), Level.OVERWORLD);
            Ledger far = EngineManager.INSTANCE.context().ledgers().get(new UUID(0L, 0x00484F52495A4F33L), Level.OVERWORLD);
            g.until("both walks done", () -> EngineManager.INSTANCE.detail().state().equals("done")
                    && EngineManager.INSTANCE.horizon().state().equals("done"));
            // The ring and far ledgers live under fixed UUIDs. One position is removed from each
            // finished walk, and the wait below passes only if both walks run again and re-add
            // them.
            ring.remove(ChunkPos.pack(20, 0));
            far.remove(ChunkPos.pack(10, 0));
            g.until("the dropped positions back", () -> ring.contains(ChunkPos.pack(20, 0)) && far.contains(ChunkPos.pack(10, 0)));

            // A dimension with a ceiling gets no detail ring.
            g.run("dim the_nether");
            g.settle();
            // Extra ticks give a nether ring time to appear, if one were built, before the check
            // that it stays empty.
            g.run("wait 100");
            ServerLevel nether = g.client.server.getLevel(Level.NETHER);
            // Near sections must still hold data, so the empty ring is not just an empty world.
            assertTrue(sum(nether, -2, -2, 1, 1, v -> block(v) != 0 ? 1 : 0) > 0);
            assertEquals(0, sum(nether, 8, -2, 10, 2, v -> block(v) != 0 ? 1 : 0));
        }
    }
}
