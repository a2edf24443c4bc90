package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The conflict solver's options of the general settings.
 */
public final class ConflictSolverSettings {
    private static final String SWAP_OURS_THEIRS_ON_REBASE = "swapOursTheirsOnRebase";
    private static final String SWAP_PROPERTY = "conflictSolver.swapOursTheirsForRebaseConflicts";

    private final SettingsStore store;

    public ConflictSolverSettings(@NotNull SettingsStore store) {
        this.store = store;
    }

    /** Whether the low-level property that replaced the swap option is set. */
    public static boolean isLlpAvailable() {
        return LicenseSettings.getValueByKey(LicenseSettings.toKey(SWAP_PROPERTY)) != null;
    }

    public boolean isSwapOursTheirsOnRebase() {
        return store.getBoolean(SWAP_OURS_THEIRS_ON_REBASE, false);
    }

    public void reset() {
        store.remove(SWAP_OURS_THEIRS_ON_REBASE);
    }

    /** Carries the option over to the low-level property that replaced it. */
    public void migrate() {
        System.setProperty(LicenseSettings.toKey(SWAP_PROPERTY), String.valueOf(isSwapOursTheirsOnRebase()));
        reset();
    }
}
