/*
 * Paints a square of chunks plus a border ring into ProtoChunks kept in a map keyed by packed
 * position. It then runs two feature steps through a WorldGenRegion over the square plus one ring,
 * and finally converts only the requested square into LOD chunks. Painting of every chunk finishes
 * before any decoration, so features reaching into neighbours find painted terrain. LOD conversion
 * runs last, so it captures the placed features. ProtoChunkHolder adapts each ProtoChunk to the
 * holder type that StaticCache2D and WorldGenRegion read, and positions missing from the map
 * resolve to one shared blank chunk.
 */
package com.calnotra.voxyworldgenv3.detail;

import com.calnotra.voxyworldgenv3.config.LightMode;
import com.calnotra.voxyworldgenv3.lod.LodBuilder;
import com.calnotra.voxyworldgenv3.lod.LodChunk;

import it.unimi.dsi.fastutil.ints.IntArraySet;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArraySet;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.GenerationChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.StaticCache2D;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FeatureSorter;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.chunk.status.ChunkPyramid;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.chunk.status.ChunkStep;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomSupport;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.placement.FeaturePlacer;

/**
 * Decorates detail chunks painted from a tile terrain with the vegetal decoration and top layer
 * modification feature steps. Each chunk is painted as a {@link ChunkStatus#TERRAIN} ProtoChunk
 * and features are placed through a {@link WorldGenRegion} over its painted neighbours.
 */
final class DetailDecorator {

	/** Ring of chunks painted around the requested square. */
	static final int TERRAIN_RING = 2;
	/** Ring of chunks decorated around the requested square. */
	static final int FEATURE_RING = 1;

	/**
	 * These ordinals index both featureList and each biome's per-step feature list.
	 */
	private static final int[] STEPS = {
		GenerationStep.Decoration.VEGETAL_DECORATION.ordinal(),
		GenerationStep.Decoration.TOP_LAYER_MODIFICATION.ordinal()
	};

	/**
	 * Supplies the dependency radius for the region cache and the step the WorldGenRegion is built
	 * for.
	 */
	private static final ChunkStep FEATURES = ChunkPyramid.GENERATION_PYRAMID.getStepTo(ChunkStatus.FEATURES);

	private final ServerLevel level;
	private final ChunkGenerator generator;
	private final List<FeatureSorter.StepFeatureData> featureList;

	DetailDecorator(ServerLevel level) {
		this.level = level;
		this.generator = level.getChunkSource().getGenerator();
		// Built once over every biome the source can produce. Each step's indexMapping gives a
		// feature its global index, which decorate uses for ordering and seeding.
		this.featureList = FeatureSorter.buildFeaturesPerStep(List.copyOf(generator.getBiomeSource().possibleBiomes()),
				b -> generator.getBiomeGenerationSettings(b).features(), true);
	}

	/**
	 * Paints the size x size square of chunks with its north-west corner at (x0, z0) plus a ring
	 * of TERRAIN_RING chunks around it, decorates the square and one ring of neighbours, and
	 * returns LOD chunks for the square only, in rows of increasing z.
	 */
	LodChunk[] build(DetailSampler sampler, TileTerrain terrain, int x0, int z0, int size, LightMode lightMode, boolean end) {
		// Example: size 4 gives total 8, painting chunks from x0-2 through x0+5 on each axis.
		int total = size + 2 * TERRAIN_RING;
		int ox = x0 - TERRAIN_RING;
		int oz = z0 - TERRAIN_RING;

		var holders = new Long2ObjectOpenHashMap<ProtoChunkHolder>();
		// Shared blank chunk at (0,0), returned by the cache for every position not in the map.
		var empty = new ProtoChunkHolder(new ProtoChunk(new ChunkPos(0, 0), UpgradeData.EMPTY, this.level, this.level.palettedContainerFactory(), null));
		int minSection = this.level.getMinSectionY();
		for (int dz = 0; dz < total; dz++) {
			for (int dx = 0; dx < total; dx++) {
				int cx = ox + dx;
				int cz = oz + dz;
				// Painted with SIMPLE light whatever lightMode is, since only the block sections
				// are copied into the ProtoChunk and LodBuilder produces the final light.
				var lod = DetailChunkBuilder.build(this.level, sampler, terrain, cx, cz, LightMode.SIMPLE, end);
				var proto = new ProtoChunk(new ChunkPos(cx, cz), UpgradeData.EMPTY, this.level, this.level.palettedContainerFactory(), null);
				var sections = proto.getSections();
				for (var s : lod.sections()) {
					// Converts the absolute section Y into the ProtoChunk's array index. Sections
					// the builder did not emit stay as the ProtoChunk's own blank ones.
					sections[s.y() - minSection] = s.section();
				}
				// Heightmaps are primed from the painted blocks, so height queries made during
				// feature placement reflect the painted terrain.
				Heightmap.primeHeightmaps(proto, ChunkStatus.FINAL_HEIGHTMAPS);
				// Marking the chunk TERRAIN lets ProtoChunkHolder hand it out for any status at or
				// before TERRAIN.
				proto.setPersistedStatus(ChunkStatus.TERRAIN);
				holders.put(ChunkPos.pack(cx, cz), new ProtoChunkHolder(proto));
			}
		}

		// If this radius exceeds the gap between TERRAIN_RING and FEATURE_RING, the outer cache
		// cells fall back to the empty holder.
		int radius = Math.max(0, FEATURES.directDependencies().size() - 1);
		for (int cz = z0 - FEATURE_RING; cz < z0 + size + FEATURE_RING; cz++) {
			for (int cx = x0 - FEATURE_RING; cx < x0 + size + FEATURE_RING; cx++) {
				// This lookup always finds an entry, because FEATURE_RING is smaller than
				// TERRAIN_RING, so every decorated chunk was painted.
				var center = holders.get(ChunkPos.pack(cx, cz)).chunk;
				var cache = StaticCache2D.create(cx, cz, radius, (x, z) -> {
					var h = holders.get(ChunkPos.pack(x, z));
					return h != null ? h : empty;
				});
				var region = new WorldGenRegion(this.level, cache, FEATURES, center);
				this.decorate(region, center);
			}
		}

		var out = new LodChunk[size * size];
		for (int dz = 0; dz < size; dz++) {
			for (int dx = 0; dx < size; dx++) {
				int cx = x0 + dx;
				int cz = z0 + dz;
				var proto = holders.get(ChunkPos.pack(cx, cz)).chunk;
				if (lightMode == LightMode.ACCURATE) {
					var region = new ChunkAccess[9];
					for (int rz = -1; rz <= 1; rz++) {
						for (int rx = -1; rx <= 1; rx++) {
							// Row-major 3x3 grid starting at the north-west neighbour, with the
							// centre chunk at index 4. All nine are painted because the square's
							// first ring lies within TERRAIN_RING.
							region[(rz + 1) * 3 + rx + 1] = holders.get(ChunkPos.pack(cx + rx, cz + rz)).chunk;
						}
					}
					out[dz * size + dx] = LodBuilder.fromSolver(this.level, region);
				} else {
					out[dz * size + dx] = LodBuilder.fromHeightmap(this.level, proto, lightMode);
				}
			}
		}
		return out;
	}

	private void decorate(WorldGenRegion region, ChunkAccess chunk) {
		var centerPos = chunk.getPos();
		var sectionPos = SectionPos.of(centerPos, this.level.getMinSectionY());
		var origin = sectionPos.origin();
		// The unique seed is replaced by setDecorationSeed, which derives the seed from the world
		// seed and the chunk's block origin, so results depend on position.
		var random = new WorldgenRandom(new XoroshiroRandomSource(RandomSupport.generateUniqueSeed()));
		long decorationSeed = random.setDecorationSeed(region.getSeed(), origin.getX(), origin.getZ());

		var possibleBiomes = new ObjectArraySet<Holder<Biome>>();
		// Biomes are gathered from the 3x3 chunks around the centre, then narrowed to those the
		// biome source can produce.
		ChunkPos.rangeClosed(centerPos, 1).forEach(p -> {
			for (var section : region.getChunk(p.x(), p.z()).getSections()) {
				section.getBiomes().getAll(possibleBiomes::add);
			}
		});
		possibleBiomes.retainAll(this.generator.getBiomeSource().possibleBiomes());

		var placer = new FeaturePlacer(region, this.generator);
		for (int stepIndex : STEPS) {
			// Steps beyond the global list have no features and are skipped.
			if (stepIndex >= this.featureList.size()) {
				continue;
			}
			var stepData = this.featureList.get(stepIndex);
			var set = new IntArraySet();
			for (var biome : possibleBiomes) {
				var settings = this.generator.getBiomeGenerationSettings(biome);
				var inBiome = settings.features();
				if (stepIndex < inBiome.size()) {
					// Maps each biome's features to global indexes. The set removes features
					// shared by several biomes.
					inBiome.get(stepIndex).stream().map(Holder::value).forEach(f -> set.add(stepData.indexMapping().applyAsInt(f)));
				}
			}
			var indexes = set.toIntArray();
			// Sorting makes features run in global step order regardless of biome iteration order.
			Arrays.sort(indexes);
			for (int globalIndex : indexes) {
				var feature = stepData.features().get(globalIndex);
				// Reseeded per feature index and step, so a feature's randomness at a position
				// does not depend on which other features ran before it.
				random.setFeatureSeed(decorationSeed, globalIndex, stepIndex);
				placer.placeWithBiomeCheck(feature, random, origin);
			}
		}
	}

	/** A holder for an already painted chunk, handing it out once the asked status is reached. */
	private static final class ProtoChunkHolder extends GenerationChunkHolder {

		private final ProtoChunk chunk;

		ProtoChunkHolder(ProtoChunk chunk) {
			super(chunk.getPos());
			this.chunk = chunk;
		}

		@Override
		public ChunkAccess getChunkIfPresentUnchecked(ChunkStatus status) {
			// Returns null when the chunk's persisted status is earlier than the requested one.
			return this.chunk.getPersistedStatus().isOrAfter(status) ? this.chunk : null;
		}

		@Override
		protected void addSaveDependency(CompletableFuture<?> sync) {
		}

		@Override
		public int getTicketLevel() {
			return 0;
		}

		@Override
		public int getQueueLevel() {
			return 0;
		}
	}
}
