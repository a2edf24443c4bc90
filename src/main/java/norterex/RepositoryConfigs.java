package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The configurations of a repository: the effective one, as Git reads it, and the repository's own file.
 */
public final class RepositoryConfigs {
    @NotNull
    private final Config3 effectiveConfig;
    @NotNull
    private final GitConfig localConfig;

    public RepositoryConfigs(@NotNull Config3 effectiveConfig, @NotNull GitConfig localConfig) {
        this.effectiveConfig = effectiveConfig;
        this.localConfig = localConfig;
    }

    @NotNull
    public Config3 getEffectiveConfig() {
        return effectiveConfig;
    }

    @NotNull
    public GitConfig getLocalConfig() {
        return localConfig;
    }
}
