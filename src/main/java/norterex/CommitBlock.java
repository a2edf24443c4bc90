package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A run of blamed lines that come from the same commit and file, if that source is known.
 */
public final class CommitBlock {
    /**
     * Null when the origin of the lines is not known.
     */
    @Nullable
    private final BlameOrigin source;

    public CommitBlock(@Nullable BlameOrigin source) {
        this.source = source;
    }

    @Nullable
    public BlameOrigin getSource() {
        return source;
    }
}
