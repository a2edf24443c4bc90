/*
 * Replaces the messages of chosen commits on the first-parent history of HEAD and rebuilds each
 * commit from the oldest target up to HEAD. It walks back from HEAD until every patched id is
 * found, then recreates the commits oldest first through CommitTreeCommand, mapping each old
 * parent to its new id. Finally the checked-out branch, or HEAD when detached, is moved to the new
 * tip, and the old-to-new id map is returned.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class CommitMessageRewriter {

    @NotNull
    private final GitRepository repository;

    public CommitMessageRewriter(@NotNull GitRepository repository) {
        this.repository = repository;
    }

    @NotNull
    public Map<ObjectId,ObjectId> rewriteCommitMessages(@NotNull Map<ObjectId,String> patch, boolean signIfEnabled, @NotNull OutputMode outputMode)
        throws GitException {
        Repository2 repo = repository.openHandle().getRepository();

        List<CommitInfo4> commits = new ArrayList<>();

        Set<ObjectId> patchIds = new HashSet<>(patch.keySet());

        ReadResult head = repo.getHeadState(false);
        ObjectId headCommit = (ObjectId) head.second;

        // Stops once every target is seen or the root is passed, so nothing older than the oldest
        // target is collected: targets at HEAD and HEAD~2 gather three commits.
        for (ObjectId currentCommit = headCommit; currentCommit != null && patchIds.size() > 0;) {
            CommitInfo4 commitInfo = repo.readTree(currentCommit);
            commits.add(commitInfo);
            patchIds.remove(currentCommit);

            // A merge may only be the oldest collected commit, since walking past it would follow
            // only its first parent.
            if (patchIds.size() >= 1 && commitInfo.getParentCount() >= 2)
                throw new GitException("Can't rewrite merge commit " + currentCommit.name());

            List<ObjectId> parents = commitInfo.getParents();
            currentCommit = parents.size() >= 1 ? parents.getFirst() : null;
        }

        // A target not on the first-parent chain stays in patchIds; the smallest remaining id is
        // reported.
        if (patchIds.size() > 0) {
            throw new GitException("Can't find commit '" + patchIds.stream().sorted().findFirst().get());
        }

        // Reached only with an empty patch map, since a missing target throws above.
        if (commits.isEmpty())
            return Map.of();

        CommitTreeCommand commitTree = repository.createRevertOperations();
        Map<ObjectId, ObjectId> replacedCommits = new HashMap<>();

        // Oldest first, so each parent's new id is already in replacedCommits; parents outside the
        // rewritten range map to themselves.
        for (CommitInfo4 commitInfo : commits.reversed()) {
            ObjectId originalId = commitInfo.getId();

            List<ObjectId> patchedParents = commitInfo.getParents().stream()
                .map(parent -> replacedCommits.getOrDefault(parent, parent))
                .collect(Collectors.toList());

            // Commits not in the patch keep their message but still get new ids, because their
            // parents changed.
            String message = patch.getOrDefault(originalId, commitInfo.getMessage());

            CommitInfo4 patchedInfo = CommitInfo4.create(
                originalId,
                commitInfo.getTreeId(),
                commitInfo.getAuthor(),
                commitInfo.getAuthorTime(),
                commitInfo.getCommitter(),
                message,
                null,
                patchedParents,
                commitInfo.getCommitTime()
            );

            GpgSignature signature = commitInfo.getSignature();
            // A commit is re-signed only if it already had a signature and signing was requested.
            boolean sign = signIfEnabled && signature != null;
            ObjectId newCommitId = commitTree.commitTree(patchedInfo, sign, outputMode);

            replacedCommits.put(originalId, newCommitId);
        }

        // HEAD was the first commit collected, so it always has a replacement here.
        ObjectId newHeadCommit = Assertions.assertNotNull(replacedCommits.get(headCommit));
        // head.first holds the checked-out branch; when it is null, HEAD itself is updated.
        repository.createShowOperations().updateRef(head.first != null ? (Branch)head.first : Branch.HEAD, newHeadCommit, "commit-message-rewrite", outputMode);

        return replacedCommits;
    }

}
