/*
 * Gives typed access to sections of the application's settings store.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The general options of the application settings.
 */
public final class GeneralSettings {
    private final SettingsStore store;

    public GeneralSettings(@NotNull SettingsStore store) {
        this.store = store;
    }

    @NotNull
    public ConflictSolverSettings getConflictSolverSettings() {
        // Each call wraps the "conflictSolver" section of the store in a new
        // ConflictSolverSettings object.
        return new ConflictSolverSettings(store.getSection("conflictSolver"));
    }
}
