package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A path changed in a commit as the subtree walk reports it: the path, its former path when it was renamed, and the
 * object and type it points to.
 */
public final class SubtreeChange {
    private final ContextRef path;
    @Nullable
    private final ContextRef previousPath;
    private final ObjectId objectId;
    private final ObjectType type;
    @Nullable
    private final RenameInfo renameInfo;

    public SubtreeChange(@NotNull ContextRef path, @Nullable ContextRef previousPath, ObjectId objectId, ObjectType type,
                         @Nullable RenameInfo renameInfo) {
        this.path = path;
        this.previousPath = previousPath;
        this.objectId = objectId;
        this.type = type;
        this.renameInfo = renameInfo;
    }

    @NotNull
    public ContextRef getPath() {
        return path;
    }

    public ObjectId getObjectId() {
        return objectId;
    }

    public ObjectType getType() {
        return type;
    }

    @Nullable
    public RenameInfo getRenameInfo() {
        return renameInfo;
    }
}
