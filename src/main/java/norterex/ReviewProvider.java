/*
 * Per-repository review source. prepare or canHandle decides whether the provider applies, and
 * forRepository returns the provider for a repository or null. The remaining methods supply review
 * nodes, register actions with a collector and may build a session, which can be null.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReviewProvider extends ProviderExtension, ProviderSource {
    @Nullable
    ReviewProvider forRepository(@NotNull RepoRef repoRef);

    boolean canHandle(@NotNull RepoRef repo, @NotNull RemoteInfo remoteInfo, @NotNull ObjectIdFactory objectIdFactory);

    /**
     * Only prepare declares GitException; the other methods must handle failures themselves.
     */
    boolean prepare(@NotNull RemoteInfo remoteInfo, @NotNull PooledRepository info) throws GitException;

    @NotNull List collectReviews(@NotNull RepoRef repo, @NotNull Set ids, @NotNull NoteRefs noteRefs, @NotNull Set selected);

    void registerReviews(@NotNull RepoRef repo, @NotNull List items, @NotNull ReviewCollector collector);

    @Nullable ReviewSession buildSession(@NotNull RepoRef repo, @NotNull ReviewRequest request, @NotNull Set ids, @NotNull Set selected);
}
