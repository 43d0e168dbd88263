/*
 * Round-trips one-section chunks through SectionCodec: encode with a client level's registries,
 * then decode the first section of the first payload with the same registries and
 * paletted-container factory. The cases check that a solid section without light layers keeps its
 * blocks and gets no sky layer, and that a uniform sky layer of 15 stays uniform.
 */
package com.calnotra.voxyworldgenv3.network;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotra.voxyworldgenv3.lod.LodChunk;
import com.calnotra.voxyworldgenv3.lod.LodSection;
import com.calnotra.voxyworldgenv3.network.payload.LodPayload;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;
import org.junit.jupiter.api.Test;

class SectionCodecTest {
    @Test
    void buriedSectionWithoutLightArrivesSolid() {
        Level level = new ClientLevel(Level.OVERWORLD, DimensionType.OVERWORLD);
        LevelChunkSection stone = new LevelChunkSection(level.palettedContainerFactory());
        // The index walks all 4096 cells once as x = i & 15, z = (i >> 4) & 15, y = i >> 8; the
        // cell probed below, (5, 9, 2), is written at i = 2341.
        for (int i = 0; i < 4096; i++) stone.setBlockState(i & 15, i >> 8, (i >> 4) & 15, Blocks.STONE.defaultBlockState(), false);
        // Under the surface the sky layer is null and the heightmap path never sends block light.
        LodChunk chunk = new LodChunk(Level.OVERWORLD, 3, -2, -4, List.of(new LodSection(0, stone, null, null)));

        List<LodPayload> payloads = SectionCodec.encode(level.registryAccess(), chunk);
        LodSection decoded = SectionCodec.decode(level.registryAccess(), level.palettedContainerFactory(), payloads.getFirst().sections().getFirst());
        assertFalse(decoded.section().hasOnlyAir());
        assertSame(Blocks.STONE.defaultBlockState(), decoded.section().getBlockState(5, 9, 2));
        assertNull(decoded.skyLight());
    }

    @Test
    void fullyLitSkyWithoutAnArrayArrivesFullyLit() {
        Level level = new ClientLevel(Level.OVERWORLD, DimensionType.OVERWORLD);
        LevelChunkSection air = new LevelChunkSection(level.palettedContainerFactory());
        // The section is all air, so only the sky layer carries data; DataLayer(15) has no backing
        // array and reads 15 at every cell.
        LodChunk chunk = new LodChunk(Level.OVERWORLD, 0, 0, -4, List.of(new LodSection(6, air, null, new DataLayer(15))));

        LodSection decoded = SectionCodec.decode(level.registryAccess(), level.palettedContainerFactory(),
                SectionCodec.encode(level.registryAccess(), chunk).getFirst().sections().getFirst());
        // isDefinitelyFilledWith holds only while the layer still has no backing array, so this
        // also checks that the decoder kept the layer uniform.
        assertTrue(decoded.skyLight().isDefinitelyFilledWith(15));
    }
}
