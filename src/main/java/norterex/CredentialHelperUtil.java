package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Finds credential helpers set in a Git config that do not come with the application.
 */
final class CredentialHelperUtil {
  private CredentialHelperUtil() {
  }

  /** Whether the config sets a credential helper that is not installed with the application. */
  static boolean matches(@NotNull Config config, @NotNull LicenseInfo installation) {
    final String helper = config.findValue("credential", null, "helper");
    // an empty value resets the list of helpers
    return helper != null && !helper.isBlank() && !helper.contains(installation.getInstallDir().toString());
  }
}
