/*
 * An immutable pull request with two ways in. One constructor takes the fields read from the API.
 * The other wraps a `RefreshAnchor` listed for the local repository and adds direction, ref pair,
 * head ref, summary, ref data and review information. Draft, open and mergeable are packed into
 * one bit set. `nodeId` serves as id, key and the identity used by `sameAs`. Many accessors are
 * aliases that return the same source, target, title or node id.
 */
package norterex;

import java.util.Date;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A GitHub pull request as read from its GraphQL API.
 */
public final class GitHubPullRequest extends RefreshAnchor implements CachedEntry {
    /**
     * Each flag is a distinct power of two, so they combine with OR and are tested with AND.
     */
    private static final int DRAFT = 1;
    private static final int OPEN = 2;
    private static final int MERGEABLE = 4;

    @NotNull
    private final PullRequestId id;
    @NotNull
    private final String nodeId;
    @NotNull
    private final TargetRef target;
    @NotNull
    private final SourceRef source;
    @NotNull
    private final Date date;
    @Nullable
    private final AuthorIdentity author;
    @NotNull
    private final String title;
    @Nullable
    private final String description;
    /**
     * Bit set of `DRAFT`, `OPEN` and `MERGEABLE`.
     */
    private final int flags;
    @NotNull
    private final Set<AuthorIdentity> assignees;
    @NotNull
    private final Set<AuthorIdentity> reviewers;
    @NotNull
    private final Set<?> reviewStates;
    @NotNull
    private final PullRequestStatus state;
    // the pull request as listed for a repository: how it relates to it and what is known locally
    @Nullable
    private final PullRequestDirection direction;
    @Nullable
    private final RefreshAnchor data;
    @Nullable
    private final RefPair refPair;
    @Nullable
    private final RefPredicates headRef;
    @Nullable
    private final PullRequestSummary summary;
    @Nullable
    private final RefData refData;
    private final boolean reviewer;
    @Nullable
    private final ReviewState reviewState;

    public GitHubPullRequest(@NotNull PullRequestId id, @NotNull String nodeId, @NotNull TargetRef target, @NotNull SourceRef source,
                        @NotNull Date date, @Nullable AuthorIdentity author, @NotNull String title, @Nullable String description,
                        boolean draft, boolean open, boolean mergeable, @Nullable String url,
                        @NotNull Set<AuthorIdentity> assignees, @NotNull Set<AuthorIdentity> reviewers,
                        @NotNull Set<?> reviewStates, @NotNull PullRequestStatus state) {
        super(url);
        this.id = id;
        this.nodeId = nodeId;
        this.target = target;
        this.source = source;
        this.date = date;
        this.author = author;
        this.title = title;
        this.description = description;
        // Example: not draft, open, mergeable gives 0|2|4 = 6, so `isOpen` is true and `isDraft`
        // false.
        this.flags = (draft ? DRAFT : 0) | (open ? OPEN : 0) | (mergeable ? MERGEABLE : 0);
        this.assignees = assignees;
        this.reviewers = reviewers;
        this.reviewStates = reviewStates;
        this.state = state;
        // Read straight from the API, the pull request has no listing data; `getData` and
        // `getAnchor` then return this object.
        this.direction = null;
        this.data = null;
        this.refPair = null;
        this.headRef = null;
        this.summary = null;
        this.refData = null;
        this.reviewer = false;
        this.reviewState = null;
    }

    /** The pull request of the data as listed for the local repository. */
    public GitHubPullRequest(@NotNull PullRequestDirection direction, @NotNull RefreshAnchor data, @NotNull RefPair refPair,
                        @Nullable Object repository, @Nullable RefPredicates headRef, @Nullable PullRequestSummary summary,
                        @Nullable RefData refData, boolean reviewer, @Nullable ReviewState reviewState) {
        // The superclass keeps the data's anchor id, which `getUrl` returns.
        super(data.getAnchorId());
        // When the wrapped data is itself a GitHub pull request, its node id, flags, participant
        // sets, review states and state are copied. Otherwise they are derived from the generic
        // anchor.
        final GitHubPullRequest pr = data instanceof GitHubPullRequest other ? other : null;
        this.id = data.getCommitInfo();
        // Fallback node id: the number as text, so 42 gives "42".
        this.nodeId = pr != null ? pr.nodeId : String.valueOf(data.getNumber());
        this.target = data.getRef();
        this.source = data.getRepositoryInfo();
        this.date = data.getDate();
        this.author = data.getTag();
        this.title = data.getName();
        this.description = data.getDescription();
        // For other data, only the open bit can be set, taken from `isActive`; draft and mergeable
        // stay 0.
        this.flags = pr != null ? pr.flags : data.isActive() ? OPEN : 0;
        this.assignees = pr != null ? pr.assignees : Set.of();
        this.reviewers = pr != null ? pr.reviewers : Set.of();
        this.reviewStates = pr != null ? pr.reviewStates : Set.of();
        // Other data maps active to open and anything else to closed.
        this.state = pr != null ? pr.state : data.isActive() ? PullRequestStatus.open : PullRequestStatus.closed;
        this.direction = direction;
        this.data = data;
        this.refPair = refPair;
        this.headRef = headRef;
        this.summary = summary;
        this.refData = refData;
        this.reviewer = reviewer;
        this.reviewState = reviewState;
    }

    @Nullable
    public PullRequestDirection getDirection() {
        return direction;
    }

    /** The data of the hosting provider this pull request was listed from. */
    @NotNull
    public RefreshAnchor getData() {
        // Falls back to this object when it was not built from listed data.
        return data != null ? data : this;
    }

    @Nullable
    public RefPair getRefPair() {
        return refPair;
    }

    /** The local or remote branch of the head, if there is one. */
    @Nullable
    public RefPredicates getHeadRef() {
        return headRef;
    }

    /** The commit that merging the pull request would create, when it was computed. */
    @Nullable
    public PullRequestSummary getSummary() {
        return summary;
    }

    @Nullable
    public RefData getRefData() {
        return refData;
    }

    /** The head commit when it has been fetched into the local repository, else null. */
    @Nullable
    public CommitInfo4 getHeadCommit() {
        return refData != null ? refData.getCommit() : null;
    }

    /** What pull requests are sorted by: their date, then their number. */
    @NotNull
    public GitHubPullRequest getSortKey() {
        return this;
    }

    @NotNull
    public Date getUpdated() {
        return date;
    }

    @Nullable
    public ReviewState getReviewState() {
        return reviewState;
    }

    /** The kind of hosting provider the data comes from. */
    @NotNull
    public HostingType getHostingType() {
        final RefreshAnchor anchor = getData();
        // The order matters: a Bitbucket pull request or `Repository` maps to stasha, and any
        // other anchor, including this object, counts as GitHub.
        if (anchor instanceof MergeRequestSnapshot) {
            return HostingType.gitlab;
        }
        if (anchor instanceof AzurePullRequest) {
            return HostingType.azure;
        }
        if (anchor instanceof BitbucketPullRequest || anchor instanceof Repository) {
            return HostingType.stasha;
        }
        return HostingType.github;
    }

    @NotNull
    public SourceRef getHeadBranch() {
        return source;
    }

    @NotNull
    public TargetRef getTargetRef() {
        return target;
    }

    @NotNull
    public SourceRef getRepoInfo() {
        return source;
    }

    @NotNull
    public TargetRef getBaseInfo() {
        return target;
    }

    public long getTimestamp() {
        return date.getTime();
    }

    /** The repository the pull request is to be merged into. */
    @NotNull
    public Optional<RepoSettings> getProjectRef() {
        // Empty when the target carries no repository settings.
        return Optional.ofNullable(target.getSettings());
    }

    @NotNull
    public Optional<RepoSettings> getRepositoryRef() {
        return getProjectRef();
    }

    /** The message GitHub proposes for the merge commit. */
    @NotNull
    public String getDefaultCommitMessage() {
        final RepoSettings from = source.getSettings();
        final String branch = source.getBranch().getShortName();
        // Example: number 7 from owner "o", branch "feature/x", title "T" gives "Merge pull
        // request #7 from o/feature/x", a blank line, then "T". Without source settings the "o/"
        // part is left out.
        return "Merge pull request #" + getNumber() + " from " + (from != null ? from.getOwner() + "/" : "") + branch + "\n\n" + title;
    }

    @Override
    @NotNull
    public SourceRef getRepositoryInfo() {
        return source;
    }

    @Override
    @NotNull
    public TargetRef getRef() {
        return target;
    }

    @Override
    @NotNull
    public PullRequestId getCommitInfo() {
        return id;
    }

    @Override
    @NotNull
    public String getName() {
        return title;
    }

    @Override
    @Nullable
    public AuthorIdentity getTag() {
        return author;
    }

    @Override
    @NotNull
    public Date getDate() {
        return date;
    }

    @Override
    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    protected int getFlags() {
        return flags;
    }

    /** The review states of this pull request that concern the current user. */
    @NotNull
    @SuppressWarnings("unchecked")
    public Set<PullRequestFlag> getReviewFlags() {
        // The cast does not check elements; a non-flag element only fails when it is read as a
        // `PullRequestFlag`.
        return (Set<PullRequestFlag>) reviewStates;
    }

    @Override
    protected boolean sameAs(RefreshAnchor other) {
        // Throws `ClassCastException` for other anchor types. Only node id, state, assignees,
        // reviewers and review states are compared; title, date, description and flags are not.
        final GitHubPullRequest that = (GitHubPullRequest) other;
        return nodeId.equals(that.nodeId) && state == that.state && assignees.equals(that.assignees)
               && reviewers.equals(that.reviewers) && reviewStates.equals(that.reviewStates);
    }

    @Override
    @NotNull
    public Set getAliases() {
        return Set.of();
    }

    @Override
    @NotNull
    public Set getLabels() {
        return Set.of();
    }

    /** The id of the pull request in the GraphQL API. */
    @NotNull
    public String getId() {
        return nodeId;
    }

    @NotNull
    public String getNodeId() {
        return nodeId;
    }

    /** The key the pull request is stored under. */
    @NotNull
    public String getKey() {
        return nodeId;
    }

    /** What the provider acts on: the pull request as it was listed. */
    @NotNull
    public RefreshAnchor getAnchor() {
        return getData();
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getUrl() {
        return getAnchorId();
    }

    @Nullable
    public AuthorIdentity getAuthor() {
        return author;
    }

    @NotNull
    public SourceRef getSource() {
        return source;
    }

    @NotNull
    public SourceRef getHead() {
        return source;
    }

    @NotNull
    public TargetRef getTarget() {
        return target;
    }

    @NotNull
    public TargetRef getBase() {
        return target;
    }

    public boolean isDraft() {
        // True when the `DRAFT` bit (1) is set.
        return (flags & DRAFT) != 0;
    }

    @Override
    public boolean isActive() {
        return isOpen();
    }

    public boolean isOpen() {
        // True when the `OPEN` bit (2) is set.
        return (flags & OPEN) != 0;
    }

    @NotNull
    public Set<AuthorIdentity> getAssignees() {
        return assignees;
    }

    @NotNull
    public Set<AuthorIdentity> getReviewers() {
        return reviewers;
    }

    /** The author, the assignees and the requested reviewers. */
    @NotNull
    public Set<AuthorIdentity> getParticipants() {
        // A new set on each call: a person who is both assignee and reviewer appears once, and a
        // null author is left out.
        final Set<AuthorIdentity> participants = new HashSet<>(assignees);
        participants.addAll(reviewers);
        if (author != null) {
            participants.add(author);
        }
        return participants;
    }

    @NotNull
    public PullRequestStatus getState() {
        return state;
    }

    @Override
    public String toString() {
        // Example: number 7 titled "T" prints as "#7 T".
        return "#" + getNumber() + " " + title;
    }
}
