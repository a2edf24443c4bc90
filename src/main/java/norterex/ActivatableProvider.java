/*
 * Tracks, per repository id, whether the subclass's accepts test admits the repository's provider
 * site, and reports itself as the review provider only for repositories marked active. Both
 * prepare and canHandle recompute activation through updateActivation, which resolves provider
 * selection from the shared config and then adds or removes the repository's entry. forRepository
 * reads that map under the same lock. The review-content methods are final and contribute nothing:
 * an empty review list, no registrations and no session.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ActivatableProvider implements ProviderPlugin, ReviewProvider {
    /**
     * Keyed by repo id, with ActiveMarker values whose only meaning is presence. Every access
     * synchronizes on the map itself.
     */
    private final Map activeRepos;
    private final AppServices config;

    protected ActivatableProvider(@NotNull AppServices config) {
        this.activeRepos = new HashMap();
        this.config = config;
    }

    public abstract boolean accepts(@NotNull RepoId repoId);

    @Override
    @NotNull
    public final List collectReviews(@NotNull RepoRef repo, @NotNull Set ids, @NotNull NoteRefs noteRefs, @NotNull Set selected) {
        return Collections.emptyList();
    }

    @Override
    public final void registerReviews(@NotNull RepoRef repo, @NotNull List items, @NotNull ReviewCollector collector) {
    }

    @Override
    @Nullable
    public final ReviewSession buildSession(@NotNull RepoRef repo, @NotNull ReviewRequest request, @NotNull Set ids, @NotNull Set selected) {
        return null;
    }

    @Override
    public final boolean prepare(@NotNull RemoteInfo remoteInfo, @NotNull PooledRepository repository) {
        // Wraps the pooled repository's path so it can be passed where a RepoRef is expected, so
        // the activation key comes from that wrapper's getId.
        ClientOptions options = new ClientOptions(repository.getPath());
        return this.updateActivation(options, remoteInfo, repository.getIdFactory());
    }

    @Override
    @Nullable
    public final ReviewProvider forRepository(@NotNull RepoRef repo) {
        synchronized(this.activeRepos) {
            return this.activeRepos.get(repo.getId()) != null ? this : null;
        }
    }

    @Override
    public boolean canHandle(@NotNull RepoRef repo, @NotNull RemoteInfo remoteInfo, @NotNull ObjectIdFactory objectIdFactory) {
        return this.updateActivation(repo, remoteInfo, objectIdFactory);
    }

    // Records whether the repository's provider site is accepted by this provider.
    private boolean updateActivation(@NotNull RepoRef repo, @NotNull RemoteInfo remoteInfo, @NotNull ObjectIdFactory objectIdFactory) {
        ServiceContext context = ServiceContext.create(repo, remoteInfo, objectIdFactory);
        ProviderSelection selection = CommitLinker.computeResolution(context, this.config, null);
        // An incomplete selection returns false without touching the map, so an earlier activation
        // for this repository stays in place.
        if (!selection.isComplete()) {
            return false;
        } else {
            // findAny makes no ordering promise, so when there are several non-bugtraq sites,
            // which one is tested against accepts is not fixed.
            RepositoryRef site = selection.getNonBugtraqSiteInfos().stream().map((info) -> {
                return info.getProviderSite();
            }).findAny().orElse(null);
            // No site at all counts as rejection, which clears the repository's entry below.
            boolean accepted = site != null && this.accepts(site.getRepo());
            synchronized(this.activeRepos) {
                if (!accepted) {
                    this.activeRepos.remove(repo.getId());
                    return false;
                } else {
                    this.activeRepos.put(repo.getId(), new ActiveMarker());
                    return true;
                }
            }
        }
    }
}
