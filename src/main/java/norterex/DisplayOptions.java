/*
 * Stores whether a column is shown as a boolean preference under a key built from a prefix and the
 * column name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Which columns the log graph shows, kept in the log preferences.
 */
public final class DisplayOptions {
    @NotNull private final Preferences preferences;

    public DisplayOptions(@NotNull Preferences preferences) {
        this.preferences = preferences;
    }

    public boolean isColumnShown(@NotNull String prefix, @NotNull String column) {
        // A column with no stored value counts as shown. Prefix "log" and column "author", for
        // example, read the key "log.column.author".
        return preferences.getBoolean(prefix + ".column." + column, true);
    }

    public void setColumnShown(@NotNull String prefix, @NotNull String column, boolean shown) {
        preferences.setBoolean(prefix + ".column." + column, shown);
    }
}
