/*
 * Resolves Voxy's world, engine, section and mapper methods once by reflection. Callers can then
 * open a Handle on a level's world engine, turn block and biome pairs into mapper ids, and merge
 * arrays of voxel ids into sections at a given octree level. init runs lazily from every public
 * entry point and records whether the core methods and the optional child-mask methods resolved. A
 * Handle holds an engine reference from open until close. Each merge acquires and releases its own
 * section.
 */
package com.calnotra.voxyworldgenv3.voxy;

import com.calnotra.voxyworldgenv3.VoxyWorldGenV3;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;

import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Writes generated data into Voxy's world sections through reflection
 * ({@link VoxyBridge} is the other touchpoint).
 *
 * <p>Sections written below the coarsest level are linked into their
 * ancestors' non-empty child masks, so that a walk down the octree from the
 * coarsest level can reach them.
 */
public final class HorizonBridge {

    /** Index of the coarsest node level distant terrain is built from. */
    public static final int COARSEST = 4;
    /** Blocks spanned by one section at the coarsest level. */
    public static final int SECTION_BLOCKS = 512;
    /** Blocks spanned by one voxel at the coarsest level. */
    public static final int VOXEL_BLOCKS = 16;

    /**
     * Blocks spanned by one voxel at the given level, each octree level
     * doubling the size.
     */
    public static int voxelBlocks(int level) {
        // At COARSEST, 1 << 4 gives 16, matching VOXEL_BLOCKS, and level 0 gives one block per
        // voxel. With SECTION_BLOCKS at 512, a coarsest section is 512 / 16 = 32 voxels across.
        return 1 << level;
    }

    /**
     * Mask tested by merge: a voxel whose bits under this mask are all zero counts as empty.
     */
    private static final long BLOCK_BITS = 0x7FFFF8000000L;

    /**
     * Volatile for the unlocked fast path in init. usable, canLink and the handles are written
     * before it is set, so a thread that reads true also sees them.
     */
    private static volatile boolean initialized;
    private static boolean usable;
    private static boolean canLink;

    private static MethodHandle worldIdOf;
    private static MethodHandle getEngine;
    private static MethodHandle acquireRef;
    private static MethodHandle releaseRef;
    private static MethodHandle getMapper;
    private static MethodHandle acquireSection;
    private static MethodHandle markDirty;
    private static MethodHandle sectionData;
    private static MethodHandle sectionRelease;
    private static MethodHandle baseId;
    private static MethodHandle getChildren;
    private static MethodHandle setChildren;
    private static MethodHandle childIndex;

    private HorizonBridge() {}

    private static void init() {
        // Double-checked: the lock is taken only until the first initialization finishes, whatever
        // its outcome.
        if (initialized) {
            return;
        }
        synchronized (HorizonBridge.class) {
            if (initialized) {
                return;
            }
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                Class<?> worldIdentifier = Class.forName("me.cortex.voxy.commonImpl.WorldIdentifier");
                Class<?> worldEngine = Class.forName("me.cortex.voxy.common.world.WorldEngine");
                Class<?> worldSection = Class.forName("me.cortex.voxy.common.world.WorldSection");
                Class<?> mapper = Class.forName("me.cortex.voxy.common.world.other.Mapper");

                worldIdOf = lookup.unreflect(worldIdentifier.getMethod("of", Level.class));
                getEngine = lookup.unreflect(worldIdentifier.getMethod("getOrCreateEngine"));
                acquireRef = lookup.unreflect(worldEngine.getMethod("acquireRef"));
                releaseRef = lookup.unreflect(worldEngine.getMethod("releaseRef"));
                getMapper = lookup.unreflect(worldEngine.getMethod("getMapper"));
                acquireSection = lookup.unreflect(
                    worldEngine.getMethod("acquire", int.class, int.class, int.class, int.class));
                markDirty = lookup.unreflect(worldEngine.getMethod("markDirty", worldSection));
                sectionData = lookup.unreflect(worldSection.getMethod("_unsafeGetRawDataArray"));
                sectionRelease = lookup.unreflect(worldSection.getMethod("release"));
                baseId = lookup.unreflect(mapper.getMethod(
                    "getBaseId", byte.class, BlockState.class, Holder.class));
                // Set only after every core handle resolved, so a failure part way through leaves
                // the bridge unusable.
                usable = true;

                // The child mask handles are looked up separately, so their absence disables only
                // linking, not the whole bridge.
                try {
                    getChildren = lookup.unreflect(worldSection.getMethod("getNonEmptyChildren"));
                    setChildren = lookup.unreflect(worldSection.getMethod(
                        "_unsafeSetNonEmptyChildren", byte.class));
                    childIndex = lookup.unreflect(worldSection.getMethod(
                        "getChildIndex", int.class, int.class, int.class));
                    canLink = true;
                } catch (ReflectiveOperationException e) {
                    // the coarsest level still fills, only the finer levels
                    // need the link
                    VoxyWorldGenV3.LOGGER.warn("this voxy cannot take the finer horizon levels, only the coarsest is filled: {}", e.toString());
                }
            } catch (ClassNotFoundException ignored) {
                // no voxy, nothing to fill
            } catch (ReflectiveOperationException | LinkageError e) {
                VoxyWorldGenV3.LOGGER.warn("voxy is installed but the horizon fill does not match its api: {}", e.toString());
            } finally {
                // Set in finally so that a mismatched or absent Voxy is probed only once and later
                // calls return the cached result.
                initialized = true;
            }
        }
    }

    public static boolean isUsable() {
        init();
        return usable;
    }

    /** Whether the finer horizon levels can be filled too. */
    public static boolean canWriteFinerLevels() {
        init();
        return canLink;
    }

    /** An open world handle holding an engine reference until closed, or
     *  null when Voxy is unusable or the world could not be opened. */
    public static Handle open(Level level) {
        // The engine reference is acquired only when both the world id and the engine exist; the
        // returned Handle must be closed to release it.
        init();
        if (!usable) {
            return null;
        }
        try {
            Object id = worldIdOf.invoke(level);
            if (id == null) {
                return null;
            }
            Object engine = getEngine.invoke(id);
            if (engine == null) {
                return null;
            }
            acquireRef.invoke(engine);
            return new Handle(engine, getMapper.invoke(engine));
        } catch (Throwable t) {
            VoxyWorldGenV3.LOGGER.error("could not open the voxy world", t);
            return null;
        }
    }

    /**
     * Wraps one engine and its mapper; every method invokes the shared static handles against
     * these two objects.
     */
    public static final class Handle implements AutoCloseable {

        private final Object engine;
        private final Object mapper;

        private Handle(Object engine, Object mapper) {
            this.engine = engine;
            this.mapper = mapper;
        }

        /**
         * The mapper's base id for one block and biome, with a light value
         * of 15.
         */
        public long id(BlockState state, Holder<Biome> biome) {
            try {
                // Any failure from the mapper is rethrown as an unchecked IllegalStateException.
                return (long) baseId.invoke(mapper, (byte) 0xF, state, biome);
            } catch (Throwable t) {
                throw new IllegalStateException(t);
            }
        }

        /**
         * Fill this section and, below the coarsest level, link it upward.
         * Only voxels empty in the target take new data, so existing data is
         * never overwritten. Returns how many voxels were written.
         */
        public int merge(int level, int sectionX, int sectionY, int sectionZ, long[] data) {
            // Declared outside the try so that the finally block releases the section even when
            // reading or writing fails.
            Object section = null;
            try {
                section = acquireSection.invoke(engine, level, sectionX, sectionY, sectionZ);
                long[] target = (long[]) sectionData.invoke(section);

                int written = 0;
                // data is indexed like the section's raw array, so it must be no longer than that
                // array. A voxel is copied only when it is non-empty and its target slot is empty.
                for (int i = 0; i < data.length; i++) {
                    if ((data[i] & BLOCK_BITS) != 0L
                        && (target[i] & BLOCK_BITS) == 0L) {
                        target[i] = data[i];
                        written++;
                    }
                }
                // A section that gained nothing is neither marked dirty nor linked.
                if (written > 0) {
                    markDirty.invoke(engine, section);
                    // Linking calls the child mask handles, which exist only when
                    // canWriteFinerLevels returns true, so finer levels should be merged only
                    // then.
                    if (level < COARSEST) {
                        link(level, sectionX, sectionY, sectionZ);
                    }
                }
                return written;
            } catch (Throwable t) {
                throw new IllegalStateException(t);
            } finally {
                if (section != null) {
                    try {
                        sectionRelease.invoke(section);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        /**
         * Climb from the filled section up to the coarsest level, setting its
         * bit in each ancestor's child mask, stopping early at an ancestor
         * that already carries it.
         */
        private void link(int level, int x, int y, int z) throws Throwable {
            // Each pass sets the child's bit in its parent one level up, then moves to that
            // parent. A level 2 section thus touches its level 3 parent and then that parent's
            // level 4 parent.
            for (int l = level; l < COARSEST; l++) {
                // sibling order comes from the octree's own index, not one we
                // get to choose
                int bit = 1 << (int) childIndex.invoke(x, y, z);
                // Arithmetic shifts give the parent coordinates and floor negative values, so x =
                // -3 becomes -2, not -1.
                x >>= 1;
                y >>= 1;
                z >>= 1;
                Object parent = acquireSection.invoke(engine, l + 1, x, y, z);
                try {
                    byte before = (byte) getChildren.invoke(parent);
                    // Stopping is sound because every earlier link climbed until it met a set bit,
                    // so an ancestor that already has the bit has its path to the coarsest level
                    // set as well.
                    if ((before & bit) != 0) {
                        return;
                    }
                    setChildren.invoke(parent, (byte) (before | bit));
                    markDirty.invoke(engine, parent);
                } finally {
                    // Released on every path, including the early return above.
                    sectionRelease.invoke(parent);
                }
            }
        }

        @Override
        public void close() {
            try {
                // Errors on release are swallowed, so close never throws.
                releaseRef.invoke(engine);
            } catch (Throwable ignored) {
            }
        }
    }
}
