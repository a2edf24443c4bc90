package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns references in pull request texts (e.g. {@code #commit}) into links.
 */
public interface ThreadResolver {
    /** Links commit references to the commit in the log. */
    ThreadResolver DEFAULT = CommitLinkCreator.INSTANCE;

    /** The link for the reference, or {@code null} when it is not to be linked. */
    @Nullable
    String createLink(@NotNull String pageId);
}
