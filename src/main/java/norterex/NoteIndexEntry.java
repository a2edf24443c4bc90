package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A note of a notes ref: the notes context, the ref of the annotated object when it is no commit, and the note blob.
 */
final class NoteIndexEntry {
    @NotNull
    final ContextRef context;
    @Nullable
    final Branch target;
    @NotNull
    final ObjectId blobId;

    NoteIndexEntry(@NotNull ContextRef context, @Nullable Branch target, @NotNull ObjectId blobId) {
        this.context = context;
        this.target = target;
        this.blobId = blobId;
    }

    @Override
    public boolean equals(Object obj) {
        // All three fields take part; the target is compared with Objects.equals because it may be
        // null.
        return obj instanceof NoteIndexEntry other && context.equals(other.context) && Objects.equals(target, other.target) && blobId.equals(other.blobId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(context, target, blobId);
    }

    @Override
    public String toString() {
        // Leaves the target out, so two unequal entries can print alike.
        return context + ":" + blobId;
    }
}
