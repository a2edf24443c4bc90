package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;

/**
 * The repositories and preferences that the window controllers work on.
 */
public interface ModelState {
    @NotNull
    RepositoryRegistry getRepositoryRegistry();

    @NotNull
    Preferences getPreferences();

    @NotNull
    WorkspaceHistory getWorkspaceHistory();

    @NotNull
    PasswordStore getPasswordStore();

    @NotNull
    AppContext getContext();

    @NotNull
    AppContext getServices();
}
