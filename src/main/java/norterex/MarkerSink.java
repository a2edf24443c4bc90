package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the markers that review providers put on commits of the log.
 */
public interface MarkerSink {
    void addMarker(@NotNull Anchor anchor, @NotNull ObjectId commitId, @NotNull LogRefCategory category, @Nullable String tooltip);
}
