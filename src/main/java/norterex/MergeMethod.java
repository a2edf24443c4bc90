/*
 * Three merge strategies, each carrying the upper-case label that getLabel returns, which differs
 * from the lower-case constant name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public enum MergeMethod
{
    merge("MERGE"),
    squash("SQUASH"),
    rebase("REBASE")
    ;

    private final String label;

    private MergeMethod(@NotNull final String label)
    {
        this.label = label;
    }

    @NotNull
    public String getLabel()
    {
        return label;
    }
}
