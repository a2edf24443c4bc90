package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves the references in review texts: {@code @mentions} of the repository's people to mail links,
 * everything else as {@link ThreadResolver#DEFAULT} does.
 */
public final class ReviewCommentContext implements ResolverType {
    @NotNull
    private final CommentStore store;

    public ReviewCommentContext(@NotNull CommentStore store) {
        this.store = store;
    }

    @Override
    @Nullable
    public String createLink(@NotNull String pageId) {
        if (pageId.startsWith("@")) {
            final CommentAuthor author = store.find(pageId.substring(1));
            return author != null && author.getEmail() != null ? "norterex://mailto?" + author.getEmail() : null;
        }
        return ThreadResolver.DEFAULT.createLink(pageId);
    }
}
