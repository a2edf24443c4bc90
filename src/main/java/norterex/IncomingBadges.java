package norterex;

import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the branch row that an incoming pull request targets.
 */
final class IncomingBadges {
    private IncomingBadges() {
    }

    /**
     * The row of the remote branch the pull request targets, among the shown rows keyed by {@link BadgeRenderer#getKey()};
     * {@code null} when no remote of the repository points to the target's repository or its branch isn't shown.
     */
    @Nullable
    static BadgeRenderer create(@NotNull TargetRef target, @NotNull Map visible, @NotNull RemoteInfo remoteInfo) {
        final CloneUrls urls = target.getUrl();
        if (urls == null) {
            return null;
        }
        for (ApiPair<RefStorage, Location> pair : CloneUrls.matchRefs(urls, remoteInfo)) {
            if (Objects.equals(pair.first.getUrl(), pair.second)
                    && visible.get("ref\u0000" + Branch.of(pair.first, target.getBranch()).getFullName()) instanceof BadgeRenderer renderer) {
                return renderer;
            }
        }
        return null;
    }
}
