// Stand-in for Minecraft's MutableComponent: a component whose style can be changed.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private ChatFormatting style;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        // Replaces the whole style with this one format, unlike Minecraft, which merges the format
        // into the existing style.
        this.style = format;
        return this;
    }

    @Override
    public MutableComponent copy() {
        return new MutableComponent(literal, key, args).withStyle(style);
    }

    @Override
    public String getString() {
        return literal != null ? literal : Language.format(key, args);
    }

    @Override
    public int color() {
        return style == null ? -1 : style.getColor();
    }

    @Override
    public String toString() {
        return getString();
    }
}
