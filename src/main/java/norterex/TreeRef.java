/*
 * Immutable value that names a tree either by a commit id or by a branch, while INDEX, holding
 * neither, stands for the index. DEFAULT wraps Branch.DEFAULT, and ofCommit builds id-based refs.
 * Both toString and name test identity with INDEX first, then prefer the id over the branch.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Identifies a tree by commit id, by commit ref, or the index.
 */
public class TreeRef {
    public static final TreeRef DEFAULT = new TreeRef(null, Branch.DEFAULT);
    /**
     * Recognised by identity in toString and name, so only this instance prints as INDEX.
     */
    public static final TreeRef INDEX = new TreeRef(null, null);

    private final ObjectId commitId;
    private final Branch commitRef;

    public static TreeRef ofCommit(@NotNull ObjectId commitId) {
        return new TreeRef(commitId, null);
    }

    private TreeRef(@Nullable ObjectId commitId, @Nullable Branch commitRef) {
        this.commitId = commitId;
        this.commitRef = commitRef;
    }

    public String toString() {
        if (this == INDEX) {
            return "INDEX";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("CgTreeRef[");
        if (commitId != null) {
            sb.append("commitId=");
            sb.append(commitId.name());
        } else if (commitRef != null) {
            sb.append("commitRef=");
            sb.append(commitRef.getName());
        }
        sb.append(']');
        return sb.toString();
    }

    public int hashCode() {
        // XOR of the field hashes, with 0 for a null field, so INDEX hashes to 0; this agrees with
        // equals, which compares both fields.
        return (commitId != null ? commitId.hashCode() : 0) ^ (commitRef != null ? commitRef.hashCode() : 0);
    }

    public boolean equals(Object obj) {
        // Exact class comparison, so an object of any other class, even a subclass, is unequal.
        if (obj != null && obj.getClass() == TreeRef.class) {
            TreeRef other = (TreeRef) obj;
            return Objects.equals(commitId, other.commitId) && Objects.equals(commitRef, other.commitRef);
        } else {
            return false;
        }
    }

    public Branch getCommitRef() {
        return commitRef;
    }

    public ObjectId getCommitId() {
        return commitId;
    }

    /**
     * Falls back to "unknown" only when both fields are null and this is not INDEX.
     */
    public String name() {
        if (this == INDEX) {
            return "INDEX";
        }

        if (commitId != null) {
            return commitId.name();
        } else if (commitRef != null) {
            return commitRef.getName();
        } else {
            return "unknown";
        }
    }
}
