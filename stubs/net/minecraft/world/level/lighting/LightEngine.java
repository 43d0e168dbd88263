// Stand-in for Minecraft's LightEngine: the occlusion shape a block shows light on each face.
package net.minecraft.world.level.lighting;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class LightEngine {
    /** Occluding blocks are full cubes on every face; the rest show no shape. */
    public static VoxelShape getOcclusionShape(BlockState state, Direction direction) {
        // Gives a full cube for every occluding block; Minecraft returns the block's own face
        // shape when it uses its shape for light.
        return state.canOcclude() ? Shapes.block() : Shapes.empty();
    }
}
