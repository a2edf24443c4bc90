package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the review records that are resolved.
 */
public final class CommentMatcher {
    private CommentMatcher() {
    }

    /** The id of the record if it is resolved, otherwise {@code null}. */
    @Nullable
    public static CommentLocation match(@NotNull ReviewAuthorRecord record) {
        return record.isResolved() ? record.getId() : null;
    }
}
