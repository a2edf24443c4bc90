/*
 * Groups five hosting change sources so they can be asked together whether any provider is
 * configured, and passes every review request on to the review contributor without change. The
 * source list is fixed at construction and never edited later. hasProviders is the only method
 * that reads it. All the ReviewProvider methods just delegate to the contributor.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The sources of changes under review that the working tree window shows; the reviews themselves come from the review
 * contributor.
 */
public final class ChangeSources implements ReviewProvider {
    @NotNull
    private final List<HostingChangeSource> sources;
    @NotNull
    private final ReviewContributor reviews;

    public ChangeSources(@NotNull CommitChangeSource commits, @NotNull FileChangeSource files, @NotNull GitChangeSource refs,
                         @NotNull BranchChangeSource branches, @NotNull RemoteChangeSource remotes, @NotNull ReviewContributor reviews) {
        // List.of gives an unmodifiable list in this order; it only needs to serve as the set of
        // sources to search.
        this.sources = List.of(commits, files, refs, branches, remotes);
        this.reviews = reviews;
    }

    /** Whether a hosting provider is configured for any of the sources. */
    public boolean hasProviders() {
        // True as soon as one source has a non-empty provider collection; false when every source
        // has none.
        return sources.stream().anyMatch(source -> !source.getProviders().isEmpty());
    }

    @Nullable
    @Override
    public ReviewProvider forRepository(@NotNull RepoRef repoRef) {
        // Returns whatever the contributor gives for the repository, not this object, so callers
        // then talk to the contributor directly.
        return reviews.forRepository(repoRef);
    }

    @Override
    public boolean canHandle(@NotNull RepoRef repo, @NotNull RemoteInfo remoteInfo, @NotNull ObjectIdFactory objectIdFactory) {
        return reviews.canHandle(repo, remoteInfo, objectIdFactory);
    }

    @Override
    public boolean prepare(@NotNull RemoteInfo remoteInfo, @NotNull PooledRepository info) throws GitException {
        return reviews.prepare(remoteInfo, info);
    }

    @NotNull
    @Override
    public List collectReviews(@NotNull RepoRef repo, @NotNull Set ids, @NotNull NoteRefs noteRefs, @NotNull Set selected) {
        return reviews.collectReviews(repo, ids, noteRefs, selected);
    }

    @Override
    public void registerReviews(@NotNull RepoRef repo, @NotNull List items, @NotNull ReviewCollector collector) {
        reviews.registerReviews(repo, items, collector);
    }

    @Nullable
    @Override
    public ReviewSession buildSession(@NotNull RepoRef repo, @NotNull ReviewRequest request, @NotNull Set ids, @NotNull Set selected) {
        return reviews.buildSession(repo, request, ids, selected);
    }
}
