/*
 * Abstract description of a pull request anchor, with source and target refs, identifying data,
 * metadata, aliases and labels supplied by subclasses. Equality and hashing are final here and are
 * built from all these getters plus the anchor id and the active flag. sameAs is the subclass hook
 * for anything else. isLocal treats an anchor whose source repository has no URL as local.
 */
package norterex;

import java.util.Date;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RefreshAnchor {
    @NotNull
    public abstract SourceRef getRepositoryInfo();

    @NotNull
    public abstract TargetRef getRef();

    @NotNull
    public abstract PullRequestId getCommitInfo();

    @NotNull
    public abstract String getName();

    @Nullable
    public abstract AuthorIdentity getTag();

    @NotNull
    public abstract Date getDate();

    @Nullable
    public abstract String getDescription();

    protected abstract int getFlags();

    /**
     * Called last by equals, only after the other object is known to be the same class and every
     * shared field matches, so it can compare subclass state.
     */
    protected abstract boolean sameAs(RefreshAnchor other);

    @NotNull
    public abstract Set getAliases();

    @NotNull
    public abstract Set getLabels();

    public static boolean isLocal(@NotNull RefreshAnchor anchor) {
        return anchor.getRepositoryInfo().getUrl() == null;
    }

    /**
     * May be null; null equals null and adds 0 to the hash.
     */
    private final String anchorId;

    protected RefreshAnchor(@Nullable String anchorId) {
        this.anchorId = anchorId;
    }

    @Override
    public final int hashCode() {
        SourceRef repositoryInfo = this.getRepositoryInfo();
        TargetRef ref = this.getRef();
        PullRequestId id = this.getCommitInfo();
        String name = this.getName();
        AuthorIdentity author = this.getTag();
        Date date = this.getDate();
        String description = this.getDescription();
        boolean active = this.isActive();
        int flags = this.getFlags();
        int h = repositoryInfo.hashCode() ^ ref.hashCode() ^ id.hashCode() ^ name.hashCode() ^ (author != null ? author.hashCode() : 0) ^ date.hashCode() ^ (description != null ? description.hashCode() : 0) ^ (this.anchorId != null ? this.anchorId.hashCode() : 0) ^ this.getAliases().hashCode() ^ this.getLabels().hashCode() ^ (active ? 1 : 0) ^ flags;
        return h;
    }

    @Override
    public final boolean equals(Object other) {
        // An exact class match is required, so a subclass instance never equals an instance of
        // another class even when every field is the same.
        if (other != null && other.getClass() == this.getClass()) {
            SourceRef repositoryInfo1 = this.getRepositoryInfo();
            TargetRef ref1 = this.getRef();
            PullRequestId id1 = this.getCommitInfo();
            String name1 = this.getName();
            AuthorIdentity author1 = this.getTag();
            Date date1 = this.getDate();
            String description1 = this.getDescription();
            Set aliases1 = this.getAliases();
            Set labels1 = this.getLabels();
            boolean active1 = this.isActive();
            RefreshAnchor rhs = (RefreshAnchor)other;
            SourceRef repositoryInfo2 = rhs.getRepositoryInfo();
            TargetRef ref2 = rhs.getRef();
            PullRequestId id2 = rhs.getCommitInfo();
            String name2 = rhs.getName();
            AuthorIdentity author2 = rhs.getTag();
            Date date2 = rhs.getDate();
            String description2 = rhs.getDescription();
            Set aliases2 = rhs.getAliases();
            Set labels2 = rhs.getLabels();
            boolean active2 = rhs.isActive();
            // Objects.equals handles the nullable fields, and the two active flags are compared as
            // plain booleans after boxing.
            return Objects.equals(repositoryInfo1, repositoryInfo2) && Objects.equals(ref1, ref2) && Objects.equals(id1, id2) && Objects.equals(name1, name2) && Objects.equals(author1, author2) && Objects.equals(date1, date2) && Objects.equals(description1, description2) && Objects.equals(this.anchorId, rhs.anchorId) && Objects.equals(aliases1, aliases2) && Objects.equals(labels1, labels2) && Objects.equals(active1, active2) && this.sameAs(rhs);
        } else {
            return false;
        }
    }

    /**
     * The pull request number, taken from getCommitInfo.
     */
    public final long getNumber() {
        return this.getCommitInfo().getNumber();
    }

    @Nullable
    public String getAnchorId() {
        return this.anchorId;
    }

    /**
     * Default for subclasses that do not override it; the value takes part in both equals and
     * hashCode.
     */
    public boolean isActive() {
        return true;
    }

    /** The web page of the anchor; anchors without a page of their own have none. */
    @Nullable
    public String getUrl() {
        return null;
    }
}
