package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How the Changes view shows the differences of a file.
 */
public enum ChangesLayout {
    INLINE("Changes Inline"),
    SIDE_BY_SIDE("Changes Side-by-Side");

    @NotNull
    private final String label;

    ChangesLayout(@NotNull String label) {
        this.label = label;
    }

    @NotNull
    public String getLabel() {
        return label;
    }
}
