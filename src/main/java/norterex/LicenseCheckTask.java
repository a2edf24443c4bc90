package norterex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Has the vendor's license server confirm the license and shows its answer; the handler gets the resulting state.
 */
public final class LicenseCheckTask extends AbstractDialog {
    private final Map<String, String> request;
    private final Consumer<LicenseState> handler;
    private final Executor executor;

    private LicenseCheckTask(@NotNull Map<String, String> request, @NotNull Consumer<LicenseState> handler, @NotNull Executor executor,
                             @NotNull UiContext uiContext) {
        super(QUESTION, "sgLicenseCheck", "License Check", "Checking the license with the license server...", null, uiContext);
        this.request = request;
        this.handler = handler;
        this.executor = executor;
    }

    /**
     * @return the dialog that runs the check, or null if there is no license to check
     */
    @Nullable
    public static LicenseCheckTask create(@NotNull Supplier<Map<String, String>> licenseInfo, @NotNull Supplier<Map<String, String>> systemInfo,
                                          @NotNull Consumer<LicenseState> handler, @NotNull Executor executor, @NotNull UiContext uiContext) {
        final Map<String, String> license = licenseInfo.get();
        if (license.isEmpty()) {
            return null;
        }

        final Map<String, String> request = new LinkedHashMap<>(license);
        request.putAll(systemInfo.get());
        return new LicenseCheckTask(request, handler, executor, uiContext);
    }

    @Override
    protected void activate(int activationReason) {
        getOkAction().setEnabled(false);
        executor.execute(() -> {
            final LicenseState state = askLicenseServer(request);
            UiThread.asyncExec(() -> {
                setErrorMessage(state == LicenseState.VALID ? null : "The license server did not confirm the license.");
                handler.accept(state);
            });
        });
    }

    /** Stand-in for the vendor's license server: it refuses every license. */
    @NotNull
    private static LicenseState askLicenseServer(@NotNull Map<String, String> request) {
        return LicenseState.INVALID;
    }
}
