/*
 * Holds an immutable snapshot of one file's working tree status: a change kind plus four flags
 * telling whether its content, mode, link or type differ from the index. The constructor sets
 * every field once, and the getters only read them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The working tree status of a file: its kind of change and what of it changed compared with the index.
 */
public final class WorkingTreeStatus {
    @NotNull
    private final FileState kind;
    private final boolean contentChanged;
    private final boolean modeChanged;
    private final boolean linkChanged;
    private final boolean typeChanged;
    @Nullable
    private final MergeHint mergeHint;

    public WorkingTreeStatus(@NotNull FileState kind, boolean contentChanged, boolean modeChanged, boolean linkChanged, boolean typeChanged,
                @Nullable MergeHint mergeHint) {
        this.kind = kind;
        this.contentChanged = contentChanged;
        this.modeChanged = modeChanged;
        this.linkChanged = linkChanged;
        this.typeChanged = typeChanged;
        this.mergeHint = mergeHint;
    }

    @NotNull
    public FileState getKind() {
        return kind;
    }

    /**
     * getKind, getType and getChangeType all return the same kind field, so callers may use any of
     * them and get identical results.
     */
    @NotNull
    public FileState getType() {
        return kind;
    }

    @NotNull
    public FileState getChangeType() {
        return kind;
    }

    public boolean isContentChanged() {
        return contentChanged;
    }

    public boolean isModeChanged() {
        return modeChanged;
    }

    public boolean isLinkChanged() {
        return linkChanged;
    }

    public boolean isTypeChanged() {
        return typeChanged;
    }

}
