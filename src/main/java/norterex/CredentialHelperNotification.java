/*
 * A notice that says a Git config sets an external credential helper and that Git commands started
 * by the product ask it for credentials. It names the config file when one is known, and its only
 * action is dismiss.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells that a Git config file sets an external credential helper, which Git commands started by the application use.
 */
final class CredentialHelperNotification extends ActionItem {
  private final RepositoryWarningReporter reporter;
  @Nullable
  private final Path configFile;

  CredentialHelperNotification(@NotNull RepositoryWarningReporter reporter, @NotNull String id, @NotNull String version, @Nullable String boundKey,
                               @NotNull String title, @NotNull NotificationLevel level, @Nullable ActionGroup group, boolean dismissible,
                               @NotNull NotificationManager manager, @Nullable Path configFile) {
    super(id, version, boundKey, title, level, group, dismissible, manager);
    this.reporter = reporter;
    this.configFile = configFile;
  }

  @Override
  public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
    builder.append("An external credential helper is configured");
    // With a null file the sentence has no location, e.g. "An external credential helper is
    // configured. Git commands started by ... ask it for the credentials of remote repositories."
    if (configFile != null) {
      builder.append(" in '").append(configFile.toString()).append("'");
    }
    builder.append(". Git commands started by " + ProductInfo.getName() + " ask it for the credentials of remote repositories.");
    actions.addDismiss();
  }
}
