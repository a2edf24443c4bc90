/*
 * Adds two commands to the View menu of the main menu model. "Log" records a usage event and then
 * navigates to the log view. "Log Preferences..." runs the given preferences callback.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the commands of the log graph to the main menu.
 */
public final class GraphWiring {
    /**
     * The navigation key that the Log command passes to navigationModel.navigate.
     */
    public static final String LOG_VIEW = "log";

    private GraphWiring() {
    }

    public static void install(@NotNull RepositoryRegistry repositoryRegistry, @NotNull HostingProviders hostingProviders, @NotNull GeneralSettings generalSettings,
                               @NotNull Bugtrackers bugtrackers, @NotNull MainMenuModel mainMenuModel, @NotNull NavigationModel navigationModel,
                               @NotNull Runnable showPreferences, @NotNull ActionManager actionManager, @NotNull UsageStats usageStats, @NotNull Executor executor) {
        mainMenuModel.add("View", new Command("Log") {
            @Override
            protected void execute() {
                // Recorded before navigating, so the invocation is counted even if navigate
                // throws.
                usageStats.recordInvocation("graph.open");
                navigationModel.navigate(LOG_VIEW);
            }
        });
        mainMenuModel.add("View", new Command("Log Preferences...") {
            @Override
            protected void execute() {
                showPreferences.run();
            }
        });
    }
}
