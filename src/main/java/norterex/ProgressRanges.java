package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Splits the progress of an operation into parts for its steps.
 */
public final class ProgressRanges {
    /** Whether the progress steps are logged. */
    public static boolean enabled = Boolean.getBoolean("norterex.progress.debug");

    private ProgressRanges() {
    }

    /** The progress of step {@code index} of {@code count} equal steps. */
    @NotNull
    public static Monitor subRange(@NotNull Progress progress, long index, long count) {
        return subRange(progress, index, index + 1, count);
    }

    /** The progress of the part from {@code from} to {@code to} of {@code total} units. */
    @NotNull
    public static Monitor subRange(@NotNull Progress progress, long from, long to, long total) {
        return new Monitor() {
            @Override
            public void setText(@Nullable String text) {
                progress.setText(text);
            }

            @Override
            public void setProgress(long done, long max) {
                if (max <= 0) {
                    progress.setProgress(from, total);
                    return;
                }
                final long scale = 1000L;
                final long part = Math.min(done, max) * scale * (to - from) / max;
                progress.setProgress(from * scale + part, total * scale);
            }
        };
    }

    @NotNull
    public static Progress subProgress(@NotNull Progress progress, long index, long count) {
        return subRange(progress, index, count);
    }

    @NotNull
    public static Progress sub(@NotNull Progress progress, long index, long count) {
        return subRange(progress, index, count);
    }
}
