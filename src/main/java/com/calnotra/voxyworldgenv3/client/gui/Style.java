package com.calnotra.voxyworldgenv3.client.gui;

// Shared colours and easing for the settings UI.
public final class Style {

    public static final int ACCENT = 0xFF2BFF6B;
    public static final int TEXT = 0xFFFFFFFF;
    public static final int TEXT_DIM = 0xFFA0A0A0;
    public static final int TEXT_HOVER = 0xFFE8FFEE;
    public static final int CHANGED = 0xFFFFFF55;
    public static final int ERROR = 0xFFFF5555;

    private Style() {}

    // Constant-rate blend regardless of fps. speed is in 1/seconds for a ~0.63 step after 1/speed seconds.
    public static float ease(float current, float target, float dtSeconds, float speed) {
        // For example, at speed 10 and 60 fps a frame covers 1 - e^-0.167 ≈ 15% of the gap.
        return current + (target - current) * (1f - (float) Math.exp(-dtSeconds * speed));
    }

    public static int withAlpha(int rgb, float alpha) {
        // Alpha outside 0..1 is clamped. For example, 0.5 gives round(127.5) = 128.
        int a = Math.clamp(Math.round(alpha * 255f), 0, 255);
        // Any alpha byte already in rgb is discarded.
        return (a << 24) | (rgb & 0xFFFFFF);
    }
}
