// Stand-in for Minecraft's VoxelShape: only full cube or empty.
package net.minecraft.world.phys.shapes;

public abstract class VoxelShape {
    private final boolean full;

    VoxelShape(boolean full) {
        this.full = full;
    }

    public boolean isFullBlock() { return full; }
}
