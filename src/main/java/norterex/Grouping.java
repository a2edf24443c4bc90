package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Whether the commits of a graph are laid out in groups; {@link #none()} lays each out on its own.
 */
public final class Grouping {
    private static final Grouping NONE = new Grouping(false);

    private final boolean grouped;

    private Grouping(boolean grouped) {
        this.grouped = grouped;
    }

    @NotNull
    public static Grouping none() {
        return NONE;
    }

    @NotNull
    public static Grouping create() {
        return new Grouping(true);
    }

}
