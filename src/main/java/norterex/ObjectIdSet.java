/*
 * Holds a fixed, read-only copy of a collection of ids for membership tests.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A set of commit ids.
 */
public final class ObjectIdSet {
    @NotNull
    private final Set<ObjectId> ids;

    public ObjectIdSet(@NotNull Collection<ObjectId> ids) {
        // Copying into a LinkedHashSet drops duplicates and keeps first-seen order; later changes
        // to the source collection don't show here.
        this.ids = Collections.unmodifiableSet(new LinkedHashSet<>(ids));
    }

    public boolean contains(@NotNull ObjectId id) {
        return ids.contains(id);
    }

    @NotNull
    public Set<ObjectId> getIds() {
        return ids;
    }
}
