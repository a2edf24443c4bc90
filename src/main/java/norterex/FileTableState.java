package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The kept state of the working tree window's file table: the column it is sorted by and the direction.
 */
public final class FileTableState {
    @NotNull
    private final Preferences preferences;

    public FileTableState(@NotNull Preferences preferences) {
        this.preferences = preferences;
    }

    @Nullable
    public String getSortColumn() {
        return preferences.getString("sortColumn", null);
    }

    public void setSort(@Nullable String column, boolean ascending) {
        preferences.setString("sortColumn", column);
        preferences.setBoolean("sortAscending", ascending);
    }
}
