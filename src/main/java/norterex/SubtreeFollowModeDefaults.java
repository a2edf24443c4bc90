package norterex;

/**
 * The subtree follow mode of a repository with no stored choice.
 */
final class SubtreeFollowModeDefaults {
    static final SubtreeFollowMode DEFAULT = SubtreeFollowMode.FOLLOW;

    private SubtreeFollowModeDefaults() {
    }
}
