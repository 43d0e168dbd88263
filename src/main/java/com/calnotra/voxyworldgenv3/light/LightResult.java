package com.calnotra.voxyworldgenv3.light;

import net.minecraft.world.level.chunk.DataLayer;

/**
 * Recomputed sky and block light layers.
 */
public record LightResult(DataLayer[] sky, DataLayer[] block) {
}
