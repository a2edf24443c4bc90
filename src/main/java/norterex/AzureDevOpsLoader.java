package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the Azure DevOps pull request model of a repository with the services and the environment of its window.
 */
final class AzureDevOpsLoader implements ModelLoader {
    @NotNull
    private final ActionContext2 context;
    @NotNull
    private final AppServices services;
    @NotNull
    private final ActionEnvironment environment;

    AzureDevOpsLoader(@NotNull ActionContext2 context, @NotNull AppServices services, @NotNull ActionEnvironment environment) {
        this.context = context;
        this.services = services;
        this.environment = environment;
    }

    @NotNull
    public ActionContext2 getContext() {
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
