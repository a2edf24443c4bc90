/*
 * Holds the current license and its checked state, which reloadLicense recomputes from either the
 * on-premise setting or the license file in the settings directory. Listeners and the optional UI
 * handler hear of a state only after start; the constructor's first load tells no one. Messages
 * posted before a main window is registered wait in a list guarded by that list's own lock and are
 * shown by showPendingMessages; later ones go straight to the UI thread. Machine ids are short
 * hashes of the physical network addresses.
 */
package norterex;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The running application as the source of its license: reads the license file of the settings directory and lets
 * the license classes check it; tells its listeners about the license and shows their messages once the main window is up.
 */
public final class AppBootstrap implements LicenseSource {

    public interface Listener {
        void licenseChanged(@NotNull AppBootstrap app);
    }

    private final LicenseInfo licenseInfo;
    private final BuildInfo2 buildInfo;
    private final VirtualMachineDetector vmInfo = VirtualMachineDetector.detect();
    /**
     * Copy-on-write, so listeners can be added while fireLicenseChanged walks the list.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Each entry is {title, message}; the list's lock also guards mainFrame.
     */
    private final List<String[]> pendingMessages = new ArrayList<>();
    private Executor executor;
    private Consumer<LicenseState> licenseUiHandler;
    private Shell mainFrame;
    /**
     * Until start sets this, reloadLicense updates the state without telling listeners.
     */
    private boolean started;
    private LicenseDetails license;
    private LicenseState licenseState;

    public AppBootstrap(@NotNull LicenseInfo licenseInfo, @NotNull BuildInfo2 buildInfo) {
        this.licenseInfo = licenseInfo;
        this.buildInfo = buildInfo;
        // Runs before start, so it only sets the initial license and state.
        reloadLicense();
    }

    public void addListener(@NotNull Listener listener) {
        listeners.add(listener);
    }

    public void setExecutor(@NotNull Executor executor) {
        this.executor = executor;
    }

    public void init(@NotNull ActionManager actionManager, @NotNull Consumer<LicenseState> licenseUiHandler) {
        this.licenseUiHandler = licenseUiHandler;
    }

    public void start() {
        started = true;
        // Reports the state loaded so far, including the one from the constructor.
        fireLicenseChanged();
    }

    /**
     * Reads the license file again and has it checked; an on-premise installation has none, it gets its license from its server.
     */
    @Override
    @NotNull
    public LicenseState reloadLicense() {
        if (isOnPremise()) {
            license = null;
            licenseState = LicenseState.ON_PREMISE;
        } else {
            license = LicenseDetails.read(licenseInfo.getSettingsDir().resolve("license"));
            // When read finds no license the state is MISSING; otherwise the license checks itself
            // against the build info.
            licenseState = license != null ? license.check(buildInfo) : LicenseState.MISSING;
        }
        if (started) {
            fireLicenseChanged();
        }
        return licenseState;
    }

    @Override
    @NotNull
    public LicenseState recheckLicense() {
        return reloadLicense();
    }

    @Override
    @NotNull
    public LicenseState getLicenseState() {
        return licenseState;
    }

    @Override
    public boolean isLicenseValid() {
        return licenseState == LicenseState.VALID;
    }

    @Override
    public boolean isOnPremise() {
        // Any value for the on-premise server setting counts, whatever it is.
        return LicenseSettings.getString("license.onPremiseServer", (String) null) != null;
    }

    @Override
    @Nullable
    public LicenseDetails getLicense() {
        return license;
    }

    @Override
    @NotNull
    public VirtualMachineDetector getVmInfo() {
        return vmInfo;
    }

    /**
     * Hashes of this machine's hardware addresses, which a license may be bound to.
     */
    @Override
    @NotNull
    public List<String> getMachineIds() {
        final List<String> ids = new ArrayList<>();
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                final byte[] address = networkInterface.getHardwareAddress();
                // Interfaces without an address and virtual ones give no id.
                if (address != null && address.length > 0 && !networkInterface.isVirtual()) {
                    // A SHA-256 digest is 32 bytes, 64 hex characters, of which the first 16 are
                    // kept; digest() resets the digest, so one instance serves every address.
                    ids.add(HexFormat.of().formatHex(digest.digest(address)).substring(0, 16));
                }
            }
        } catch (SocketException | NoSuchAlgorithmException e) {
            LoggerFactory.getLogger("norterex.license").warn("could not read the machine ids", e);
        }
        // Sorted so the list does not depend on the order in which the system reports interfaces.
        Collections.sort(ids);
        return ids;
    }

    /**
     * Shows the message once the main window is there.
     */
    public void postMessage(@NotNull String title, @NotNull String message) {
        synchronized (pendingMessages) {
            // Checked under the lock registerMainFrame takes, so each message is either queued
            // before the window is known or shown directly afterwards.
            if (mainFrame == null) {
                pendingMessages.add(new String[]{title, message});
                return;
            }
        }
        showMessage(title, message);
    }

    public void registerMainFrame(@NotNull Shell mainFrame) {
        synchronized (pendingMessages) {
            this.mainFrame = mainFrame;
        }
    }

    public void showPendingMessages(@NotNull Shell mainFrame) {
        final List<String[]> messages;
        synchronized (pendingMessages) {
            // Copied and cleared under the lock, then shown outside it, so the lock is not held
            // while dialogs are scheduled.
            messages = new ArrayList<>(pendingMessages);
            pendingMessages.clear();
        }
        for (String[] message : messages) {
            showMessage(message[0], message[1]);
        }
    }

    private void showMessage(@NotNull String title, @NotNull String message) {
        // asyncExec puts the warning on the UI thread, so callers may be on any thread; the dialog
        // is parented on the UI thread's context.
        UiThread.asyncExec(() -> Dialogs.showWarning("sgLicenseMessage", title, title, message, false, UiThread.getInstance().getContext()));
    }

    private void fireLicenseChanged() {
        for (Listener listener : listeners) {
            listener.licenseChanged(this);
        }
        // The UI handler is set only by init; before that, only listeners are told.
        if (licenseUiHandler != null) {
            licenseUiHandler.accept(licenseState);
        }
    }
}
