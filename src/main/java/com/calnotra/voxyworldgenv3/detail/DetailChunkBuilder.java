/*
 * Builds an LOD chunk for one chunk position by reading column heights and biomes from a
 * TileTerrain. Palette blocks and sea water are written into sections that are created only when
 * first written. Each column's highest occupied Y plus one goes into a surface map. After
 * painting, the sections up to one above the highest painted section are emitted. Painted sections
 * get their biomes filled in, and sky light for every emitted section comes from the surface map.
 */
package com.calnotra.voxyworldgenv3.detail;

import com.calnotra.voxyworldgenv3.config.LightMode;
import com.calnotra.voxyworldgenv3.horizon.Palette;
import com.calnotra.voxyworldgenv3.horizon.Surface;
import com.calnotra.voxyworldgenv3.lod.LodChunk;
import com.calnotra.voxyworldgenv3.lod.LodSection;
import com.calnotra.voxyworldgenv3.lod.SkyLight;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.PalettedContainerFactory;

/**
 * Paints one 16x16 chunk from a tile terrain. Each column gets the biome palette's top block,
 * sub blocks and fill down to the lowest neighbouring surface, with water up to sea level where
 * the floor lies below it.
 */
final class DetailChunkBuilder {

	private static final int[][] NEIGHBOURS = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
	private static final int SUB_LAYERS = 3;

	private DetailChunkBuilder() {}

	static LodChunk build(ServerLevel level, DetailSampler sampler, TileTerrain tile, int chunkX, int chunkZ, LightMode lightMode, boolean end) {
		int minY = sampler.minY();
		int sectionCount = level.getSectionsCount();
		// Offsets are tile-local block coordinates. For example, chunk 5 in a tile whose origin
		// chunk is 3 gives offsetX 32, so x 0..15 reads tile columns 32..47.
		int offsetX = (chunkX - tile.chunkX) * 16;
		int offsetZ = (chunkZ - tile.chunkZ) * 16;
		var factory = level.palettedContainerFactory();
		var sections = new LevelChunkSection[sectionCount];
		var surface = new int[256];
		int topSection = -1;

		for (int z = 0; z < 16; z++) {
			for (int x = 0; x < 16; x++) {
				int bx = offsetX + x;
				int bz = offsetZ + z;
				// Column index is z*16+x, in 0..255, matching the 256-entry surface array.
				int column = (z << 4) | x;
				int floor = tile.heightAt(bx, bz);
				// Columns whose floor is at or below minY paint nothing and record minY as their
				// surface.
				if (floor <= minY) {
					surface[column] = minY;
					continue;
				}
				int topY = floor - 1;
				boolean water = sampler.hasWater() && floor <= sampler.seaLevel();
				// Example with sea level 63 and floor 60: topY is 59, water fills 60..62, highest
				// is 62 and the recorded surface is 63.
				int waterTop = water ? sampler.seaLevel() - 1 : topY;
				int highest = Math.max(topY, waterTop);

				Holder<Biome> biome = tile.biomeAt(bx, bz);
				Palette.Pick pick = Palette.of(biome, floor, end);

				// Fill down to the lowest neighbouring surface so exposed sides are closed.
				int lowest = topY - SUB_LAYERS;
				// A neighbour under sea level counts its water top rather than its floor. Example:
				// topY 70 and neighbour floor 65 give neighbourTop 64, so lowest = min(67, 64) =
				// 64 and blocks 64..70 are painted.
				for (int[] n : NEIGHBOURS) {
					int neighbourFloor = tile.heightAt(bx + n[0], bz + n[1]);
					int neighbourTop = neighbourFloor - 1;
					if (sampler.hasWater() && neighbourFloor <= sampler.seaLevel()) {
						neighbourTop = Math.max(neighbourTop, sampler.seaLevel() - 1);
					}
					lowest = Math.min(lowest, neighbourTop);
				}
				// The clamp keeps put's section index non-negative for low neighbours.
				lowest = Math.max(lowest, minY);

				for (int y = lowest; y <= topY; y++) {
					// For topY 70: 70 is top, 67..69 are sub blocks, and 66 and below down to
					// lowest are fill.
					Surface kind = y == topY ? pick.top() : (y >= topY - SUB_LAYERS ? pick.sub() : pick.fill());
					put(sections, factory, minY, x, y, z, kind.state());
				}
				if (water) {
					var sea = Surface.WATER.state();
					for (int y = topY + 1; y <= waterTop; y++) {
						put(sections, factory, minY, x, y, z, sea);
					}
				}

				surface[column] = highest + 1;
				// Example: minY -64 and highest 62 give (126 >> 4) = section index 7.
				topSection = Math.max(topSection, (highest - minY) >> 4);
			}
		}

		int minSectionY = level.getMinSectionY();
		// topSection stays -1 only when every column was at or below minY, so the chunk carries no
		// sections.
		if (topSection < 0) {
			return new LodChunk(level.dimension(), chunkX, chunkZ, minSectionY, List.of());
		}

		// Sky light comes from the per-column surface map; anything but fullbright uses the simple mode.
		LightMode lightForSky = lightMode == LightMode.FULLBRIGHT ? LightMode.FULLBRIGHT : LightMode.SIMPLE;
		var out = new ArrayList<LodSection>(topSection + 2);
		// Painted sections, plus one empty section right above the highest one.
		for (int i = 0; i <= Math.min(topSection + 1, sectionCount - 1); i++) {
			var section = sections[i];
			if (section == null) {
				if (i != topSection + 1) {
					continue;
				}
				section = new LevelChunkSection(factory);
			} else {
				fillBiomes(section, tile, offsetX, offsetZ);
			}
			int sectionY = minSectionY + i;
			out.add(new LodSection(sectionY, section, null, SkyLight.forSection(lightForSky, surface, sectionY)));
		}
		return new LodChunk(level.dimension(), chunkX, chunkZ, minSectionY, out);
	}

	/**
	 * Example: y -60 with minY -64 maps to section index 0, local y 4. A section is allocated on
	 * its first write.
	 */
	private static void put(LevelChunkSection[] sections, PalettedContainerFactory factory, int minY, int x, int y, int z, BlockState state) {
		int index = (y - minY) >> 4;
		var section = sections[index];
		if (section == null) {
			section = new LevelChunkSection(factory);
			sections[index] = section;
		}
		section.setBlockState(x, (y - minY) & 15, z, state, false);
	}

	/**
	 * Samples one biome per 4x4 quart column at its north-west block and writes it to all four
	 * vertical quarts, so biomes vary only horizontally within a section.
	 */
	@SuppressWarnings("unchecked")
	private static void fillBiomes(LevelChunkSection section, TileTerrain tile, int offsetX, int offsetZ) {
		var biomes = (PalettedContainer<Holder<Biome>>) section.getBiomes();
		for (int qz = 0; qz < 4; qz++) {
			for (int qx = 0; qx < 4; qx++) {
				Holder<Biome> biome = tile.biomeAt(offsetX + qx * 4, offsetZ + qz * 4);
				for (int qy = 0; qy < 4; qy++) {
					biomes.set(qx, qy, qz, biome);
				}
			}
		}
	}
}
