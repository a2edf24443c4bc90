/*
 * Adds a command to the Repository main menu that records its use under a fixed statistics key and
 * then navigates to the search view by name.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the command to search for repositories to the main menu.
 */
public final class SearchWiring {
    /**
     * The view name the command navigates to; navigation goes by this string alone.
     */
    public static final String SEARCH_VIEW = "search";

    private SearchWiring() {
    }

    public static void install(@NotNull RepositoryRegistry repositoryRegistry, @NotNull HostingProviders hostingProviders, @NotNull GeneralSettings generalSettings,
                               @NotNull MainMenuModel mainMenuModel, @NotNull ActionManager actionManager, @NotNull MonitorConfig monitorConfig,
                               @NotNull NavigationModel navigationModel, @NotNull RepoServices repoServices, @NotNull Executor executor, @NotNull UsageStats usageStats) {
        mainMenuModel.add("Repository", new Command("Search for Repositories...") {
            @Override
            protected void execute() {
                // Use is recorded before navigating, so the invocation is counted even if
                // navigation throws.
                usageStats.recordInvocation("search.repositories");
                navigationModel.navigate(SEARCH_VIEW);
            }
        });
    }
}
