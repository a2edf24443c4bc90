package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The node of one version of a pull request in the review view.
 */
public class ReviewVersionNode implements ReviewChild {
    @NotNull
    private final VersionKey versionKey;
    private final boolean closed;
    @NotNull
    private ThreadResolver resolver;

    public ReviewVersionNode(@NotNull VersionKey versionKey, boolean closed, @NotNull ThreadResolver resolver) {
        this.versionKey = versionKey;
        this.closed = closed;
        this.resolver = resolver;
    }

    /** Writes the title line of the version. */
    public static void write(@NotNull VersionKey versionKey, @NotNull LogEntry entry, @NotNull ColorLookup colors) {
        entry.appendBold("Version " + versionKey.getNumber());
    }

    @NotNull
    public VersionKey getVersionKey() {
        return versionKey;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setResolver(@NotNull ThreadResolver resolver) {
        this.resolver = resolver;
    }
}
