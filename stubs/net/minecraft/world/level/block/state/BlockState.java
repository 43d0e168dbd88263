// Stand-in for Minecraft's BlockState: the single state of a block, answering its properties.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }

    public boolean is(Block block) { return this.block == block; }

    /**
     * Only Blocks.AIR counts here; Minecraft's isAir is also true for cave air and void air.
     */
    public boolean isAir() { return block == Blocks.AIR; }

    public int getLightEmission() { return block.lightEmission(); }

    public int getLightDampening() { return block.lightDampening(); }

    public boolean canOcclude() { return block.occludes(); }

    /** No stand-in block has a partial shape, so light never needs the shape. */
    public boolean useShapeForLightOcclusion() { return false; }

    public boolean blocksMotion() { return block.solid(); }

    public boolean isFluid() { return block.fluid(); }

    @Override
    public String toString() { return block.toString(); }
}
