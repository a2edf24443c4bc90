/*
 * Wraps each of four edge styles under a name, so that a paint style draws exactly as the edge
 * style it holds and prints as its name. The constructor is private, so the four shared constants
 * are the only instances. A boolean setting for hollow dots and a diameter threshold come along as
 * static members.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

/**
 * How the dot of a commit row is painted: filled, hollow, crossed or not at all.
 */
public final class PaintStyle extends EdgeStyle {
    /**
     * Each constant is named after the EdgeStyle constant it wraps, and toString returns that
     * name.
     */
    public static final PaintStyle filledStyle = new PaintStyle("filled", EdgeStyle.filledStyle);
    public static final PaintStyle hollowStyle = new PaintStyle("hollow", EdgeStyle.hollowStyle);
    public static final PaintStyle diagonalStyle = new PaintStyle("diagonal", EdgeStyle.diagonalStyle);
    public static final PaintStyle emptyStyle = new PaintStyle("empty", EdgeStyle.emptyStyle);

    public static final BooleanProp boldHoleProp = new BoldHoleProp();

    /** Dots of at least this diameter get a wider ring. */
    private static final int LARGE_DIAMETER = 14;

    @NotNull
    private final String name;
    @NotNull
    private final EdgeStyle dot;

    private PaintStyle(@NotNull String name, @NotNull EdgeStyle dot) {
        this.name = name;
        this.dot = dot;
    }

    /**
     * Passes every argument unchanged to the wrapped style, so this class adds no drawing of its
     * own.
     */
    @Override
    public void draw(GC gc, int x, int y, int size, Color arrowColor, Color textColor, FontVariant render, TransformHelper refsLabel) {
        dot.draw(gc, x, y, size, arrowColor, textColor, render, refsLabel);
    }

    /**
     * The bound is inclusive: a diameter of 14 counts as large, while 13 does not.
     */
    public static boolean isLargeSize(int diameter) {
        return diameter >= LARGE_DIAMETER;
    }

    @Override
    public String toString() {
        return name;
    }

    static final class BoldHoleProp extends @QPropDescB(key = "graph.boldHole", def = false, needsRestart = false, desc = "If set to `true`, hollow commit dots are painted with a bold ring instead of a halo.") BooleanProp {
    }
}
