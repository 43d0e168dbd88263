/*
 * Integer option row edited by a slider that maps its 0 to 1 position onto min..max and snaps to
 * step. Dragging writes the snapped value through the setter right away, while syncControl moves
 * the slider back onto the live value after a reset or an editable change. The starting value is
 * kept for isChanged and the fallback for reset.
 */
package com.calnotra.voxyworldgenv3.client.gui.entry;

import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/** Integer option edited by a slider labelled through {@code format}, snapping to
 * {@code step}. */
public final class IntEntry extends ConfigEntry {
    private final IntSupplier getter;
    private final Consumer<Integer> setter;
    private final int original;
    private final int fallback;
    private final Slider slider;

    public IntEntry(Component label, Component tooltip, int min, int max, int fallback,
                    IntFunction<Component> format, IntSupplier getter, Consumer<Integer> setter) {
        // A step of 1 means no snapping.
        this(label, tooltip, min, max, 1, fallback, format, getter, setter);
    }

    public IntEntry(Component label, Component tooltip, int min, int max, int step, int fallback,
                    IntFunction<Component> format, IntSupplier getter, Consumer<Integer> setter) {
        super(label, tooltip);
        this.getter = getter;
        this.setter = setter;
        this.original = getter.getAsInt();
        this.fallback = fallback;
        // Step is raised to at least 1 so current() never divides by zero. The getter is already
        // assigned, which the Slider constructor needs.
        this.slider = new Slider(min, max, Math.max(1, step), format);
        bind(this.slider);
    }

    @Override
    public boolean isChanged() { return this.getter.getAsInt() != this.original; }

    @Override
    protected boolean isDefault() { return this.getter.getAsInt() == this.fallback; }

    @Override
    protected void resetToDefault() { this.setter.accept(this.fallback); }

    @Override
    protected void syncControl() { this.slider.show(this.getter.getAsInt()); }

    private final class Slider extends AbstractSliderButton {
        private final int min;
        private final int max;
        private final int step;
        private final IntFunction<Component> format;

        Slider(int min, int max, int step, IntFunction<Component> format) {
            super(0, 0, CONTROL_WIDTH, 20, Component.empty(), 0);
            this.min = min;
            this.max = max;
            this.step = step;
            this.format = format;
            show(IntEntry.this.getter.getAsInt());
        }

        private int current() {
            // Scales the position onto the range and rounds, e.g. min 0, max 100, value 0.47 gives
            // 47.
            int raw = this.min + (int) Math.round(this.value * (this.max - this.min));
            if (this.step == 1) {
                return raw;
            }
            // Snaps to multiples of step counted from zero, not from min: with step 10, raw 47
            // becomes round(4.7) * 10 = 50.
            int snapped = Math.round((float) raw / this.step) * this.step;
            // Rounding can land past max when the range is not a multiple of step: max 95, raw 95
            // gives 100, clamped back to 95.
            return Math.clamp(snapped, this.min, this.max);
        }

        void show(int v) {
            // Out-of-range values are pinned to an end before being turned into a fraction of the
            // range.
            this.value = (double) (Math.clamp(v, this.min, this.max) - this.min) / (this.max - this.min);
            updateMessage();
        }

        @Override
        protected void updateMessage() { setMessage(this.format.apply(current())); }

        @Override
        protected void applyValue() {
            int v = current();
            // Writes the snapped position back, so the handle jumps onto the stored value.
            this.value = (double) (v - this.min) / (this.max - this.min);
            IntEntry.this.setter.accept(v);
            // Repeats refresh's reset rule, taking the control's active flag as editability,
            // without calling syncControl, so the slider is not repositioned during the drag.
            IntEntry.this.reset.active = IntEntry.this.control.active && !IntEntry.this.isDefault();
        }
    }
}
