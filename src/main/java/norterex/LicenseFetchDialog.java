/*
 * Shows a warning dialog that offers to fetch a license and stays open until that works. Pressing
 * the fetch button disables it, runs the fetch and the state lookup on the given executor, and
 * then returns to the UI thread. There it either closes with OK or shows an error naming the
 * server and the license state.
 */
package norterex;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fetches the license from the on-premise license server and closes with OK only once the license is valid.
 */
public final class LicenseFetchDialog extends AbstractDialog {
    private final LicenseSource licenseSource;
    private final Executor executor;
    @Nullable
    private final String serverUrl;

    public LicenseFetchDialog(@NotNull LicenseState state, @NotNull LicenseSource licenseSource, @NotNull Executor executor,
                              @Nullable String serverUrl, @NotNull UiContext uiContext) {
        super(WARNING, "sgLicenseFetch", "License", "The license has to be fetched from the license server.",
              "The license state is '" + state + "'.", uiContext);
        this.licenseSource = licenseSource;
        this.executor = executor;
        // A null URL falls back to the license.onPremiseServer setting, which may itself be
        // absent.
        this.serverUrl = serverUrl != null ? serverUrl : LicenseSettings.getString("license.onPremiseServer", (String) null);
        setLabel("Fetch License");
    }

    @Override
    protected Button addButtons(@NotNull ButtonBar bar, @NotNull ButtonArgs args) {
        final Button ok = addCommandButton(getOkAction(), ButtonType.AFFIRMATION, bar, args);
        addButton("Exit", CANCEL, ButtonType.CANCEL, bar, args);
        setOkButton(ok);
        return ok;
    }

    @Override
    protected void onOk() {
        // Disabling first keeps repeated presses from starting fetches in parallel.
        getOkAction().setEnabled(false);
        executor.execute(() -> {
            final boolean fetched = fetchLicense(serverUrl);
            // The license is reloaded only after a successful fetch; otherwise the current state
            // is only read, for the error message.
            final LicenseState state = fetched ? licenseSource.reloadLicense() : licenseSource.getLicenseState();
            UiThread.asyncExec(() -> {
                // Closing needs both a successful fetch and a license that is valid afterwards.
                if (fetched && licenseSource.isLicenseValid()) {
                    close(OK);
                } else {
                    setErrorMessage(serverUrl == null
                            ? "No license server is configured."
                            : "The license server " + serverUrl + " refused to hand out a license (" + state + ").");
                }
            });
        });
    }

    /** Stand-in for the on-premise license server: it refuses every request. */
    private static boolean fetchLicense(@Nullable String serverUrl) {
        return false;
    }
}
