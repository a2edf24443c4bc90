package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the connections of a GitLab project client through the proxy of the settings.
 */
public final class ProxyAwareSettings extends ProgressTracker {
    public ProxyAwareSettings(@NotNull ProxySettings proxySettings, @NotNull UiContext uiContext) {
        super(proxySettings, uiContext);
    }
}
