package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.transport.askpass.GitTransportInjector;

public final class InjectorSupport {
    private InjectorSupport() {
    }

    /**
     * The askpass script alone is enough unless the repository configures a credential helper of its own.
     */
    public static boolean isSupported(@Nullable String credentialHelper) {
        return credentialHelper == null || credentialHelper.isEmpty();
    }

    /**
     * The shell command with which Git starts the credential helper of the installation.
     */
    @NotNull
    public static String getCommand(@NotNull LicenseInfo installation, @NotNull TransportHost host) {
        return GitTransportInjector.escapePath(ScriptEnvironmentExtension.getScriptPath("credential-helper"));
    }
}
