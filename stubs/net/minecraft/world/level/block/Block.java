// Stand-in for Minecraft's Block: a block kind with its light and shape properties and one state.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    final int lightEmission;
    final int lightDampening;
    final boolean occludes;
    final boolean solid;
    final boolean fluid;
    private final BlockState defaultState;

    Block(int lightEmission, int lightDampening, boolean occludes, boolean solid, boolean fluid) {
        this.lightEmission = lightEmission;
        this.lightDampening = lightDampening;
        this.occludes = occludes;
        this.solid = solid;
        this.fluid = fluid;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() { return defaultState; }

    public int lightEmission() { return lightEmission; }

    public int lightDampening() { return lightDampening; }

    /** Full opaque cube. */
    public boolean occludes() { return occludes; }

    /** Blocks movement (counts for the motion-blocking heightmaps). */
    public boolean solid() { return solid; }

    public boolean fluid() { return fluid; }

    /** Registry id of the state's block: each block has one state; 0 is air. */
    public static int getId(BlockState state) {
        // With one state per block, the block id doubles as the state id, whereas Minecraft
        // numbers every state of every block separately.
        return BuiltInRegistries.BLOCK.getId(state.getBlock());
    }

    public static BlockState stateById(int id) {
        // Reading Blocks.AIR first makes sure every block is registered before the lookup.
        Block air = Blocks.AIR;
        Block block = id == 0 ? air : BuiltInRegistries.BLOCK.byId(id);
        // Throws on an unknown id, where Minecraft's stateById gives air instead.
        if (block == null) throw new IllegalArgumentException("No block state with id " + id);
        return block.defaultBlockState();
    }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
