package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A request of a hosting provider's web API that the user started for one repository: its key and the window
 * that shows its progress.
 */
final class ApiRequest {
    @NotNull
    private final RepoId repoId;
    @Nullable
    private final String key;
    @NotNull
    private final UiContext uiContext;

    ApiRequest(@NotNull RepoId repoId, @Nullable String key, @NotNull UiContext uiContext) {
        this.repoId = repoId;
        this.key = key;
        this.uiContext = uiContext;
    }

    @NotNull
    RepoId getRepoId() {
        return repoId;
    }

    @Nullable
    String getKey() {
        return key;
    }

    /** The window the request's dialogs and progress are shown on. */
    @NotNull
    UiContext getOptions() {
        return uiContext;
    }
}
