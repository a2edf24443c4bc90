package norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

/**
 * How the dot of a commit row is painted: filled, hollow, crossed or not at all.
 */
public final class PaintStyle {
    public static final PaintStyle filledStyle = new PaintStyle("filled");
    public static final PaintStyle hollowStyle = new PaintStyle("hollow");
    public static final PaintStyle diagonalStyle = new PaintStyle("diagonal");
    public static final PaintStyle emptyStyle = new PaintStyle("empty");

    public static final BooleanProp boldHoleProp = new BoldHoleProp();

    /** Dots of at least this diameter get a wider ring. */
    private static final int LARGE_DIAMETER = 14;

    @NotNull
    private final String name;

    private PaintStyle(@NotNull String name) {
        this.name = name;
    }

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
