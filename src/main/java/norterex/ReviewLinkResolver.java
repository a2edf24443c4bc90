package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Links the commit references ({@code #<id>}) in review texts to the commit in the log, if the id is a valid one of the repository.
 */
final class ReviewLinkResolver implements ThreadResolver {
    @NotNull
    private final ObjectIdFactory ids;

    ReviewLinkResolver(@NotNull ObjectIdFactory ids) {
        this.ids = ids;
    }

    @Override
    @Nullable
    public String createLink(@NotNull String pageId) {
        return pageId.startsWith("#") && ids.fromStringOrNull(pageId.substring(1)) != null
               ? ThreadResolver.DEFAULT.createLink(pageId) : null;
    }
}
