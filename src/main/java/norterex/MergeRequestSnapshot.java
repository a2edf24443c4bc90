/*
 * Immutable view of one merge request at a point in time, exposed through the generic
 * RefreshAnchor accessors. Several accessors map to fields under other names: getRef and
 * getProjectKey return the target ref, getRepositoryInfo and getSourceRef return the source ref,
 * getCommitInfo and getRequestId return the PullRequestId, getTag and getAuthor return the author,
 * and getDescription returns the URL. getFlags and sameAs look only at the ids, the draft flag and
 * the status, so two snapshots that differ only in title, URL or refs count as the same.
 */
package norterex;

import java.util.Date;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergeRequestSnapshot extends RefreshAnchor {
    private final PullRequestId project;
    private final long mergeRequestId;
    private final long iid;
    private final TargetRef state;
    private final SourceRef action;
    private final Date createdAt;
    private final AuthorIdentity author;
    private final String title;
    private final String url;
    private final boolean draft;
    private final Set blockingReasons;
    private final MergeBlockReason status;

    public MergeRequestSnapshot(PullRequestId project, long mergeRequestId, long iid, @NotNull TargetRef state, @NotNull SourceRef action, @NotNull Date createdAt, @NotNull AuthorIdentity author, @NotNull String title, @NotNull String url, boolean draft, @Nullable String description, @NotNull Set blockingReasons, @NotNull MergeBlockReason status) {
        // The description goes to RefreshAnchor rather than a field here, and getDescription below
        // does not return it.
        super(description);
        this.project = project;
        this.mergeRequestId = mergeRequestId;
        this.iid = iid;
        this.state = state;
        this.action = action;
        this.createdAt = createdAt;
        this.author = author;
        this.title = title;
        this.url = url;
        this.draft = draft;
        this.blockingReasons = blockingReasons;
        this.status = status;
    }

    @Override
    public String toString() {
        // For example, iid 5 with id 1234 prints "5 [1234]: <source> --> <target>".
        return iid + " [" + mergeRequestId + "]: " + action + " --> " + state;
    }

    @Override
    @NotNull
    public TargetRef getRef() {
        return state;
    }

    @Override
    @NotNull
    public SourceRef getRepositoryInfo() {
        return action;
    }

    @NotNull
    public SourceRef getSourceRef() {
        return action;
    }

    @Override
    @NotNull
    public PullRequestId getCommitInfo() {
        return project;
    }

    @Override
    @NotNull
    public String getName() {
        return title;
    }

    @Override
    @NotNull
    public AuthorIdentity getTag() {
        return author;
    }

    @Override
    @NotNull
    public Date getDate() {
        return createdAt;
    }

    @Override
    @NotNull
    public String getDescription() {
        // Returns the merge request URL and not the description passed to the constructor.
        return url;
    }

    @Override
    protected int getFlags() {
        // Combines the truncated ids, the status hash and the draft bit; it is kept in step with
        // sameAs, which compares the same four values.
        return (int) mergeRequestId ^ (int) iid ^ status.hashCode() ^ (draft ? 1 : 0);
    }

    @Override
    protected boolean sameAs(RefreshAnchor other) {
        // The cast assumes other is a MergeRequestSnapshot, and title, author, refs, URL and
        // blocking reasons are not compared.
        var t = (MergeRequestSnapshot) other;
        return mergeRequestId == t.mergeRequestId
                && iid == t.iid
                && draft == t.draft
                && status == t.status
                ;
    }

    @Override
    @NotNull
    public Set getAliases() {
        // Returns the same set of blocking reasons that getReviewers returns.
        return blockingReasons;
    }

    @Override
    @NotNull
    public Set getLabels() {
        // Snapshots carry no labels; Set.of() is an empty, unmodifiable set.
        return Set.of();
    }

    @NotNull
    public MergeBlockReason getStatus() {
        return status;
    }

    @NotNull
    public Set getReviewers() {
        return blockingReasons;
    }

    @NotNull
    public AuthorIdentity getAuthor() {
        return author;
    }

    public long getIid() {
        return iid;
    }

    @NotNull
    public PullRequestId getRequestId() {
        return project;
    }

    /** The target of the merge request, in the project it belongs to. */
    @NotNull
    public TargetRef getProjectKey() {
        return state;
    }
}
