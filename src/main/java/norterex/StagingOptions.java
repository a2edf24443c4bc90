package norterex;

/**
 * Whether the commands that stage or unstage all files of the working tree are offered.
 */
public final class StagingOptions {
    public static final boolean stageAllEnabled = Boolean.parseBoolean(System.getProperty("norterex.stageAll", "true"));
    public static final boolean unstageAllEnabled = Boolean.parseBoolean(System.getProperty("norterex.unstageAll", "true"));

    private StagingOptions() {
    }
}
