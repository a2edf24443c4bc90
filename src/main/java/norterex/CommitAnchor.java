package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CommitAnchor extends HostedCommit implements Anchor {

    public static CommitAnchor of(@NotNull ObjectId commit) {
        return new CommitAnchor(commit);
    }

    /**
     * All members here read this field rather than anything from the superclass.
     */
    private final ObjectId commit;

    public CommitAnchor(@NotNull ObjectId commit) {
        super(commit);
        this.commit = commit;
    }

    @Override
    public String getKey() {
        return this.commit.name();
    }

    @Override
    public String getUri() {
        return "commit://" + this.commit.name();
    }

    @Override
    public final String toString() {
        return getUri();
    }

    @Override
    public final int hashCode() {
        return this.commit.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        // Comparing exact classes instead of using instanceof keeps a subclass instance unequal to
        // a plain CommitAnchor with the same id.
        if (o != null && o.getClass() == getClass()) {
            CommitAnchor other = (CommitAnchor) o;
            return Objects.equals(this.commit, other.commit);
        }
        return false;
    }

    @NotNull
    public final ObjectId getCommit() {
        return this.commit;
    }

    @NotNull
    @Override
    public ObjectId getId() {
        return this.commit;
    }
}
