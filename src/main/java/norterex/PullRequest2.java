package norterex;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A GitHub pull request as read from its GraphQL API.
 */
public final class PullRequest2 extends RefreshAnchor {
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
    private final int flags;
    @NotNull
    private final Set<AuthorIdentity> assignees;
    @NotNull
    private final Set<AuthorIdentity> reviewers;
    @NotNull
    private final Set<?> reviewStates;
    @NotNull
    private final PullRequestState3 state;

    public PullRequest2(@NotNull PullRequestId id, @NotNull String nodeId, @NotNull TargetRef target, @NotNull SourceRef source,
                        @NotNull Date date, @Nullable AuthorIdentity author, @NotNull String title, @Nullable String description,
                        boolean draft, boolean open, boolean mergeable, @Nullable String url,
                        @NotNull Set<AuthorIdentity> assignees, @NotNull Set<AuthorIdentity> reviewers,
                        @NotNull Set<?> reviewStates, @NotNull PullRequestState3 state) {
        super(url);
        this.id = id;
        this.nodeId = nodeId;
        this.target = target;
        this.source = source;
        this.date = date;
        this.author = author;
        this.title = title;
        this.description = description;
        this.flags = (draft ? DRAFT : 0) | (open ? OPEN : 0) | (mergeable ? MERGEABLE : 0);
        this.assignees = assignees;
        this.reviewers = reviewers;
        this.reviewStates = reviewStates;
        this.state = state;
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

    @Override
    protected boolean sameAs(RefreshAnchor other) {
        final PullRequest2 that = (PullRequest2) other;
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

    @NotNull
    public RefreshAnchor getAnchor() {
        return this;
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
        return (flags & DRAFT) != 0;
    }

    @Override
    public boolean isActive() {
        return isOpen();
    }

    public boolean isOpen() {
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
        final Set<AuthorIdentity> participants = new HashSet<>(assignees);
        participants.addAll(reviewers);
        if (author != null) {
            participants.add(author);
        }
        return participants;
    }

    @NotNull
    public PullRequestState3 getState() {
        return state;
    }

    @Override
    public String toString() {
        return "#" + getNumber() + " " + title;
    }
}
