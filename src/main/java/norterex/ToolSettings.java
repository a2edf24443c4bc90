package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The external tool chosen for a kind of work: its program and arguments, none for the built-in one.
 */
public abstract class ToolSettings {
    private static final String COMMAND = "command";
    private static final String ARGUMENTS = "arguments";

    @NotNull
    protected final SettingsStore store;

    protected ToolSettings(@NotNull SettingsStore store) {
        this.store = store;
    }

    /** The title of the settings page. */
    @NotNull
    public abstract String getTitle();

    /** The program of the external tool, null for the built-in one. */
    @Nullable
    public String getCommand() {
        return store.getString(COMMAND, null);
    }

    public void setCommand(@Nullable String command) {
        store.setString(COMMAND, command);
    }

    @NotNull
    public String getArguments() {
        final String arguments = store.getString(ARGUMENTS, null);
        return arguments != null ? arguments : "";
    }

    public void setArguments(@NotNull String arguments) {
        store.setString(ARGUMENTS, arguments);
    }
}
