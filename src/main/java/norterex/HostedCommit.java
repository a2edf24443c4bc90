package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The commit that a hosting service names for a pull request side, a comment or a tag.
 */
public class HostedCommit implements SourceCommit {
    @NotNull
    private final ObjectId id;

    public HostedCommit(@NotNull ObjectId id) {
        this.id = id;
    }

    @NotNull
    public ObjectId getId() {
        return id;
    }

    @NotNull
    public ObjectId getCommitId() {
        return id;
    }

    @NotNull
    public ObjectId getSha() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof HostedCommit other && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return id.name();
    }
}
