// Stand-in for Minecraft's Shapes: the full cube and empty shapes and face occlusion between them.
package net.minecraft.world.phys.shapes;

public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(true) {};
    private static final VoxelShape EMPTY = new VoxelShape(false) {};

    private Shapes() {}

    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape empty() { return EMPTY; }

    /** Two touching faces stop light when either one covers the whole face. */
    public static boolean faceShapeOccludes(VoxelShape a, VoxelShape b) {
        return a.isFullBlock() || b.isFullBlock();
    }
}
