/*
 * Turns a generated chunk into a LodChunk of sections paired with block and sky light, in one of
 * three ways: sky light rebuilt from column heights with no block light, both layers from
 * LightSolver over a region of chunks, or both read from the level's light engine. The first two
 * find the highest section holding blocks, skip null and all-air sections below it, and keep the
 * section just above it so the space over the terrain still carries light. A chunk with no non-air
 * section yields an empty LodChunk. fromLightEngine instead drops every all-air section.
 */
package com.calnotra.voxyworldgenv3.lod;

import com.calnotra.voxyworldgenv3.config.LightMode;
import com.calnotra.voxyworldgenv3.light.LightResult;
import com.calnotra.voxyworldgenv3.light.LightSolver;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** Turns engine output into the lod model. */
public final class LodBuilder {
   private LodBuilder() {
   }

   /**
    * Builds the lod without block light, the sky light is rebuilt from the heightmap.
    */
   public static LodChunk fromHeightmap(ServerLevel level, ChunkAccess chunk, LightMode mode) {
      LevelChunkSection[] sections = chunk.getSections();
      int minY = chunk.getMinSectionY();
      // Column heights are read once here and reused by forSection for every section, which may
      // return null when a section lies wholly under all 256 columns.
      int[] surface = SkyLight.surface(chunk);

      // Scans downward from the highest index, so top ends at the first non-air section found; it
      // stays -1 when every section is null or all air.
      int top = -1;
      for (int i = sections.length - 1; i >= 0; i--) {
         if (sections[i] != null && !sections[i].hasOnlyAir()) {
            top = i;
            break;
         }
      }
      if (top < 0) {
         return empty(level, chunk);
      }

      // keep one empty section above the top
      int last = Math.min(top + 1, sections.length - 1);
      // last is clamped to the final index: with 24 sections and top 23, last stays 23 and nothing
      // is added above; with top 10, section 11 is kept even if it is all air.
      List<LodSection> out = new ArrayList<>(last + 1);
      for (int i = 0; i <= last; i++) {
         LevelChunkSection section = sections[i];
         if (section == null) {
            continue;
         }
         // y is the absolute section coordinate, index plus the chunk's lowest section, and it is
         // what forSection shifts into block height.
         int y = minY + i;
         // Only the section at last may pass while all air; when last was clamped it equals top,
         // which is never all air.
         if (section.hasOnlyAir() && i != last) {
            continue;
         }
         out.add(new LodSection(y, section, null, SkyLight.forSection(mode, surface, y)));
      }
      return new LodChunk(level.dimension(), chunk.getPos().x(), chunk.getPos().z(), minY, out);
   }

   /** Region of chunks lit by the solver, the center chunk at index 4. */
   public static LodChunk fromSolver(ServerLevel level, ChunkAccess[] region) {
      ChunkAccess chunk = region[4];
      LevelChunkSection[] sections = chunk.getSections();
      int minY = chunk.getMinSectionY();

      int top = -1;
      for (int i = sections.length - 1; i >= 0; i--) {
         if (sections[i] != null && !sections[i].hasOnlyAir()) {
            top = i;
            break;
         }
      }
      if (top < 0) {
         return empty(level, chunk);
      }

      // Solving happens only after the empty check, so an all-air centre chunk never reaches
      // LightSolver.
      LightResult light = LightSolver.solve(level, region);
      // keep one empty section above the top
      int last = Math.min(top + 1, sections.length - 1);
      List<LodSection> out = new ArrayList<>(last + 1);
      for (int i = 0; i <= last; i++) {
         LevelChunkSection section = sections[i];
         if (section == null) {
            continue;
         }
         if (section.hasOnlyAir() && i != last) {
            continue;
         }
         // The solver's arrays are indexed by section index i, like the sections array, not by the
         // absolute y.
         out.add(new LodSection(minY + i, section, light.block()[i], light.sky()[i]));
      }
      return new LodChunk(level.dimension(), chunk.getPos().x(), chunk.getPos().z(), minY, out);
   }

   /** Reads the lighting from the level's light engine. */
   public static LodChunk fromLightEngine(ServerLevel level, ChunkAccess chunk) {
      LevelLightEngine engine = level.getLightEngine();
      LevelChunkSection[] sections = chunk.getSections();
      int minY = chunk.getMinSectionY();

      List<LodSection> out = new ArrayList<>(sections.length);
      for (int i = 0; i < sections.length; i++) {
         LevelChunkSection section = sections[i];
         // Unlike the other two builders, no empty section is kept above the terrain here.
         if (section == null || section.hasOnlyAir()) {
            continue;
         }
         int y = minY + i;
         // The section position combines the chunk's column with the absolute section y, the key
         // both light listeners use.
         SectionPos sp = SectionPos.of(chunk.getPos(), y);
         // The layers are passed on as the engine holds them at call time, so the result depends
         // on how far lighting has run for this chunk.
         DataLayer block = engine.getLayerListener(LightLayer.BLOCK).getDataLayerData(sp);
         DataLayer sky = engine.getLayerListener(LightLayer.SKY).getDataLayerData(sp);
         out.add(new LodSection(y, section, block, sky));
      }
      return new LodChunk(level.dimension(), chunk.getPos().x(), chunk.getPos().z(), minY, out);
   }

   /**
    * An empty result still carries dimension, position and lowest section so it can be placed like
    * any other chunk.
    */
   private static LodChunk empty(ServerLevel level, ChunkAccess chunk) {
      return new LodChunk(level.dimension(), chunk.getPos().x(), chunk.getPos().z(), chunk.getMinSectionY(), List.of());
   }
}
