/*
 * Lists status scopes, each with the lowercase label that toString returns and two flags saying
 * whether it covers the index and the worktree. MIXED and CONFLICTS both set both flags.
 */
package norterex;

public enum StatusScope {
    NONE("none", false, false), INDEX("index", true, false), WT("wt", false, true), MIXED("mixed", true, true), CONFLICTS("conflicts", true, true);

    private final String label;
    private final boolean indexed;
    private final boolean worktree;

    private StatusScope(String name, boolean indexed, boolean worktree) {
        this.label = name;
        this.indexed = indexed;
        this.worktree = worktree;
    }

    @Override
    public String toString() {
        return this.label;
    }

    public boolean isIndexed() {
        return this.indexed;
    }

    public boolean isWorktree() {
        return this.worktree;
    }

}
