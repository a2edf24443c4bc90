package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The repository configuration a log state was built with.
 */
public final class LogGeneration {
    @NotNull
    private final Model model;

    public LogGeneration(@NotNull Model model) {
        this.model = model;
    }

    @NotNull
    public LogConfig getConfig() {
        return new LogConfig(model.getConfig());
    }

    public static final class LogConfig {
        @NotNull
        private final Config config;

        LogConfig(@NotNull Config config) {
            this.config = config;
        }

        /** Local branch names with more levels than this are grouped; 0 for no limit. */
        public int getDepthLimit() {
            try {
                return config.getIntOrDefault("norterex", null, "branchDepthLimit", 0);
            } catch (ConfigException e) {
                return 0;
            }
        }
    }
}
