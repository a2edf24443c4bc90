/*
 * Holds the ids of the commands that configure and run tools, and registers each id with its
 * translated label in a command registry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The commands that run the external tools the user configured.
 */
public final class ToolCommands {
    public static final String CONFIGURE_TOOLS = "tools.configure";
    public static final String RUN_TOOL = "tools.run";

    private ToolCommands() {
    }

    public static void register(@NotNull CommandRegistry registry) {
        registry.register(CONFIGURE_TOOLS, Translations.translate("Configure Tools"));
        registry.register(RUN_TOOL, Translations.translate("Run Tool"));
    }
}
