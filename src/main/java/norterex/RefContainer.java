/*
 * Named entity with children, an optional object reference and the merge sides of its commit.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefContainer extends Entity, Linkable {
    @Nullable
    String getName();

    @NotNull
    List getChildren();

    @Nullable
    ObjectId getReference();

    /** The subtrees the container's commit merges in, empty for none. */
    @NotNull
    MergeSides getMergeSides();

    /**
     * Gathers the non-null object ids of the given containers into a set, so duplicates collapse
     * and list order is lost; an empty list gives an empty set.
     */
    static Set collectReferences(List shadowRefs) {
        Set result = new HashSet();
        for (RefContainer ref : (List<RefContainer>) shadowRefs) {
            ObjectId reference = ref.getObjectId();
            if (reference != null) {
                result.add(reference);
            }
        }
        return result;
    }
}
