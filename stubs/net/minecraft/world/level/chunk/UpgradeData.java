// Stand-in for Minecraft's UpgradeData: the stand-in never upgrades chunks, so only EMPTY exists.
package net.minecraft.world.level.chunk;

public final class UpgradeData {
    public static final UpgradeData EMPTY = new UpgradeData();

    private UpgradeData() {}
}
