package norterex;

/**
 * How a commit of the branch view relates to the current branch and its upstream.
 */
public enum Kind {
    AHEAD,
    BEHIND,
    AUXILIARY,
    CURRENT_BRANCH,
    ALTERNATE_BASE,
    INCOMING_BASE,
    REACHABLE
}
