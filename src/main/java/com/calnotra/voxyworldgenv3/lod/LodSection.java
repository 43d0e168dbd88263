package com.calnotra.voxyworldgenv3.lod;

import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;

/** One section with its block and sky light layers. */
public record LodSection(int y, LevelChunkSection section, DataLayer blockLight, DataLayer skyLight) {
}
