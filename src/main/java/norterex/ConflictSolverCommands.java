/*
 * Registers the four Conflict Solver commands in a CommandRegistry with translated labels. Each is
 * bound to the primary modifier plus an arrow key: down and up for the next and previous conflict,
 * left for ours and right for theirs.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands of the Conflict Solver: moving between the conflicts and taking one side of a conflict.
 */
public final class ConflictSolverCommands {
    public static final String NEXT_CONFLICT = "conflictSolver.nextConflict";
    public static final String PREVIOUS_CONFLICT = "conflictSolver.previousConflict";
    public static final String TAKE_OURS = "conflictSolver.takeOurs";
    public static final String TAKE_THEIRS = "conflictSolver.takeTheirs";

    private ConflictSolverCommands() {
    }

    /**
     * A null context is passed unchanged to each command, just like a non-null one.
     */
    public static void register(@Nullable String context, @NotNull CommandRegistry registry) {
        registry.register(NEXT_CONFLICT, Translations.translate("Next Conflict")).setContext(context).setShortcut(SWT.MOD1, SWT.ARROW_DOWN);
        registry.register(PREVIOUS_CONFLICT, Translations.translate("Previous Conflict")).setContext(context).setShortcut(SWT.MOD1, SWT.ARROW_UP);
        registry.register(TAKE_OURS, Translations.translate("Take Ours")).setContext(context).setShortcut(SWT.MOD1, SWT.ARROW_LEFT);
        registry.register(TAKE_THEIRS, Translations.translate("Take Theirs")).setContext(context).setShortcut(SWT.MOD1, SWT.ARROW_RIGHT);
    }
}
