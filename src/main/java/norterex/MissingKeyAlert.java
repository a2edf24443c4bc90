/*
 * Listens for AI settings changes and warns the user when a configuration change arrives with no
 * AI session. It warns only once until a setting change clears the flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells the user once when the AI configuration for a repository offers no API key.
 */
final class MissingKeyAlert implements AiSettingsListener {
    @NotNull
    private final Model repository;
    @NotNull
    private final UiContext uiContext;
    /**
     * Set when the warning is shown; only onSettingChanged resets it.
     */
    private boolean shown;

    MissingKeyAlert(@NotNull Model repository, @NotNull UiContext uiContext) {
        this.repository = repository;
        this.uiContext = uiContext;
    }

    @Override
    public void onConfigChanged(@Nullable RepoFeatureContext context, @Nullable AiSession session, @NotNull UsageStats usageStats, @NotNull String scope) {
        // A null session is taken as the missing key. Later config changes stay silent while shown
        // is set.
        if (session != null || shown) {
            return;
        }
        shown = true;
        // The dialog is posted to the UI thread and names the repository through its string form.
        UiThread.invoke(() -> Dialogs.showWarning("sgAiMissingApiKey", "AI", "No API key is configured for the AI provider.",
                "Configure the API key in the preferences to use AI features for " + repository + ".", false, uiContext));
    }

    @Override
    public void onSettingChanged(@NotNull UsageStats usageStats, @NotNull String scope) {
        // Lets the next configuration change without a session warn again.
        shown = false;
    }

    @Override
    public void onEvent(@NotNull MenuBuilder menu) {
    }
}
