package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What commands read of an opened repository: its directories, configuration, index and object store.
 */
public interface OpenedRepository {
    /** The working tree, or the Git directory of a bare repository. */
    @NotNull
    Path getPath();

    /** The Git directory. */
    @NotNull
    Path getDir();

    /**
     * True when there is no working tree, which is when getPath returns the Git directory.
     */
    boolean isBare();

    @NotNull
    GitConfig getConfig();

    /**
     * Another name for getConfig, so implementations only have to provide getConfig.
     */
    @NotNull
    default GitConfig getSettings() {
        return getConfig();
    }

    /** Where Git looks for its configuration. */
    @NotNull
    GitConfigLocations getOptions();

    /** The index file; null while the repository has none. */
    @Nullable
    Path getObjects();

    @NotNull
    ObjectIdFactory getIdFactory();

    /** The repository whose objects and index the commands read. */
    @NotNull
    Repository2 getCommitConverter();

    /**
     * Reads a key that sits directly in the section, with no subsection, and falls back to
     * defaultValue.
     */
    static boolean getBoolean(@NotNull StoredConfig config, @NotNull String section, @NotNull String key, boolean defaultValue) throws ConfigFileException {
        return config.getBoolean(section, null, key, defaultValue);
    }
}
