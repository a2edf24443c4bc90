package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Installs an upgrade over the current installation. The installation packages are served only by the
 * vendor's update server, which this build has no access to, so every installation attempt fails with
 * an {@link UpgradeException} that tells the user to upgrade manually.
 */
public final class UpgradeInstaller {
    public UpgradeInstaller(@NotNull final Executor executor) {
    }

    public void install(@NotNull final BuildResources installation, final int state, @NotNull final String version, @NotNull final ProgressReporter progress) throws UpgradeException {
        throw new UpgradeException("Failed to install version " + version + ".", //
                "The installation package could not be obtained. Please download version " + version + " of " + ProductInfo.getName() + " and install it manually.");
    }
}
