package norterex;

/**
 * Where a clone takes the repository settings and the depth from.
 */
public interface SettingsSource {
    RepoSettings getSettings();

    default RepoSettings getRepoSettings() {
        return getSettings();
    }

    int getDepth();
}
