/*
 * Chooses the top, subsurface and fill surfaces for a column from its biome, its floor height and
 * whether the level is the End. Each result is one of a fixed set of shared Pick records.
 */
package com.calnotra.voxyworldgenv3.horizon;

import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

/** A biome's surface blocks, picked once per column. */
public final class Palette {

  private Palette() {}

  public record Pick(
      Surface top, Surface sub, Surface fill) {}

  private static final Pick END =
      new Pick(
          Surface.END_STONE,
          Surface.END_STONE,
          Surface.END_STONE);
  private static final Pick SAND =
      new Pick(Surface.SAND, Surface.SAND, Surface.SAND);
  private static final Pick DESERT =
      new Pick(
          Surface.SAND, Surface.SAND, Surface.SANDSTONE);
  private static final Pick BADLANDS =
      new Pick(
          Surface.RED_SAND,
          Surface.TERRACOTTA,
          Surface.TERRACOTTA);
  private static final Pick MUD =
      new Pick(Surface.MUD, Surface.MUD, Surface.STONE);
  private static final Pick MYCELIUM =
      new Pick(
          Surface.MYCELIUM, Surface.DIRT, Surface.STONE);
  private static final Pick SNOW =
      new Pick(
          Surface.SNOW, Surface.DIRT, Surface.STONE);
  private static final Pick STONE =
      new Pick(
          Surface.STONE, Surface.STONE, Surface.STONE);

  /** Fallback for biomes not matched by any other rule. */
  private static final Pick GRASS =
      new Pick(
          Surface.GRASS, Surface.DIRT, Surface.STONE);

  /**
   * Rules run in order and the first match wins, so oceans, rivers and beaches are sand even when
   * cold. floor is in blocks.
   */
  public static Pick of(
      Holder<Biome> biome, int floor, boolean end) {
    // In the End the biome is not looked at.
    if (end) return END;
    if (biome.is(BiomeTags.IS_OCEAN)
        || biome.is(BiomeTags.IS_RIVER)
        || biome.is(BiomeTags.IS_BEACH)) return SAND;
    if (biome.is(Biomes.DESERT)) return DESERT;
    if (biome.is(BiomeTags.IS_BADLANDS)) return BADLANDS;
    if (biome.is(Biomes.MANGROVE_SWAMP)) return MUD;
    if (biome.is(Biomes.MUSHROOM_FIELDS)) return MYCELIUM;
    // Mountains switch by height: snow above 150 blocks and stone above 105; lower mountain floors
    // fall through to the temperature rule and then to grass.
    if (biome.is(BiomeTags.IS_MOUNTAIN)) {
      if (floor > 150) return SNOW;
      if (floor > 105) return STONE;
    }
    // Any other biome with a base temperature at or below 0.05 is snow-capped; e.g. a non-mountain
    // biome with temperature 0 gets SNOW at any height.
    if (biome.value().getBaseTemperature() <= 0.05f) {
      return SNOW;
    }
    return GRASS;
  }
}
