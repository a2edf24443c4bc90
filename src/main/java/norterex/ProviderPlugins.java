/*
 * Combines several ActivatableProvider plugins into one ReviewProvider. Per-repository calls
 * (collecting reviews, registering reviews, building a session) go to the first plugin in
 * constructor order whose forRepository returns non-null. canHandle and prepare are offered to
 * every plugin and report whether any of them accepted.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The hosting provider plugins of the working tree window: a repository belongs to the first plugin that accepts
 * its provider site.
 */
final class ProviderPlugins implements ReviewProvider {
    @NotNull
    private final List<ActivatableProvider> plugins;

    ProviderPlugins(@NotNull ActivatableProvider... plugins) {
        // List.of makes an unmodifiable list and throws on a null element; the argument order sets
        // which plugin takes precedence.
        this.plugins = List.of(plugins);
    }

    @Nullable
    @Override
    public ReviewProvider forRepository(@NotNull RepoRef repoRef) {
        for (ActivatableProvider plugin : plugins) {
            if (plugin.forRepository(repoRef) != null) {
                // Returns the plugin itself, not the value its forRepository produced, so later
                // calls go through the plugin's own methods.
                return plugin;
            }
        }
        return null;
    }

    @Override
    public boolean canHandle(@NotNull RepoRef repo, @NotNull RemoteInfo remoteInfo, @NotNull ObjectIdFactory objectIdFactory) {
        boolean handled = false;
        for (ActivatableProvider plugin : plugins) {
            // The non-short-circuit |= asks every plugin even after one has accepted. For example,
            // plugin results false, true, false give true, and all three plugins see the remote.
            handled |= plugin.canHandle(repo, remoteInfo, objectIdFactory);
        }
        return handled;
    }

    @Override
    public boolean prepare(@NotNull RemoteInfo remoteInfo, @NotNull PooledRepository info) {
        boolean prepared = false;
        for (ActivatableProvider plugin : plugins) {
            prepared |= plugin.prepare(remoteInfo, info);
        }
        return prepared;
    }

    @NotNull
    @Override
    public List collectReviews(@NotNull RepoRef repo, @NotNull Set ids, @NotNull NoteRefs noteRefs, @NotNull Set selected) {
        final ReviewProvider plugin = forRepository(repo);
        // When no plugin owns the repository, the result is an empty immutable list instead of
        // null.
        return plugin != null ? plugin.collectReviews(repo, ids, noteRefs, selected) : List.of();
    }

    @Override
    public void registerReviews(@NotNull RepoRef repo, @NotNull List items, @NotNull ReviewCollector collector) {
        final ReviewProvider plugin = forRepository(repo);
        if (plugin != null) {
            plugin.registerReviews(repo, items, collector);
        }
    }

    @Nullable
    @Override
    public ReviewSession buildSession(@NotNull RepoRef repo, @NotNull ReviewRequest request, @NotNull Set ids, @NotNull Set selected) {
        final ReviewProvider plugin = forRepository(repo);
        // With no owning plugin, no session is built and null is returned.
        return plugin != null ? plugin.buildSession(repo, request, ids, selected) : null;
    }
}
