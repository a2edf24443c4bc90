/*
 * Refreshes one or more repositories of a single provider as a background job. The constructor
 * sorts a private copy of the repo ids by host. execute walks that list, opens a fresh client
 * environment for each repo, and hands it to the subclass's refreshRemote. Repos reported through
 * the listener join a set that already holds every listed repo. A finally block passes that set to
 * the refresher, so it runs whether the loop finishes or throws.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractProviderRefresh implements Job {
    private final ServiceContext repository;
    private final List remotes;
    private final RemoteRefresher refresher;
    private final UiContext context;

    /**
     * Subclasses do the per-repo work here. gitRepo is closed by execute once this returns, and
     * each repo passed to the listener is added to the set handed to the refresher.
     */
    protected abstract void refreshRemote(@NotNull ServiceContext repository, @NotNull RepoId repo, @NotNull GitRepository gitRepo, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier, @NotNull RefreshListener listener, @NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext context) throws IOException, GitException;

    protected AbstractProviderRefresh(@NotNull ServiceContext repository, @NotNull RepoId repo, @NotNull RemoteRefresher refresher, @NotNull UiContext context) {
        this(repository, Collections.singleton(repo), refresher, context);
    }

    protected AbstractProviderRefresh(@NotNull ServiceContext repository, @NotNull Collection repos, @NotNull RemoteRefresher refresher, @NotNull UiContext context) {
        this.repository = repository;
        this.remotes = new ArrayList(repos);
        this.refresher = refresher;
        this.context = context;
        // Only the ArrayList copy is sorted, so the caller's collection keeps its order.
        this.remotes.sort((Comparator<RepoId>) (a, b) -> {
            return Comparators.compare((Comparable)a.getHost(), (Comparable)b.getHost());
        });
    }

    @Override
    @NotNull
    public final Set getTargets() {
        // The job targets only the provider's key, however many repos it refreshes.
        return Collections.singleton(this.repository.getProvider().getKey());
    }

    @Override
    @Nullable
    public final Result execute(@NotNull ClientEnvironmentFactory factory, @NotNull CommandOutputSink output, @NotNull ModelNotifier notifier, @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        Set refreshedRemotes = new HashSet(this.remotes);

        try {
            DirectoryIterator iterator = new DirectoryIterator(this.remotes, progress);

            while(iterator.hasNext()) {
                RepoId repo = (RepoId)iterator.next();

                // try-with-resources closes each client environment before the next repo starts,
                // including when refreshRemote throws.
                try (GitRepository gitRepo = factory.createClientEnvironment(this.repository.getProvider())) {
                    this.refreshRemote(this.repository, repo, gitRepo, output, notifier, (refreshedRepo) -> {
                        refreshedRemotes.add(refreshedRepo);
                    }, progress, cancelToken, this.context);
                } catch (AzureHttpException e) {
                    // Either wrapped exception ends the loop, so later repos are not refreshed
                    // remotely. They are still in the seeded set and reach the refresher in the
                    // finally block.
                    throw new HttpGitException(e);
                } catch (IOException e) {
                    throw new GitException(e);
                }
            }
        } finally {
            // Always refresh whatever was collected, even if a remote failed.
            this.refresher.refreshNow(refreshedRemotes);
        }

        return null;
    }
}
