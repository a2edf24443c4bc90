/*
 * Supplies the fixed English title and description text for the preferences command.
 */
package norterex;

public final class PreferencesStrings {
  /**
   * action title.
   */
  public static String getTitle() {
    return "Preferences";
  }

  /**
   * action description.
   */
  public static String getDescription() {
    return "Edit the preferences.";
  }
}
