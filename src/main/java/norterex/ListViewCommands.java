/*
 * Defines the ids of the expand-all and collapse-all commands and registers both, under translated
 * names, in the given registry for one context.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands of list and tree views: expanding and collapsing their nodes.
 */
public final class ListViewCommands {
    public static final String EXPAND_ALL = "list.expandAll";
    public static final String COLLAPSE_ALL = "list.collapseAll";

    private ListViewCommands() {
    }

    public static void register(@Nullable String context, @NotNull CommandRegistry registry) {
        // SWT.MOD1 is the platform's primary modifier key, combined here with the keypad plus and
        // minus keys.
        registry.register(EXPAND_ALL, Translations.translate("Expand All")).setContext(context).setShortcut(SWT.MOD1, SWT.KEYPAD_ADD);
        registry.register(COLLAPSE_ALL, Translations.translate("Collapse All")).setContext(context).setShortcut(SWT.MOD1, SWT.KEYPAD_SUBTRACT);
    }
}
