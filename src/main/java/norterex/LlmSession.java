/*
 * Per-request channel: open returns a handle for a repository reference, write and close take that
 * same handle, and write accepts null content.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LlmSession {

    @NotNull SessionHandle open(final @NotNull RepoRef from) throws RequestCancelledException;

    void write(final @NotNull SessionHandle to, final @Nullable String content);

    void close(final @NotNull SessionHandle to);
}
