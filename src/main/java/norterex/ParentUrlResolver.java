/*
 * Resolves a repository location's parent URL, possibly interacting through the UI context, and
 * may fail with I/O or Git errors.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface ParentUrlResolver {
    @NotNull
    ParentUrl getParentUrl(@NotNull Location url, @NotNull UiContext context) throws IOException, GitException;
}
