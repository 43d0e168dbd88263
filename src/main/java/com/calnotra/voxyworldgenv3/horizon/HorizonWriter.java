/*
 * Writes sampled relief into voxy. Each column of a SectionColumns becomes a stack of voxel ids
 * from its bottom to its top, plus water up to its fill level. The stacks are collected into one
 * array per y section and merged through the bridge handle. Ids are looked up once per surface and
 * biome pair and cached for the life of the writer, which closes the handle when it is closed.
 */
package com.calnotra.voxyworldgenv3.horizon;

import com.calnotra.voxyworldgenv3.voxy.HorizonBridge;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

final class HorizonWriter implements AutoCloseable {

  private static final int SIZE = SectionColumns.SIZE;
  private static final int SECTION_VOXELS = SIZE * SIZE * SIZE;

  private final HorizonBridge.Handle voxy;

  /** Cache key for voxy ids, one per surface and biome pair. */
  private record Key(Surface surface, Holder<Biome> biome) {}

  private final Map<Key, Long> ids = new HashMap<>();

  HorizonWriter(HorizonBridge.Handle voxy) {
    this.voxy = voxy;
  }

  /**
   * On a cache miss, asks the handle for the id of the surface's block state in this biome; later
   * columns reuse the answer.
   */
  private long id(Surface surface, Holder<Biome> biome) {
    return ids.computeIfAbsent(
        new Key(surface, biome),
        k -> voxy.id(surface.state(), biome));
  }

  int write(SectionColumns columns) {
    // Stacks can cross section boundaries in y, so voxels are grouped by section y, and arrays
    // exist only for sections actually touched.
    Int2ObjectOpenHashMap<long[]> layers = new Int2ObjectOpenHashMap<>();
    for (int z = 0; z < SIZE; z++) {
      for (int x = 0; x < SIZE; x++) {
        int c = z * SIZE + x;
        int top = columns.top[c];
        if (top == SectionColumns.NONE) continue;
        Holder<Biome> biome = columns.biome[c];
        long topId = id(columns.topKind[c], biome);
        long fillId = id(columns.fillKind[c], biome);
        // The top voxel gets the top kind, and every voxel below it down to bottom gets the fill
        // kind.
        for (int vy = columns.bottom[c]; vy <= top; vy++) {
          put(layers, x, vy, z, vy == top ? topId : fillId);
        }
        int water = columns.water[c];
        if (water != SectionColumns.NONE && water > top) {
          long waterId = id(
              Surface.WATER, biome);
          for (int vy = top + 1; vy <= water; vy++) {
            put(layers, x, vy, z, waterId);
          }
        }
      }
    }

    int written = 0;
    for (Int2ObjectMap.Entry<long[]> entry :
        layers.int2ObjectEntrySet()) {
      // Returns the sum of what merge reports for each touched section.
      written += voxy.merge(
          columns.level,
          columns.sectionX,
          entry.getIntKey(),
          columns.sectionZ,
          entry.getValue());
    }
    return written;
  }

  private static void put(Int2ObjectOpenHashMap<long[]> layers, int x, int voxelY, int z, long id) {
    // floorDiv and floorMod keep negative voxel y correct; e.g. voxelY -1 goes to section -1 at
    // local y 31.
    int sectionY = Math.floorDiv(voxelY, SIZE);
    long[] data = layers.get(sectionY);
    if (data == null) {
      data = new long[SECTION_VOXELS];
      layers.put(sectionY, data);
    }
    // Packs y, z and x into five bits each, 32 * 32 * 32 slots.
    data[((Math.floorMod(voxelY, SIZE) << 10) | (z << 5) | x)] = id;
  }

  @Override
  public void close() {
    voxy.close();
  }
}
