package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The configuration files Git reads for a user: the super, the system and the user configuration.
 */
public final class ConfigSet {
    @Nullable
    public final Config3 superConfig;
    @Nullable
    public final Config3 systemConfig;
    @NotNull
    public final Config3 userConfig;

    public ConfigSet(@Nullable Config3 superConfig, @Nullable Config3 systemConfig, @NotNull Config3 userConfig) {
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
        return systemConfig != null ? fileOf(systemConfig) : null;
    }

    @Nullable
    public ConfigFile getSuperConfig() {
        return superConfig != null ? fileOf(superConfig) : null;
    }

    // a GitConfig stands for the file it wraps
    @NotNull
    private static ConfigFile fileOf(@NotNull Config3 config) {
        return config instanceof GitConfig gitConfig ? gitConfig.getConfigFile() : (ConfigFile) config;
    }
}
