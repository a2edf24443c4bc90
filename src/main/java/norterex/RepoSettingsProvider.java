/*
 * Exposes a ConfigHolder's repository settings and depth, calling getConfig on every request, so
 * nothing is cached here.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepoSettingsProvider implements SettingsSource {
    private final ConfigHolder repo;

    public RepoSettingsProvider(@NotNull ConfigHolder repo) {
        this.repo = repo;
    }

    @Override
    public RepoSettings getSettings() {
        return repo.getConfig().getRepoSettings();
    }

    @Override
    public int getDepth() {
        return repo.getConfig().getDepth();
    }
}
