package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Where Git looks for its configuration: the home directory and the system configuration of the Git installation.
public final class GitConfigLocations implements RepositoryOptions {
    @NotNull
    private final Path home;
    @Nullable
    private final Path systemConfig;

    /**
     * Built only through create().
     */
    private GitConfigLocations(@NotNull Path home, @Nullable Path systemConfig) {
        this.home = home;
        this.systemConfig = systemConfig;
    }

    @NotNull
    public static GitConfigLocations create(@NotNull String home, @Nullable Path systemConfig) {
        // The home string becomes a Path here. A string that is no valid path throws
        // InvalidPathException.
        return new GitConfigLocations(Path.of(home), systemConfig);
    }

    @Override
    @NotNull
    public Path getPath() {
        return home;
    }

    /**
     * The working, base, root and settings directories are all the home directory.
     */
    @NotNull
    public Path getWorkDir() {
        return home;
    }

    @NotNull
    public Path getBaseDir() {
        return home;
    }

    @NotNull
    public Path getRootPath() {
        return home;
    }

    @NotNull
    public Path getSettings() {
        return home;
    }

    // the system-wide configuration file of the Git installation, if known
    @Nullable
    public Path getGlobalFile() {
        return systemConfig;
    }
}
