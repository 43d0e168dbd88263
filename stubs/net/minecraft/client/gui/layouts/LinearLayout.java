// Stand-in for Minecraft's LinearLayout: children in a row or a column with spacing between them.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.gui.components.AbstractWidget;

public class LinearLayout implements Layout {
    private final boolean vertical;
    private final List<Child> children = new ArrayList<>();
    private int spacing;
    private int x;
    private int y;

    private LinearLayout(boolean vertical) {
        this.vertical = vertical;
    }

    public static LinearLayout vertical() {
        return new LinearLayout(true);
    }

    public static LinearLayout horizontal() {
        return new LinearLayout(false);
    }

    public LinearLayout spacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public <T extends LayoutElement> T addChild(T child) {
        return addChild(child, s -> {});
    }

    public <T extends LayoutElement> T addChild(T child, Consumer<LayoutSettings> settings) {
        Child c = new Child(child);
        settings.accept(c);
        children.add(c);
        return child;
    }

    @Override
    public void arrangeElements() {
        int width = getWidth();
        int height = getHeight();
        int cursor = vertical ? y : x;
        for (Child c : children) {
            LayoutElement e = c.element;
            if (vertical) {
                e.setX(c.centerH ? x + (width - e.getWidth()) / 2 : x);
                e.setY(cursor);
                cursor += e.getHeight() + spacing;
            } else {
                e.setX(cursor);
                // Every child of a row is centred vertically here, whereas Minecraft's
                // LinearLayout puts children at the top unless their settings align them
                // otherwise.
                e.setY(y + (height - e.getHeight()) / 2);
                cursor += e.getWidth() + spacing;
            }
        }
    }

    @Override
    public int getWidth() {
        return vertical ? max(true) : sum(true);
    }

    @Override
    public int getHeight() {
        return vertical ? sum(false) : max(false);
    }

    private int max(boolean widths) {
        int m = 0;
        for (Child c : children) m = Math.max(m, widths ? c.element.getWidth() : c.element.getHeight());
        return m;
    }

    private int sum(boolean widths) {
        int s = spacing * Math.max(0, children.size() - 1);
        for (Child c : children) s += widths ? c.element.getWidth() : c.element.getHeight();
        return s;
    }

    @Override
    public void setX(int x) {
        this.x = x;
        arrangeElements();
    }

    @Override
    public void setY(int y) {
        this.y = y;
        arrangeElements();
    }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        for (Child c : children) c.element.visitWidgets(visitor);
    }

    private static final class Child implements LayoutSettings {
        final LayoutElement element;
        boolean centerH;

        Child(LayoutElement element) {
            this.element = element;
        }

        @Override
        public LayoutSettings alignHorizontallyCenter() {
            centerH = true;
            return this;
        }
    }
}
