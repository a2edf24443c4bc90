package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A commit of the branch view as seen by a {@link NodeFilter}.
 */
public interface FilterNode {
    @NotNull
    ObjectId getId();

    @NotNull
    KindSet getKinds();

    /**
     * A raw list; this interface fixes no element type.
     */
    @NotNull
    List getChildren();
}
