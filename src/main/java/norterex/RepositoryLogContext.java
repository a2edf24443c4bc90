package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the settings keep for the log of one repository: the roots it was last shown with.
 */
public final class RepositoryLogContext {
    private static final String PRIMARY = "primaryFilter";
    private static final String SECONDARY = "secondaryFilter";

    @NotNull
    private final SettingsStore store;

    public RepositoryLogContext(@NotNull SettingsStore logRoots, @NotNull RepoRef repository) {
        this.store = logRoots.getSection(repository.getPath().toString());
    }

    /** The stored roots of the repository's log, which a load reads and the user's choice of roots writes. */
    @NotNull
    public RefFilterFactory getConfig() {
        return () -> new LogRootSettings() {
            @Nullable
            @Override
            public String getPrimaryFilter() {
                return store.getString(PRIMARY, null);
            }

            @Nullable
            @Override
            public String getSecondaryFilter() {
                return store.getString(SECONDARY, null);
            }

            @Override
            public void setRoots(@Nullable String primaryFilter, @Nullable String secondaryFilter) {
                store.setString(PRIMARY, primaryFilter);
                store.setString(SECONDARY, secondaryFilter);
            }
        };
    }
}
