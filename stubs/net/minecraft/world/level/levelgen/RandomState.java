// Stand-in for Minecraft's RandomState: the seeded noise fields both the biome source and the terrain read.
package net.minecraft.world.level.levelgen;

public final class RandomState {
    private final long continents, temperature, ridges, detail;

    /**
     * Minecraft builds its RandomState through a create factory from noise settings, the noise
     * parameter registry and the seed. This one needs only the seed, and its fields come from
     * value noise rather than the game's noise router.
     */
    public RandomState(long seed) {
        long s = RandomSupport.mix64(seed);
        continents = RandomSupport.mix64(s + 1);
        temperature = RandomSupport.mix64(s + 2);
        ridges = RandomSupport.mix64(s + 3);
        detail = RandomSupport.mix64(s + 4);
    }

    /** Inland (high) versus open sea (low), in about [-1, 1], on a scale of ~1000 blocks. */
    public double continents(int x, int z) { return stretch(noise(continents, x, z, 1024, 4)); }

    /** Cold (< 0) to hot (> 0), in about [-1, 1]. */
    public double temperature(int x, int z) { return stretch(noise(temperature, x, z, 768, 3)); }

    /** Small hills, in about [-1, 1], on a scale of ~50 blocks. */
    public double detail(int x, int z) { return stretch(noise(detail, x, z, 64, 3)); }

    /** How much of a mountain rises here, 0..1: ridges on land, away from the coast. */
    public double mountains(int x, int z) {
        double ridge = 1 - Math.abs(noise(ridges, x, z, 384, 4)) * 4;
        double inland = Math.clamp((continents(x, z) - 0.1) * 3, 0, 1);
        return Math.clamp(ridge, 0, 1) * inland;
    }

    /** Octaves push averages towards 0; this spreads them back over [-1, 1]. */
    private static double stretch(double v) {
        return Math.clamp(v * 1.8, -1, 1);
    }

    /** Fractal value noise in [-1, 1]: octaves of smoothly interpolated lattice values, each half the size. */
    private static double noise(long seed, int x, int z, double scale, int octaves) {
        double sum = 0, amplitude = 1, total = 0;
        for (int o = 0; o < octaves; o++) {
            sum += amplitude * lattice(seed + o * RandomSupport.GOLDEN_RATIO_64, x / scale, z / scale);
            total += amplitude;
            amplitude *= 0.5;
            scale *= 0.5;
        }
        return sum / total;
    }

    private static double lattice(long seed, double x, double z) {
        int x0 = (int) Math.floor(x), z0 = (int) Math.floor(z);
        double fx = smooth(x - x0), fz = smooth(z - z0);
        double a = corner(seed, x0, z0), b = corner(seed, x0 + 1, z0);
        double c = corner(seed, x0, z0 + 1), d = corner(seed, x0 + 1, z0 + 1);
        double top = a + (b - a) * fx, bottom = c + (d - c) * fx;
        return top + (bottom - top) * fz;
    }

    private static double smooth(double t) {
        return t * t * (3 - 2 * t);
    }

    private static double corner(long seed, int x, int z) {
        long h = RandomSupport.mix64(seed ^ (x * 0x632BE59BD9B4E019L) ^ (z * 0x85157AF5L * RandomSupport.GOLDEN_RATIO_64));
        return (h >>> 11) * 0x1.0p-52 - 1;
    }
}
