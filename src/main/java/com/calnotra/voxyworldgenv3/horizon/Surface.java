/*
 * Lists the surface kinds the horizon can place, each bound to its block's default state.
 * HorizonWriter passes that state with a biome to voxy to get a voxel id.
 */
package com.calnotra.voxyworldgenv3.horizon;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The distant horizon's surface vocabulary. */
public enum Surface {
  GRASS(Blocks.GRASS_BLOCK.defaultBlockState()),
  DIRT(Blocks.DIRT.defaultBlockState()),
  STONE(Blocks.STONE.defaultBlockState()),
  SAND(Blocks.SAND.defaultBlockState()),
  SANDSTONE(Blocks.SANDSTONE.defaultBlockState()),
  RED_SAND(Blocks.RED_SAND.defaultBlockState()),
  TERRACOTTA(Blocks.TERRACOTTA.defaultBlockState()),
  SNOW(Blocks.SNOW_BLOCK.defaultBlockState()),
  MUD(Blocks.MUD.defaultBlockState()),
  MYCELIUM(Blocks.MYCELIUM.defaultBlockState()),
  END_STONE(Blocks.END_STONE.defaultBlockState()),
  WATER(Blocks.WATER.defaultBlockState());

  /**
   * One shared default state per kind, returned as is by state().
   */
  private final BlockState state;

  Surface(BlockState state) {
    this.state = state;
  }

  public BlockState state() {
    return state;
  }
}
