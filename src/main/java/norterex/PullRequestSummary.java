package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pull request whose commits were fetched into the local ref {@code refs/pulls/<repository>/<number>}.
 * The ref points to the merge commit of the pull request, or to its head when there is none; the first
 * parent of the merge commit is the target it was merged into.
 */
public final class PullRequestSummary implements LinkedItem {
    private static final String PREFIX = "refs/pulls/";

    /** The name of the local ref below {@code refs/pulls/}: the repository and the number. */
    @NotNull
    public static String toRefName(@NotNull PullRequestId id) {
        // Repository "repo" and number 42 give "repo/42", so the full ref is "refs/pulls/repo/42".
        return id.getId() + "/" + id.getNumber();
    }

    @NotNull
    public static Branch fromAnchor(@NotNull RefreshAnchor anchor) {
        // The static builders below all go through here, so they share one ref layout.
        return Branch.of(PREFIX + toRefName(anchor.getCommitInfo()));
    }

    @NotNull
    public static Branch fetchRefFor(@NotNull RefreshAnchor anchor) {
        return fromAnchor(anchor);
    }

    @NotNull
    public static Branch toBranch(@NotNull GitHubPullRequest pullRequest) {
        return fromAnchor(pullRequest);
    }

    @NotNull
    public static Branch fromSnapshot(@NotNull MergeRequestSnapshot mergeRequest) {
        return fromAnchor(mergeRequest);
    }

    /** The number of the pull request of the ref, or {@code null} when it is none. */
    @Nullable
    public static Long parseNumber(@NotNull Branch branch) {
        final String name = branch.getFullName();
        // The number follows the last slash, so a repository part that contains slashes still
        // parses.
        final int slash = name.lastIndexOf('/');
        // "refs/pulls/42" has its last slash inside the prefix and gives null. "refs/pulls//42"
        // still gives 42, though parseTitle returns null for it.
        if (!name.startsWith(PREFIX) || slash < PREFIX.length()) {
            return null;
        }
        try {
            // A non-numeric or out-of-range last segment gives null; a signed value like "-3"
            // parses.
            return Long.parseLong(name.substring(slash + 1));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** The repository part of the ref, shown as title of the pull request, or {@code null}. */
    @Nullable
    public static String parseTitle(@NotNull Branch branch) {
        final String name = branch.getFullName();
        final int slash = name.lastIndexOf('/');
        // "refs/pulls/repo/42" gives "repo"; an empty repository part gives null.
        return name.startsWith(PREFIX) && slash > PREFIX.length() ? name.substring(PREFIX.length(), slash) : null;
    }

    public static boolean matches(@Nullable Object id, @Nullable Object other) {
        // A null id never matches, not even another null.
        return id != null && Objects.equals(id, other);
    }

    @NotNull
    private final String title;
    private final long number;
    @NotNull
    private final ObjectId id;
    @NotNull
    private final Branch branch;
    @NotNull
    private final CommitInfo4 commit;
    @NotNull
    private final ObjectId headId;
    @Nullable
    private Location location;

    public PullRequestSummary(@NotNull String title, long number, @NotNull ObjectId id, @NotNull Branch branch,
                              @NotNull CommitInfo4 commit, @Nullable ObjectId firstParent, @NotNull ObjectId headId) {
        this.title = title;
        this.number = number;
        this.id = id;
        this.branch = branch;
        this.commit = commit;
        this.headId = headId;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    public long getNumber() {
        return number;
    }

    /** The commit the ref points to. */
    @NotNull
    public ObjectId getId() {
        return id;
    }

    @NotNull
    public ObjectId getObjectId() {
        return id;
    }

    /** Links the summary to the web page of its pull request. */
    @Override
    public void setLocation(@Nullable Location location) {
        // The only field that can change after construction.
        this.location = location;
    }

    @NotNull
    public ObjectId getCommit() {
        // getId, getObjectId, getCommit, getKey, getCommitId and getRef all return the same
        // commit.
        return id;
    }

    @NotNull
    public ObjectId getKey() {
        return id;
    }

    @NotNull
    public ObjectId getCommitId() {
        return id;
    }

    @NotNull
    public Branch getBranch() {
        return branch;
    }

    /** The branch of the pull request's source. */
    @NotNull
    public Branch getSourceBranch() {
        return branch;
    }

    /** The local ref the pull request was fetched into. */
    @NotNull
    public Branch getName() {
        return branch;
    }

    @NotNull
    public CommitInfo4 getTag() {
        // getTag and getParentInfo return the same commit info.
        return commit;
    }

    @NotNull
    public CommitInfo4 getParentInfo() {
        return commit;
    }

    @NotNull
    public ObjectId getHeadId() {
        // The same value as getDescription and getLatestCommit.
        return headId;
    }

    @NotNull
    public ObjectId getRef() {
        return id;
    }

    /** The latest commit of the source branch. */
    @NotNull
    public ObjectId getDescription() {
        return headId;
    }

    /** The latest commit of the source branch. */
    @NotNull
    public ObjectId getLatestCommit() {
        return headId;
    }

    @Override
    public String toString() {
        // Number 42 with title "repo" prints "#42 repo".
        return "#" + number + " " + title;
    }
}
