package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * The commands of the Log window that have no id of their own among the application's commands.
 */
public final class LogCommands {
    public static final String CONTEXT = "Log";
    public static final String SELECT_HEAD = "log.selectHead";
    public static final String SHOW_ALL_BRANCHES = "log.showAllBranches";

    private LogCommands() {
    }

    public static void register(@NotNull CommandRegistry registry) {
        registry.register(SELECT_HEAD, Translations.translate("Select HEAD")).setContext(CONTEXT).setShortcut(SWT.MOD1, SWT.HOME);
        registry.register(SHOW_ALL_BRANCHES, Translations.translate("Show All Branches")).setContext(CONTEXT);
    }
}
