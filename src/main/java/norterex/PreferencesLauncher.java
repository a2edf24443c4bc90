package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the preferences, on a given page if one is named.
 */
public interface PreferencesLauncher {
    void open(@Nullable String pageKey, @Nullable UiContext context);

    default void open(@NotNull String pageKey) {
        open(pageKey, null);
    }
}
