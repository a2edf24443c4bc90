package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The walk from HEAD through the commit net: the HEAD commit, the commits on its path
 * and those only on the other path.
 */
public final class WalkResult {
    public static final WalkResult EMPTY = new WalkResult(null, List.of(), List.of());

    @Nullable
    private final ObjectId headId;
    @NotNull
    private final List headPath;
    @NotNull
    private final List exclusivePath;

    public WalkResult(@Nullable ObjectId headId, @NotNull List headPath, @NotNull List exclusivePath) {
        this.headId = headId;
        this.headPath = List.copyOf(headPath);
        this.exclusivePath = List.copyOf(exclusivePath);
    }

    @Nullable
    public ObjectId getHeadId() {
        return headId;
    }

    @NotNull
    public List getHeadPath() {
        return headPath;
    }

}
