package com.calnotra.voxyworldgenv3.light;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.lighting.LightEngine;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Computes sky and block light for the centre chunk of a 3x3 chunk region.
 *
 * <p>Sky light starts at each column's lowest sky-lit block and block light at every emitter in the
 * region; both are then spread through the region's blocks. Only the centre chunk's layers are
 * returned, so light from the neighbouring chunks still reaches its borders.
 *
 * <p>{@link #solve} reuses per-thread buffers through {@link Scratch}; they are returned to the pool
 * before {@link #solve} returns.
 */
public final class LightSolver {
    /** Side length of the 3x3-chunk region, in blocks. */
    private static final int SIDE = 16 * 3;
    private static final int COLUMNS = SIDE * SIDE;
    private static final Direction[] DIRECTIONS = Direction.values();
    /**
     * Sentinels for the lowest sky-lit Y: MIN_VALUE makes every y >= it, so the whole column reads
     * 15, and MAX_VALUE makes no y >= it, so a missing column is never lit by its own source.
     */
    private static final int ALL_SOURCE = Integer.MIN_VALUE;
    private static final int NO_SOURCE = Integer.MAX_VALUE;
    /** Most byte cell arrays kept in the pool. */
    private static final int MAX_SPARE = 256;
    /** Most BlockState cell arrays kept in the pool. */
    private static final int MAX_SPARE_STATES = 10 * 4;

    /** Growable power-of-two ring buffer of ints. */
    private static final class IntQueue {
        /**
         * Length must stay a power of two, because indices wrap with (length - 1) as a mask;
         * doubling keeps that true.
         */
        private int[] buf = new int[4096];
        private int head, size;

        boolean isEmpty() { return size == 0; }

        void clear() { head = size = 0; }

        void enqueue(int v) {
            // Only grows when full. The live elements then run from head to the end and wrap to
            // just before head, so both parts are copied in order to the front of the new array.
            if (size == buf.length) {
                int[] bigger = new int[buf.length * 2];
                int first = buf.length - head;
                System.arraycopy(buf, head, bigger, 0, first);
                System.arraycopy(buf, 0, bigger, first, head);
                buf = bigger;
                head = 0;
            }
            buf[(head + size) & (buf.length - 1)] = v;
            size++;
        }

        int dequeueInt() {
            int v = buf[head];
            head = (head + 1) & (buf.length - 1);
            size--;
            return v;
        }
    }

    /** Per-thread reusable buffers and pools of spare cell arrays. */
    private static final class Scratch {
        /**
         * Per column: lowest Y that receives full sky light; {@code ALL_SOURCE} if the whole column is
         * open, {@code NO_SOURCE} if its chunk is missing.
         */
        final int[] lowest = new int[COLUMNS];
        final IntQueue queue = new IntQueue();
        final ArrayDeque<byte[]> spare = new ArrayDeque<>();
        final ArrayDeque<BlockState[]> spareStates = new ArrayDeque<>();
        BlockState[][] states = new BlockState[0][];
        byte[][] skyStore = new byte[0][];
        byte[][] blockStore = new byte[0][];

        /**
         * Rows are reused only if the section count matches. recycle leaves every row null, so a
         * reused table starts empty.
         */
        byte[][] table(byte[][] current, int length) {
            return current.length == length ? current : new byte[length][];
        }

        BlockState[] stateCells() {
            BlockState[] cells = spareStates.poll();
            return cells != null ? cells : new BlockState[16 * 16 * 16];
        }

        /** Clears the state cache and returns its arrays, emptied, to the pool. */
        void recycleStates() {
            for (int i = 0; i < states.length; i++) {
                BlockState[] cells = states[i];
                if (cells == null) continue;
                states[i] = null;
                if (spareStates.size() < MAX_SPARE_STATES) {
                    Arrays.fill(cells, null);
                    spareStates.push(cells);
                }
            }
        }

        byte[] cells() {
            byte[] cells = spare.poll();
            return cells != null ? cells : new byte[16 * 16 * 16];
        }

        /** Returns cell arrays to the pool zeroed, so a reused array reads as level 0. */
        void recycle(byte[][] store) {
            for (int i = 0; i < store.length; i++) {
                byte[] cells = store[i];
                if (cells == null) continue;
                store[i] = null;
                if (spare.size() < MAX_SPARE) {
                    Arrays.fill(cells, (byte) 0);
                    spare.push(cells);
                }
            }
        }
    }

    /**
     * The palette pre-check in seedBlock uses this to skip sections without emitters.
     */
    private static final Predicate<BlockState> EMITS = LightSolver::emits;
    private static final ThreadLocal<Scratch> SCRATCH = ThreadLocal.withInitial(Scratch::new);

    private final Scratch scratch;
    /** Region chunks in 3x3 order (index = z * 3 + x); only the centre must be present. */
    private final ChunkAccess[] chunks;
    private final LevelChunkSection[][] sections = new LevelChunkSection[9][];
    private final int minY, maxY, sectionCount, originX, originZ;
    private final int[] lowest;
    private final byte[][] skyStore, blockStore;
    private final BlockState[][] stateStore;
    private final IntQueue queue;

    private LightSolver(LevelHeightAccessor level, ChunkAccess[] chunks, Scratch scratch) {
        this.scratch = scratch;
        this.chunks = chunks;
        minY = level.getMinY();
        maxY = level.getMaxY();
        sectionCount = level.getSectionsCount();
        lowest = scratch.lowest;
        queue = scratch.queue;
        queue.clear();
        // Store index = chunk * sectionCount + section; cell arrays are allocated on first write.
        scratch.skyStore = scratch.table(scratch.skyStore, 9 * sectionCount);
        scratch.blockStore = scratch.table(scratch.blockStore, 9 * sectionCount);
        // Same layout for the lazily filled BlockState cache.
        if (scratch.states.length != 9 * sectionCount) scratch.states = new BlockState[9 * sectionCount][];
        stateStore = scratch.states;
        skyStore = scratch.skyStore;
        blockStore = scratch.blockStore;
        originX = chunks[4].getPos().getMinBlockX() - 16;
        originZ = chunks[4].getPos().getMinBlockZ() - 16;
        for (int i = 0; i < 9; i++) sections[i] = chunks[i] != null ? chunks[i].getSections() : null;
    }

    /** Computes sky and block light layers for the centre chunk of {@code region}. */
    public static LightResult solve(LevelHeightAccessor level, ChunkAccess[] region) {
        // Each thread has one Scratch, so a nested solve on the same thread would share and clear
        // these buffers while the outer solve still uses them.
        Scratch scratch = SCRATCH.get();
        LightSolver solver = new LightSolver(level, region, scratch);
        // The order matters. Sources must be known before seeding, and sky and block light share
        // one queue, so each propagation must drain it before the next seeding.
        try {
            solver.findSources();
            solver.seedSky();
            solver.propagate(solver.skyStore, true);
            solver.seedBlock();
            solver.propagate(solver.blockStore, false);
            return solver.extract();
        } finally {
            // Recycling runs even on failure, so the next solve on this thread starts with empty
            // stores and no stale cached states.
            solver.queue.clear();
            scratch.recycle(solver.skyStore);
            scratch.recycle(solver.blockStore);
            scratch.recycleStates();
        }
    }

    private void findSources() {
        for (int ci = 0; ci < 9; ci++) {
            // Chunk index ci = z * 3 + x, so ci 5 has x offset 32 and z offset 16 in region
            // blocks.
            int baseX = (ci % 3) * 16, baseZ = (ci / 3) * 16;
            for (int lz = 0; lz < 16; lz++) {
                for (int lx = 0; lx < 16; lx++) {
                    lowest[(baseZ + lz) * SIDE + baseX + lx] = findLowest(ci, lx, lz);
                }
            }
        }
    }

    private int findLowest(int ci, int lx, int lz) {
        LevelChunkSection[] secs = sections[ci];
        if (secs == null) return NO_SOURCE;
        int top = -1;
        for (int i = secs.length - 1; i >= 0; i--) {
            if (secs[i] != null && !secs[i].hasOnlyAir()) { top = i; break; }
        }
        if (top < 0) return ALL_SOURCE;

        // Start from virtual air above the highest occupied section and walk down until an edge
        // between two blocks stops sky light.
        BlockState topState = Blocks.AIR.defaultBlockState();
        // First Y above the highest non-empty section. An edge that occludes right there returns
        // this Y, just past the section's top.
        int topY = minY + (top + 1) * 16;
        for (int si = top; si >= 0; si--) {
            LevelChunkSection section = secs[si];
            int sectionMin = minY + si * 16;
            if (section == null || section.hasOnlyAir()) {
                topState = Blocks.AIR.defaultBlockState();
                // Crossing an all-air section leaves air directly above the next section's top
                // block.
                topY = sectionMin;
                continue;
            }
            for (int ly = 15; ly >= 0; ly--) {
                BlockState bottom = cachedState(ci, si, section, lx, ly, lz);
                // The block above an occluding edge is the lowest one that still gets full sky
                // light.
                if (edgeOccluded(topState, bottom)) return topY;
                topState = bottom;
                topY = sectionMin + ly;
            }
        }
        return ALL_SOURCE;
    }

    /**
     * Whether the boundary between two vertically adjacent blocks stops downward sky light: any
     * dampening below, or occluding facing shapes.
     */
    private static boolean edgeOccluded(BlockState top, BlockState bottom) {
        // Full-strength sky light passes downward only through blocks with zero dampening.
        if (bottom.getLightDampening() != 0) return true;
        if (isEmptyShape(top) && isEmptyShape(bottom)) return false;
        VoxelShape topShape = LightEngine.getOcclusionShape(top, Direction.DOWN);
        VoxelShape bottomShape = LightEngine.getOcclusionShape(bottom, Direction.UP);
        return Shapes.faceShapeOccludes(topShape, bottomShape);
    }

    private static boolean isEmptyShape(BlockState state) {
        return !state.canOcclude() || !state.useShapeForLightOcclusion();
    }

    /** Whether the facing occlusion shapes of two neighbouring blocks block light moving in {@code direction}. */
    private static boolean shapeOccludes(BlockState from, BlockState to, Direction direction) {
        if (isEmptyShape(from) && isEmptyShape(to)) return false;
        VoxelShape fromShape = LightEngine.getOcclusionShape(from, direction);
        VoxelShape toShape = LightEngine.getOcclusionShape(to, direction.getOpposite());
        return Shapes.faceShapeOccludes(fromShape, toShape);
    }

    private void seedSky() {
        for (int rz = 0; rz < SIDE; rz++) {
            for (int rx = 0; rx < SIDE; rx++) {
                int lo = lowest[rz * SIDE + rx];
                if (lo == NO_SOURCE) continue;
                int neighbour = ALL_SOURCE;
                // Missing neighbours count as open here, so they never cause sideways seeding.
                if (rx > 0) neighbour = Math.max(neighbour, lowestOrOpen(rz * SIDE + rx - 1));
                if (rx < SIDE - 1) neighbour = Math.max(neighbour, lowestOrOpen(rz * SIDE + rx + 1));
                if (rz > 0) neighbour = Math.max(neighbour, lowestOrOpen((rz - 1) * SIDE + rx));
                if (rz < SIDE - 1) neighbour = Math.max(neighbour, lowestOrOpen((rz + 1) * SIDE + rx));

                int start, end;
                // A fully open column among fully open neighbours has no darker cell next to it,
                // so nothing is seeded.
                if (lo == ALL_SOURCE) { if (neighbour == ALL_SOURCE) continue; start = minY; end = neighbour - 1; }
                else { start = lo; end = neighbour == ALL_SOURCE ? lo : Math.max(lo, neighbour - 1); }
                end = Math.min(end, maxY);
                // Seed the column's own top plus the heights a taller neighbour leaves exposed sideways.
                for (int y = start; y <= end; y++) {
                    // Example: lo 64 and tallest neighbour source 70 seeds y 64 to 69. These cells
                    // read 15 here, but the neighbour is darker at those heights.
                    if (y == lo || y < neighbour) queue.enqueue(pack(rx, y - minY, rz));
                }
            }
        }
    }

    private int lowestOrOpen(int column) {
        int v = lowest[column];
        return v == NO_SOURCE ? ALL_SOURCE : v;
    }

    private void seedBlock() {
        for (int ci = 0; ci < 9; ci++) {
            LevelChunkSection[] secs = sections[ci];
            if (secs == null) continue;
            int baseX = (ci % 3) * 16, baseZ = (ci / 3) * 16;
            for (int si = 0; si < secs.length; si++) {
                LevelChunkSection section = secs[si];
                // Skip sections whose palette holds no light emitter.
                if (section == null || section.hasOnlyAir() || !section.maybeHas(EMITS)) continue;
                int baseY = minY + si * 16;
                for (int ly = 0; ly < 16; ly++) {
                    for (int lz = 0; lz < 16; lz++) {
                        for (int lx = 0; lx < 16; lx++) {
                            int emission = cachedState(ci, si, section, lx, ly, lz).getLightEmission();
                            if (emission <= 0) continue;
                            int rx = baseX + lx, rz = baseZ + lz, y = baseY + ly;
                            if (levelAt(blockStore, false, rx, y, rz) < emission) {
                                setLevel(blockStore, rx, y, rz, emission);
                                queue.enqueue(pack(rx, y - minY, rz));
                            }
                        }
                    }
                }
            }
        }
    }

    private static boolean emits(BlockState state) { return state.getLightEmission() > 0; }

    private void propagate(byte[][] store, boolean sky) {
        while (!queue.isEmpty()) {
            int packed = queue.dequeueInt();
            // Inverse of pack: 6 bits each for rx and rz (0 to 47), and the rest for y - minY.
            int rx = packed & 63, rz = (packed >> 6) & 63, y = minY + (packed >> 12);
            int level = levelAt(store, sky, rx, y, rz);
            // A level of 1 or less would give neighbours 0, so there is nothing to spread.
            if (level <= 1) continue;
            BlockState from = null;
            for (Direction direction : DIRECTIONS) {
                int nx = rx + direction.getStepX(), ny = y + direction.getStepY(), nz = rz + direction.getStepZ();
                if (nx < 0 || nx >= SIDE || nz < 0 || nz >= SIDE || ny < minY || ny > maxY) continue;
                int current = levelAt(store, sky, nx, ny, nz);
                // This cheap test comes first, so most neighbours are rejected without a
                // block-state lookup.
                if (level - 1 > current) {
                    BlockState to = stateAt(nx, ny, nz);
                    // Every step costs at least 1. Example: level 14 into a block with dampening 3
                    // gives 11.
                    int next = level - Math.max(1, to.getLightDampening());
                    if (next > current) {
                        if (from == null) from = stateAt(rx, y, rz);
                        if (shapeOccludes(from, to, direction)) continue;
                        setLevel(store, nx, ny, nz, next);
                        // A cell that reaches 1 is stored but not queued, because it cannot light
                        // anything further.
                        if (next > 1) queue.enqueue(pack(nx, ny - minY, nz));
                    }
                }
            }
        }
        // The queue is already empty. clear also resets head, so the next phase starts from the
        // front of the buffer.
        queue.clear();
    }

    /**
     * Example: rx 5, rz 20, yIndex 70 gives 5 | 1280 | 286720 = 288005. yIndex must be
     * non-negative.
     */
    private static int pack(int rx, int yIndex, int rz) {
        return rx | (rz << 6) | (yIndex << 12);
    }

    private BlockState stateAt(int rx, int y, int rz) {
        // Missing chunks count as solid bedrock.
        LevelChunkSection[] secs = sections[(rz >> 4) * 3 + (rx >> 4)];
        // Bedrock's dampening stops all light from entering a missing chunk.
        if (secs == null) return Blocks.BEDROCK.defaultBlockState();
        LevelChunkSection section = secs[(y - minY) >> 4];
        if (section == null || section.hasOnlyAir()) return Blocks.AIR.defaultBlockState();
        return cachedState((rz >> 4) * 3 + (rx >> 4), (y - minY) >> 4, section, rx & 15, y & 15, rz & 15);
    }

    /** Reads a block state once per solve, caching it per (chunk, section) cell. */
    private BlockState cachedState(int ci, int si, LevelChunkSection section, int lx, int ly, int lz) {
        int index = ci * sectionCount + si;
        BlockState[] cells = stateStore[index];
        if (cells == null) {
            cells = scratch.stateCells();
            stateStore[index] = cells;
        }
        // Same y, z, x nibble order as cellIndex and the vanilla DataLayer index.
        int i = (ly << 8) | (lz << 4) | lx;
        BlockState state = cells[i];
        if (state == null) {
            state = section.getBlockState(lx, ly, lz);
            cells[i] = state;
        }
        return state;
    }

    private int levelAt(byte[][] store, boolean sky, int rx, int y, int rz) {
        // Cells at or above the column's sky start are always 15 and are never stored. Propagation
        // can therefore never raise them.
        if (sky && y >= lowest[rz * SIDE + rx]) return 15;
        byte[] cells = store[storeIndex(rx, y, rz)];
        return cells == null ? 0 : cells[cellIndex(rx, y, rz)];
    }

    private void setLevel(byte[][] store, int rx, int y, int rz, int level) {
        int index = storeIndex(rx, y, rz);
        byte[] cells = store[index];
        if (cells == null) {
            cells = scratch.cells();
            store[index] = cells;
        }
        cells[cellIndex(rx, y, rz)] = (byte) level;
    }

    private int storeIndex(int rx, int y, int rz) {
        // Chunk index follows the z * 3 + x region order. Example: rx 20, rz 40 gives chunk 7.
        return (((rz >> 4) * 3 + (rx >> 4)) * sectionCount) + ((y - minY) >> 4);
    }

    private static int cellIndex(int rx, int y, int rz) {
        return ((y & 15) << 8) | ((rz & 15) << 4) | (rx & 15);
    }

    private LightResult extract() {
        DataLayer[] sky = new DataLayer[sectionCount], block = new DataLayer[sectionCount];
        // These are identity values for min and max. The centre chunk is always present, so none
        // of its columns is NO_SOURCE.
        int lowestMin = NO_SOURCE, lowestMax = ALL_SOURCE;
        for (int lz = 0; lz < 16; lz++) {
            for (int lx = 0; lx < 16; lx++) {
                // Centre chunk columns are offset by 16 on both axes.
                int v = lowest[(16 + lz) * SIDE + 16 + lx];
                int effective = v == ALL_SOURCE ? minY : v;
                lowestMin = Math.min(lowestMin, effective);
                lowestMax = Math.max(lowestMax, effective);
            }
        }

        for (int si = 0; si < sectionCount; si++) {
            int base = minY + si * 16;
            // Sections at or above every column's sky start are fully lit; sections below all of them
            // that received no propagated light stay empty.
            if (base >= lowestMax) sky[si] = new DataLayer(15);
            else if (base + 15 < lowestMin && skyStore[4 * sectionCount + si] == null) sky[si] = null;
            else sky[si] = layer(skyStore, true, si, base);
            block[si] = layer(blockStore, false, si, base);
        }
        return new LightResult(sky, block);
    }

    private DataLayer layer(byte[][] store, boolean sky, int si, int base) {
        byte[] cells = store[4 * sectionCount + si];
        // Sky light still needs its implicit 15s above each column's start even when nothing was
        // stored.
        if (cells == null && !sky) return null;
        byte[] packed = null;
        for (int ly = 0; ly < 16; ly++) {
            for (int lz = 0; lz < 16; lz++) {
                for (int lx = 0; lx < 16; lx++) {
                    int i = (ly << 8) | (lz << 4) | lx;
                    int value = cells != null ? cells[i] : 0;
                    if (sky && base + ly >= lowest[(16 + lz) * SIDE + 16 + lx]) value = 15;
                    if (value == 0) continue;
                    if (packed == null) packed = new byte[DataLayer.SIZE];
                    // Two cells per byte: an even index goes in the low nibble and an odd index in
                    // the high one, so 4096 cells fit in 2048 bytes.
                    packed[i >> 1] |= (byte) ((i & 1) == 0 ? value : (value << 4));
                }
            }
        }
        // A section with no light at all yields null rather than an all-zero layer.
        return packed != null ? new DataLayer(packed) : null;
    }
}
