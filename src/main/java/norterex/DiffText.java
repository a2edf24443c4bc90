package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the ids of the entries that differ between trees, one per line.
 */
public final class DiffText {
    @NotNull
    private final StringBuilder text = new StringBuilder();

    private DiffText() {
    }

    @NotNull
    public static DiffText create() {
        return new DiffText();
    }

    public void append(@NotNull ObjectId id) {
        text.append(id.name()).append('\n');
    }

    @NotNull
    public String toText() {
        return text.toString();
    }
}
