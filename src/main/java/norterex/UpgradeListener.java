/*
 * Callback for upgrades: whether they run automatically, whether a build has expired, and
 * performing one with progress.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public interface UpgradeListener {
    boolean isAutomatic();

    boolean isExpired(@NotNull String minBuild, @NotNull Date expiredAt);

    boolean upgrade(@NotNull String feed, @NotNull String version, int state, @NotNull ProgressReporter progress);
}
