package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A source of code review markers: it tells whether a repository has reviews and who is told of their changes.
 */
public interface ReviewMarkerSource {
    /**
     * Tells whether the repository has any review; the repository must not be null.
     */
    boolean hasReview(@NotNull RepoRef repo);

    void addChangeListener(SourceChangeListener listener);

    void addRepositoryListener(SourceChangeListener listener);
}
