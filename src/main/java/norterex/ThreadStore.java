/*
 * Stores and looks up a ThreadState per repository; storeThread accepts null and findThread may
 * return null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ThreadStore {
    @Nullable
    ThreadState findThread(@NotNull RepoRef repo);

    void storeThread(@NotNull RepoRef repo, @Nullable ThreadState thread);
}
