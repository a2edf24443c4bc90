package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds review records that reply to one of a set of records.
 */
public final class ReplyMatcher {
    private ReplyMatcher() {
    }

    /** The parent of the record if it is one of {@code parents}, otherwise {@code null}. */
    @Nullable
    public static CommentLocation match(@NotNull ReviewAuthorRecord record, @NotNull Set parents) {
        final CommentLocation parent = record.getParentId();
        return parent != null && parents.contains(parent) ? parent : null;
    }
}
