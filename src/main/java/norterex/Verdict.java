package norterex;

/**
 * How a walk through the commit graph treats a commit.
 */
public enum Verdict {
    IGNORED, EXCLUDED, MERGE, VISIT
}
