/*
 * Runs as a progress job that loads a hosting site through its provider and turns the outcome into
 * a Result. On success the result hands the loaded site to onSuccess; on any exception it reports
 * the failure through the callback.
 */
package norterex;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads a hosting account's site in the background to check that the entered settings connect; hands the site on
 * when they do.
 */
final class ConnectivityCheck implements ProgressJob {
    @NotNull
    private final HostingProvider provider;
    @NotNull
    private final CachedSite site;
    @NotNull
    private final Consumer<CachedSite> onSuccess;
    @NotNull
    private final ConnectivityCallback callback;
    @NotNull
    private final Executor executor;

    ConnectivityCheck(@NotNull HostingProvider provider, @NotNull CachedSite site, @NotNull Consumer<CachedSite> onSuccess,
                      @NotNull ConnectivityCallback callback, @NotNull Executor executor) {
        this.provider = provider;
        this.site = site;
        this.onSuccess = onSuccess;
        this.callback = callback;
        this.executor = executor;
    }

    @Nullable
    @Override
    public Result run(@NotNull Progress progress, @NotNull CancelToken cancelToken) {
        try {
            provider.loadSite(site, ProgressReporter.NONE, executor, callback.getUiContext());
        } catch (Exception e) {
            // The failure is reported only when the returned result is applied, not inside run.
            return context -> callback.onFailure(e);
        }
        // The same site object that was passed in is handed on, now loaded.
        return context -> onSuccess.accept(site);
    }
}
