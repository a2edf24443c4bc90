package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where dialogs keep their state between two openings, such as their size.
 */
public interface DialogStateStore {
    @NotNull
    SettingsStore getStore();

    /** Where the windows and tables of dialogs keep their layout. */
    @NotNull
    default SettingsStore getWindowStore() {
        return getStore();
    }
}
