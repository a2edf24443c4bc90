package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A run of blamed lines that come from the same commit and file, if that source is known.
 */
public final class CommitBlock {
    @Nullable
    private final Source2 source;

    public CommitBlock(@Nullable Source2 source) {
        this.source = source;
    }

    @Nullable
    public Source2 getSource() {
        return source;
    }
}
