/*
 * Lets any Progress be used where a Monitor is needed. of returns a Monitor unchanged, and wraps
 * any other progress in a Monitor that forwards text and progress updates to it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The progress of an operation that runs on a repository.
 */
public interface Monitor extends Progress {
    @NotNull
    static Monitor of(@NotNull Progress progress) {
        if (progress instanceof Monitor monitor) {
            return monitor;
        }
        return new Monitor() {
            @Override
            public void setText(@Nullable String text) {
                progress.setText(text);
            }

            @Override
            public void setProgress(long done, long max) {
                progress.setProgress(done, max);
            }
        };
    }
}
