/*
 * Reads the repository roots kept as keys of the "roots" section of the store and collects the
 * remotes of each one from its .git/config, in key order. The file is taken from the directory
 * given to load.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What NorteRex remembers of the repositories it has opened (repository-cache.yml): their roots, to read their remotes from.
 */
public final class RepositoryCache extends SettingsBase {

    private RepositoryCache(@NotNull Path file, @NotNull SettingsBackendFactory backendFactory, @NotNull Set<Path> imported) {
        super(file, backendFactory, "repository-cache.xml", imported);
    }

    @NotNull
    public static RepositoryCache load(@NotNull Path dir, @NotNull SettingsBackendFactory backendFactory, @NotNull Set<Path> imported) {
        return new RepositoryCache(dir.resolve("repository-cache.yml"), backendFactory, imported);
    }

    /**
     * The remotes of the remembered repositories that still exist.
     */
    @NotNull
    public List<RemoteInfo> getRemotes() {
        final List<RemoteInfo> remotes = new ArrayList<>();
        for (String root : store.getSection("roots").getKeys()) {
            final Path config = Path.of(root, ".git", "config");
            // A root whose .git is not a directory holding a config file, such as a deleted
            // repository, is skipped without a message.
            if (!Files.isRegularFile(config)) {
                continue;
            }
            try {
                remotes.add(RemoteInfo.readFile(config, null));
            } catch (GitException e) {
                LoggerFactory.getLogger("norterex.settings").warn("could not read the remotes of " + root, e);
            }
        }
        return remotes;
    }
}
