/*
 * Fixed English texts for the reload command: its name, label and description.
 */
package norterex;

public final class ReloadStrings {
    public static String getReloadName() {
        return "Reload";
    }

    public static String getReloadLabel() {
        return "Reload";
    }

    public static String getReloadDescription() {
        return "Reload content from file system and recompare.";
    }
}
