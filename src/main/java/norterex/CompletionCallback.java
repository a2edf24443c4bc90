/*
 * Supplies a UI context, a repository context and license information.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CompletionCallback {
    @NotNull
    UiContext getProjectConfig();

    @NotNull
    GitRepoContext getSession(boolean forceNew);

    @NotNull
    LicenseInfo getState();
}
