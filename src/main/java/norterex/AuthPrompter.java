package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the connections that authenticate with a hosting provider through the proxy of the settings,
 * asking for the proxy password in the window of the UI context, if there is one.
 */
public final class AuthPrompter extends ProgressTracker {
    public AuthPrompter(@NotNull ProxySettings proxySettings, @Nullable UiContext parent) {
        super(proxySettings, parent);
    }
}
