/*
 * Holds one chunk's dimension, column, lowest section index and sections; pos packs x and z into
 * one long via ChunkPos.pack.
 */
package com.calnotra.voxyworldgenv3.lod;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public record LodChunk(ResourceKey<Level> dimension, int x, int z, int minSectionY, List<LodSection> sections) {
   public long pos() {
      return ChunkPos.pack(this.x, this.z);
   }
}
