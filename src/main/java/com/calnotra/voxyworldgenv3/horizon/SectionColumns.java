package com.calnotra.voxyworldgenv3.horizon;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

/**
 * Relief facts for one voxy section, per column: the topmost voxel, the lowest neighbour reach for
 * side walls, the water fill, and the surface palette. Side walls reach down to the
 * neighbourhood's lowest top, not only the column's own.
 */
final class SectionColumns {

  /**
   * 32 matches the writer's 5-bit packing per axis.
   */
  static final int SIZE = 32;
  /**
   * Sentinel for top, bottom and water; never a real voxel y.
   */
  static final int NONE = Integer.MIN_VALUE;

  /**
   * Section coordinates at this voxy level; every array is indexed z * SIZE + x.
   */
  final int level;
  final int sectionX;
  final int sectionZ;
  /** Voxel y of the top, NONE where the floor is at or below the world bottom. */
  final int[] top = new int[SIZE * SIZE];
  /** Voxel y to fill side walls down to, already lowered to the nearest neighbourhood floor. */
  final int[] bottom = new int[SIZE * SIZE];
  /** Voxel y to fill water up to (inclusive), NONE where not underwater. */
  final int[] water = new int[SIZE * SIZE];
  /**
   * Null where top is NONE.
   */
  final Surface[] topKind = new Surface[SIZE * SIZE];
  final Surface[] fillKind = new Surface[SIZE * SIZE];
  @SuppressWarnings("unchecked")
  final Holder<Biome>[] biome = new Holder[SIZE * SIZE];

  SectionColumns(int level, int sectionX, int sectionZ) {
    this.level = level;
    this.sectionX = sectionX;
    this.sectionZ = sectionZ;
  }
}
