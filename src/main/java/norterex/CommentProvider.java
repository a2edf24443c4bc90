/*
 * Supplies an optional ActionHandler for a commit, and empty() gives a provider that always
 * returns null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommentProvider
{
    @Nullable ActionHandler getComment( @NotNull Commit r );

    static CommentProvider empty()
    {
        return r -> null;
    }
}
