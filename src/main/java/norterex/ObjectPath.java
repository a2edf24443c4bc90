package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A path in the tree of a commit, e.g. a file at a revision or the subtree of a commit a history is limited to.
 */
public final class ObjectPath {
    @NotNull
    private final ShaNamed commitId;
    @NotNull
    private final ContextRef path;

    public ObjectPath(@NotNull ShaNamed commitId, @NotNull ContextRef path) {
        this.commitId = commitId;
        this.path = path;
    }

    /** The commit as object id; a commit named otherwise is looked up by its SHA. */
    @NotNull
    public ObjectId getObjectId() {
        if (commitId instanceof ObjectId id) {
            return id;
        }
        final String name = commitId.name();
        // A name that SHA-256 accepts is parsed as SHA-256, and any other name as SHA-1.
        return (ObjectIdFactory.SHA256.isValid(name) ? ObjectIdFactory.SHA256 : ObjectIdFactory.SHA1).fromString(name);
    }

    @NotNull
    public ObjectId getId() {
        return getObjectId();
    }

    @NotNull
    public ObjectId getCommitId() {
        return getObjectId();
    }

    /** Whether the commit is the root itself or a root is to be resolved from it. */
    public enum Kind {
        COMMIT, LIMITED;

        public boolean isResolved() {
            return this == COMMIT;
        }
    }

    @NotNull
    public Kind getKind() {
        // A limited path means the root is still to be resolved from the commit.
        return path.isLimited() ? Kind.LIMITED : Kind.COMMIT;
    }

    @NotNull
    public ContextRef getPath() {
        return path;
    }

    @NotNull
    public ContextRef getContext() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Commits are compared by name, so an ObjectId and another ShaNamed with the same name are
        // equal; hashCode uses the name too.
        return this == o || o instanceof ObjectPath other && commitId.name().equals(other.commitId.name()) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(commitId.name(), path);
    }

    @Override
    public String toString() {
        return commitId.name() + ":" + path;
    }
}
