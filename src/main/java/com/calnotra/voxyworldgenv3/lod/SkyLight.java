package com.calnotra.voxyworldgenv3.lod;

import com.calnotra.voxyworldgenv3.config.LightMode;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.levelgen.Heightmap;

/** Reconstructing sky light from the heightmap. */
public final class SkyLight {
   private SkyLight() {
   }

   /** The world surface height for each column in the chunk. */
   public static int[] surface(ChunkAccess chunk) {
      // One height per column, indexed z << 4 | x; x=3, z=2 is index 35.
      int[] out = new int[256];
      for (int z = 0; z < 16; z++) {
         for (int x = 0; x < 16; x++) {
            out[z << 4 | x] = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
         }
      }
      return out;
   }

   /**
    * Sky light of one section: full light at and above the surface of each column, none under it.
    * Fullbright mode lights the whole section.
    *
    * {@code null} means the section sits entirely under the surface.
    */
   public static DataLayer forSection(LightMode mode, int[] surface, int sectionY) {
      if (LightMode.FULLBRIGHT.equals(mode)) {
         return new DataLayer(15);
      }

      // Section Y to its lowest block Y; section -4 starts at -64.
      int baseY = sectionY << 4;
      int min = Integer.MAX_VALUE;
      int max = Integer.MIN_VALUE;
      for (int h : surface) {
         if (h < min) {
            min = h;
         }
         if (h > max) {
            max = h;
         }
      }

      // Every surface at or below the section floor lights the whole section fully.
      if (max <= baseY) {
         return new DataLayer(15);
      }
      // Every surface above the section top leaves it dark.
      if (min >= baseY + 16) {
         return null;
      }

      // Starts dark; only cells from the surface upward are set.
      DataLayer layer = new DataLayer();
      for (int z = 0; z < 16; z++) {
         for (int x = 0; x < 16; x++) {
            // A surface of 70 in a section at 64 lights y 6 to 15; a negative value lights from 0,
            // and 16 or more lights nothing.
            int litFrom = surface[z << 4 | x] - baseY;
            for (int y = Math.max(litFrom, 0); y < 16; y++) {
               layer.set(x, y, z, 15);
            }
         }
      }
      return layer;
   }
}
