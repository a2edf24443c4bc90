package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A source of code review markers: it prepares the reviews of a repository and hands them to the log.
 */
public interface ReviewMarkerSource {
    boolean prepare(@NotNull RemoteInfo remoteInfo, @NotNull Repository3 info) throws GitException;

    @NotNull List collectReviews(@NotNull RepoRef repo, @NotNull Set ids, @NotNull NoteRefs noteRefs, @NotNull Set selected);

    void registerReviews(@NotNull RepoRef repo, @NotNull List items, @NotNull ReviewCollector collector);

    @Nullable ReviewSession buildSession(@NotNull RepoRef repo, @NotNull ReviewRequest request, @NotNull Set ids, @NotNull Set selected);

    boolean hasReview(@NotNull RepoRef repo);

    void addListener(ChangeListener listener);

    void addUpdateListener(ChangeListener listener);
}
