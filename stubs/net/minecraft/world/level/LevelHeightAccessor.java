// Stand-in for Minecraft's LevelHeightAccessor: a vertical range of blocks and sections.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinY();

    int getHeight();

    /** Inclusive top block y. */
    default int getMaxY() { return getMinY() + getHeight() - 1; }

    default int getSectionsCount() { return getMaxSectionY() - getMinSectionY() + 1; }

    default int getMinSectionY() { return getMinY() >> 4; }

    default int getMaxSectionY() { return getMaxY() >> 4; }

    default int getSectionIndex(int y) { return (y >> 4) - getMinSectionY(); }

    default boolean isOutsideBuildHeight(int y) { return y < getMinY() || y > getMaxY(); }
}
