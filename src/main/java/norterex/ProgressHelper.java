package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the connections of a hosting provider's background work through the proxy of the settings.
 */
public final class ProgressHelper extends ProgressTracker {
    public ProgressHelper(@NotNull ProxySettings proxySettings, @NotNull UiContext callback) {
        super(proxySettings, callback);
    }
}
