/*
 * Holds the ids of the Changes view's next-change and previous-change commands and registers both
 * in one call, each with a translated label, the given context and an arrow-key shortcut.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands of the Changes view: moving between the changes of the shown file.
 */
public final class ChangesViewCommands {
    public static final String NEXT_CHANGE = "changes.nextChange";
    public static final String PREVIOUS_CHANGE = "changes.previousChange";

    private ChangesViewCommands() {
    }

    public static void register(@Nullable String context, @NotNull CommandRegistry registry) {
        // SWT.MOD1 is the platform's primary modifier (Command on macOS, Ctrl elsewhere).
        registry.register(NEXT_CHANGE, Translations.translate("Next Change")).setContext(context).setShortcut(SWT.MOD1, SWT.ARROW_DOWN);
        registry.register(PREVIOUS_CHANGE, Translations.translate("Previous Change")).setContext(context).setShortcut(SWT.MOD1, SWT.ARROW_UP);
    }
}
