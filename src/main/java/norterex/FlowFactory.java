package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The options of an operation's flow, kept in the preferences under the flow's key (e.g. {@code std.rebase.autoStash}).
 */
public final class FlowFactory {
    @NotNull
    private final String key;
    @NotNull
    private final Preferences preferences;

    private FlowFactory(@NotNull String key, @NotNull Preferences preferences) {
        this.key = key;
        this.preferences = preferences;
    }

    @NotNull
    public static FlowFactory create(@NotNull String key, @NotNull Preferences preferences) {
        return new FlowFactory(key, preferences);
    }

    public boolean getBoolean(@NotNull String option, boolean defaultValue) {
        return preferences.getBoolean(key + "." + option, defaultValue);
    }
}
