package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A patch selected in the view.
 */
public interface PatchInfo {
    /** The text of the patch, null while it is not available. */
    @Nullable
    String getContent();
}
