package norterex;

import java.util.Collection;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

/**
 * The owners of a segment of a {@link RunList}: a changeable copy, so that an owner can be added.
 */
final class OwnerSet extends HashSet<IndexKey> {
    OwnerSet(@NotNull Collection<? extends IndexKey> owners) {
        super(owners);
    }
}
