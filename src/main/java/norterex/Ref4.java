package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The working tree status of a file: its kind of change and what of it changed compared with the index.
 */
public final class Ref4 {
    @NotNull
    private final ChangeType2 kind;
    private final boolean contentChanged;
    private final boolean modeChanged;
    private final boolean linkChanged;
    private final boolean typeChanged;
    @Nullable
    private final MergeHint mergeHint;

    public Ref4(@NotNull ChangeType2 kind, boolean contentChanged, boolean modeChanged, boolean linkChanged, boolean typeChanged,
                @Nullable MergeHint mergeHint) {
        this.kind = kind;
        this.contentChanged = contentChanged;
        this.modeChanged = modeChanged;
        this.linkChanged = linkChanged;
        this.typeChanged = typeChanged;
        this.mergeHint = mergeHint;
    }

    @NotNull
    public ChangeType2 getKind() {
        return kind;
    }

    @NotNull
    public ChangeType2 getType() {
        return kind;
    }

    @NotNull
    public ChangeType2 getChangeType() {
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
