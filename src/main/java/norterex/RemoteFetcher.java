package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * What follows the fetch from a remote: the model reloads the refs the fetch may have changed.
 */
public final class RemoteFetcher {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.std.fetch");

    private RemoteFetcher() {
    }

    public static void afterFetch(@NotNull RefStorage remote, @NotNull Path repositoryId, @NotNull ChangeNotifier notifier,
                                  @NotNull GitRepository repository, @NotNull OutputMode mode, @NotNull Progress progress) {
        LOG.debug("Fetched " + RefStorage.describe(remote) + " into " + repositoryId);
        // The change is reported at the root as a refresh, since the fetch may have touched any
        // remote ref.
        notifier.notifyChanged(ContextRef.ROOT, AccessMode.REFRESH, true);
    }
}
