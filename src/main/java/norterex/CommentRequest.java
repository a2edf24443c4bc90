package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and adds the review comments that are kept with a repository.
 */
final class CommentRequest {
    @NotNull
    private final GitRepository repository;

    CommentRequest(@NotNull GitRepository repository) {
        this.repository = repository;
    }

    /** The comment store of the repository, or {@code null} when it can't keep one. */
    @Nullable
    static HostingExtension buildRequest(@NotNull Repository2 repository) {
        return HostingReviews.getExtension(repository);
    }

    /** The comments on any of the given commits (all when empty) that match the other filters; see {@link HostingReviews#queryRecords}. */
    @NotNull
    static Collection<ReviewAuthorRecord> buildQuery(@NotNull Set<ObjectId> commits, @Nullable FilePath path, @Nullable String authorEmail,
                                                     @NotNull Set ids, @Nullable Date since, @NotNull Repository2 repository) throws GitException {
        // The commit filter is not passed on. Records are matched here by comparing their commit
        // string with each id's full name.
        final Collection<ReviewAuthorRecord> records = HostingReviews.queryRecords(null, path, authorEmail, ids, since, repository);
        // An empty commit set means no commit filter, not "no results".
        if (commits.isEmpty()) {
            return records;
        }
        final List<ReviewAuthorRecord> result = new ArrayList<>();
        for (ReviewAuthorRecord record : records) {
            // Each record is checked against every commit, which costs records times commits.
            if (commits.stream().anyMatch(commit -> commit.name().equals(record.getCommit()))) {
                result.add(record);
            }
        }
        return result;
    }

    /** Stores a new comment on the commit and file of the draft, which must be made for the repository {@code owner/name}. */
    @NotNull
    ReviewAuthorRecord send(@NotNull String owner, @NotNull String name, @NotNull String text, @NotNull CommentDraftBuilder.Draft draft) throws GitException {
        // Owner and name must both equal the site the draft was built for.
        if (!draft.site().getOwner().equals(owner) || !draft.site().getRepositoryName().equals(name)) {
            throw new GitException("The comment was prepared for " + draft.site().getFullName() + ", not for " + owner + "/" + name + ".");
        }
        // Looked up on every send, so the store is not held between calls.
        final HostingExtension extension = buildRequest(repository.openHandle().getRepository());
        if (extension == null) {
            throw new GitException("Review comments can't be stored in this repository.");
        }
        final CommentContext context = draft.context();
        // Only author, text, commit and file are passed.
        return extension.add(null, draft.author(), text, context.getCommitId(), context.getFile(), null);
    }
}
