/*
 * Adds a version to each local pull request whose head ref is the given branch, at the commit that
 * branch now resolves to, unless its latest version is already there. Nothing happens without a
 * review licence, hosting extension or resolvable branch; Git and ref failures are logged, not
 * thrown.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Updates the local pull requests whose head is a ref: each gets a new version on the commit the ref points to now.
 */
final class ReviewRefRenamer {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.review");

    private ReviewRefRenamer() {
    }

    static void replace(@NotNull RepoRef repo, @NotNull RefName ref, @NotNull ActionEnvironment environment, @NotNull ReviewContext context) {
        if (!context.getLicenseInfo().isReviewLicensed()) {
            return;
        }
        try {
            final PooledRepository handle = environment.getRepository().openHandle();
            final Repository2 repository = handle.getRepository();
            final HostingExtension extension = HostingReviews.getExtension(repository);
            // A missing extension leaves head null, so the return below also keeps the loop off a
            // null extension.
            final ObjectId head = extension != null ? NoteRefs.forRepository(repository, true).getObjectId(Branch.of(ref.getName())) : null;
            if (head == null) {
                return;
            }
            for (ReviewAuthorRecord record : extension.readRecords()) {
                // Comparing by hex name skips requests already at head, so repeated calls add no
                // duplicate versions.
                if (ref.getName().equals(LocalPullRequest.getHeadRefName(record)) && !head.name().equals(latestCommit(record, extension))) {
                    extension.add(record.getId(), handle.getIdentity(), "Updated " + ref.getName(), head, null, null);
                }
            }
        } catch (GitException | RefException e) {
            LOG.error("Could not update the pull requests of " + ref.getName() + " in " + repo.getPath() + ": " + e.getMessage(), e);
        }
    }

    @NotNull
    private static String latestCommit(@NotNull ReviewAuthorRecord pullRequest, @NotNull HostingExtension extension) throws GitException {
        ReviewAuthorRecord latest = pullRequest;
        for (ReviewAuthorRecord record : extension.readRecords()) {
            // Only children without a path count, and only a strictly later author date wins; with
            // none, the pull request's own commit is returned.
            if (pullRequest.getId().equals(record.getParentId()) && record.getPath() == null
                    && record.getAuthor().getDate().after(latest.getAuthor().getDate())) {
                latest = record;
            }
        }
        return latest.getCommit();
    }
}
