package norterex;

import org.jetbrains.annotations.NotNull;

public interface RequestBuilder
{
    Executable build(@NotNull PullRequestContext context);
}
