package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which commit each anchor of the log stands for, and which anchors belong together.
 */
public interface RefMap {
    /** The commit the anchor stands for, null when it stands for none. */
    @Nullable
    ObjectId resolve(@NotNull Anchor anchor);

    @NotNull
    Set<Anchor> relatedAnchors(@NotNull Anchor anchor);
}
