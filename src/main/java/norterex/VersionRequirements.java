package norterex;

/**
 * The Git versions the application needs and recommends.
 */
final class VersionRequirements {
    static final String minVersion = GitMinimumVersions.REQUIRED;
    // the newest version whose features are used
    static final String recommendedVersion = "2.29.0";

    private VersionRequirements() {
    }
}
