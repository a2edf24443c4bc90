package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the Azure DevOps pull request model of a repository with the services and the environment of its window.
 */
final class AzureDevOpsLoader implements ModelLoader {
    @NotNull
    private final RepositoryViewState context;
    @NotNull
    private final AppServices services;
    @NotNull
    private final ActionEnvironment environment;

    /**
     * The loader only holds these three values, and the getters return the same instances that
     * were passed in.
     */
    AzureDevOpsLoader(@NotNull RepositoryViewState context, @NotNull AppServices services, @NotNull ActionEnvironment environment) {
        this.context = context;
        this.services = services;
        this.environment = environment;
    }

    @NotNull
    public RepositoryViewState getContext() {
        return context;
    }

    @NotNull
    public AppServices getServices() {
        return services;
    }

    @NotNull
    public ActionEnvironment getEnvironment() {
        return environment;
    }
}
