package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of the stash dialogs: the store they keep their sizes in.
 */
public final class DialogSettings implements DialogStateStore {
    private final SettingsStore store;

    public DialogSettings(@NotNull SettingsStore store) {
        this.store = store;
    }

    @NotNull
    @Override
    public SettingsStore getStore() {
        return store;
    }

    /** Whether the dialogs ask for confirmation before they delete something. */
    public boolean isShowConfirm() {
        return store.getBoolean("showConfirm", true);
    }
}
