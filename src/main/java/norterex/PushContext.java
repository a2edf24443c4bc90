/*
 * Holds the ref storage, the push spec builder and the configuration of one push. They are set
 * once by the constructor and only read afterwards.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PushContext {
    /**
     * The arguments are stored without checks; only the annotations mark them non-null.
     */
    public PushContext(final @NotNull RefStorage repository, final @NotNull PushSpecBuilder context, final @NotNull Configuration config) {
        this.repository = repository;
        this.context = context;
        this.config = config;
    }

    public @NotNull
    RefStorage getRepository() {
        return this.repository;
    }

    public @NotNull
    PushSpecBuilder getContext() {
        return this.context;
    }

    public @NotNull
    Configuration getConfig() {
        return this.config;
    }

    private final RefStorage repository;
    private final PushSpecBuilder context;
    private final Configuration config;
}
