package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The configurations of a repository: the effective one, as Git reads it, and the repository's own file.
 */
public final class RepositoryConfigs {
    /**
     * This includes values from the user's and the system's config.
     */
    @NotNull
    private final StoredConfig effectiveConfig;
    /**
     * This holds only what the repository's own file sets.
     */
    @NotNull
    private final GitConfig localConfig;

    public RepositoryConfigs(@NotNull StoredConfig effectiveConfig, @NotNull GitConfig localConfig) {
        this.effectiveConfig = effectiveConfig;
        this.localConfig = localConfig;
    }

    @NotNull
    public StoredConfig getEffectiveConfig() {
        return effectiveConfig;
    }

    @NotNull
    public GitConfig getLocalConfig() {
        return localConfig;
    }
}
