package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the panel of a repository's running commands gets from the application: the view context of its output
 * window and the preferences that decide whether the output shows again after a failed command.
 */
public interface RepoContext extends ViewContext {
    @NotNull
    default Preferences getResult() {
        return getPreferences();
    }
}
