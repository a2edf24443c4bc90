package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Receives the progress of a long-running operation.
 */
public interface Progress {
    /** Ignores the progress. */
    Progress NONE = new Progress() {
        @Override
        public void setText(@Nullable String text) {
        }

        @Override
        public void setProgress(long progress, long max) {
        }
    };
    Progress DEFAULT = NONE;

    void setText(@Nullable String text);

    /**
     * {@code progress} of {@code max} units are done.
     */
    void setProgress(long progress, long max);

    default void update(long progress, long max) {
        setProgress(progress, max);
    }
}
