package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What is kept of one open repository between reads; learns when its refs change.
 */
final class RepoRefCache {
    private int refsVersion;

    void onRefsChanged(@NotNull Repository2 repository, boolean changed) {
        if (changed) {
            synchronized (this) {
                refsVersion++;
            }
        }
    }

}
