package norterex;

import org.jetbrains.annotations.NotNull;

public interface RequestBuilder
{
    /**
     * Nothing is requested until apply is called on the returned Executable.
     */
    Executable build(@NotNull PullRequestContext context);

    /** The request that reads the user of the account, made while the callback's window waits for the account. */
    @NotNull
    static RequestBuilder forCallback(@NotNull UiContext callback)
    {
        return context -> context::getUser;
    }
}
