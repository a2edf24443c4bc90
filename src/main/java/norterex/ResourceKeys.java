/*
 * Supplies the fixed title text of the check-for-updates command.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ResourceKeys {
    private ResourceKeys() {
    }

    @NotNull
    public static String getCheckForUpdatesTitle() {
        return "Check for Updates";
    }
}
