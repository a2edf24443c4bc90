package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The label information of the commits of the branch view.
 */
public interface LabelIndex {
    @Nullable
    Object forId(@NotNull ObjectId id);
}
