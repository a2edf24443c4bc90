package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The configuration files Git reads for a user: the super, the system and the user configuration.
 */
public final class ConfigSet {
    @Nullable
    public final StoredConfig superConfig;
    @Nullable
    public final StoredConfig systemConfig;
    @NotNull
    public final StoredConfig userConfig;

    public ConfigSet(@Nullable StoredConfig superConfig, @Nullable StoredConfig systemConfig, @NotNull StoredConfig userConfig) {
        this.superConfig = superConfig;
        this.systemConfig = systemConfig;
        this.userConfig = userConfig;
    }

    @NotNull
    public ConfigFile getUserConfig() {
        return fileOf(userConfig);
    }

    @Nullable
    public ConfigFile getSystemConfig() {
        // Null when the set has no system file.
        return systemConfig != null ? fileOf(systemConfig) : null;
    }

    @Nullable
    public ConfigFile getSuperConfig() {
        return superConfig != null ? fileOf(superConfig) : null;
    }

    // a GitConfig stands for the file it wraps
    @NotNull
    private static ConfigFile fileOf(@NotNull StoredConfig config) {
        // Any StoredConfig that is not a GitConfig must itself be a ConfigFile; otherwise the cast
        // throws a ClassCastException.
        return config instanceof GitConfig gitConfig ? gitConfig.getConfigFile() : (ConfigFile) config;
    }
}
