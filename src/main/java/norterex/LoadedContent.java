package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One side of a comparison as loaded: its text and line endings, or skipped, for example because it is binary or too large.
 */
public final class LoadedContent {
    @NotNull
    private final String text;
    @NotNull
    private final LineEnding lineSeparator;
    private final boolean skipped;

    public LoadedContent(@NotNull String text, @NotNull LineEnding lineSeparator, boolean skipped) {
        this.text = text;
        this.lineSeparator = lineSeparator;
        this.skipped = skipped;
    }

    @NotNull
    public String getText() {
        return text;
    }

    @NotNull
    public LineEnding getLineSeparator() {
        return lineSeparator;
    }

    public boolean isSkipped() {
        return skipped;
    }
}
