/*
 * Checked exception for config values that cannot be stored. It has factories for keys defined in
 * included files and for free-form messages, and showError shows the message in a dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class GitConfigException extends Exception
{
  public static GitConfigException forKey(@NotNull ConfigKey key)
  {
    // Builds the dotted key name, leaving out a null subsection: section "user", name "email"
    // gives "user.email".
    return forIncludedKey(key.section + (key.subsection != null ? "." + key.subsection : "") + "." + key.name);
  }

  public static GitConfigException forIncludedKey(@NotNull String key)
  {
    return new GitConfigException("Can't store '" + key + "' because it's defined in an included file.");
  }

  public static GitConfigException withMessage(@NotNull String message)
  {
    return new GitConfigException(message);
  }

  private GitConfigException(@NotNull String message)
  {
    super(message);
  }

  public void showError(@NotNull UiContext context)
  {
    Dialogs.show("sgPreferencesGitconfigCantStore", "Git Config", "Can't store the Git Config.", this.getMessage(), false, context, new ArgumentItem[0]);
  }
}
