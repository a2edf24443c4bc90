package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the command registration needs of the application: the preferences with the user's key bindings.
 */
public interface ApplicationContext {
    @NotNull
    KeyPreferences getPreferences();

    interface KeyPreferences {
        @NotNull
        KeyBindings getKeyBindings();
    }
}
