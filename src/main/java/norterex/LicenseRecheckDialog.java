/*
 * Explains why the license is not valid and lets the user pick a license file, which onOk copies
 * over the settings directory's license file before reloading the license source. The dialog
 * closes with OK only if the source then reports the license valid. Otherwise it writes back the
 * previous bytes, or deletes the file when none existed, reloads again and shows the reason for
 * the refusal. Exit is the cancel button.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.jetbrains.annotations.NotNull;

/**
 * Tells that there is no valid license and lets the user register a license file; closes with OK only once the
 * registered license is valid.
 */
public final class LicenseRecheckDialog extends AbstractDialog {
    private final LicenseSource licenseSource;
    private final LicenseInfo licenseInfo;

    public LicenseRecheckDialog(@NotNull LicenseState state, @NotNull LicenseSource licenseSource, @NotNull LicenseInfo licenseInfo,
                                @NotNull SessionContext sessionContext, @NotNull Executor executor, @NotNull UiContext uiContext) {
        super(WARNING, "sgLicenseRecheck", "License", describe(state),
              "Please register a valid license file to continue using " + ProductInfo.getName() + ".", uiContext);
        this.licenseSource = licenseSource;
        this.licenseInfo = licenseInfo;
        setLabel("Register License...");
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
        final FileDialog fileDialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
        fileDialog.setText("Select License File");
        final String fileName = fileDialog.open();
        // Cancelling the file chooser leaves the dialog open and changes nothing.
        if (fileName == null) {
            return;
        }

        final Path target = licenseInfo.getSettingsDir().resolve("license");
        // Holds the old license bytes, or null when no license was registered, so that a refused
        // file can be undone.
        final byte[] previous;
        try {
            previous = Files.exists(target) ? Files.readAllBytes(target) : null;
            Files.copy(Paths.get(fileName), target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            setErrorMessage("The license file could not be copied: " + e.getMessage());
            return;
        }

        // This state, from the reload with the new file, gives the error text, because the reload
        // after the restore would describe the old file instead.
        final LicenseState state = licenseSource.reloadLicense();
        if (!licenseSource.isLicenseValid()) {
            // a refused file does not replace the license registered before
            try {
                if (previous != null) {
                    Files.write(target, previous);
                } else {
                    Files.delete(target);
                }
            } catch (IOException e) {
                setErrorMessage("The license file could not be restored: " + e.getMessage());
                return;
            }
            // Reloads so that the source again matches the restored file.
            licenseSource.reloadLicense();
            setErrorMessage(describe(state));
            return;
        }
        close(OK);
    }

    @NotNull
    private static String describe(@NotNull LicenseState state) {
        return switch (state) {
            case MISSING -> "No license is registered.";
            case EXPIRED -> "The license has expired.";
            case VERSION_EXPIRED -> "The license does not cover this version.";
            // Covers VALID, INVALID and ON_PREMISE.
            default -> "The license is not valid.";
        };
    }
}
