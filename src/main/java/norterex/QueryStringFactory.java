package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Expands an initial search filter into a non-null list of query strings.
 */
public interface QueryStringFactory
{
    @NotNull
    List createQueryStrings(@NotNull final String initialFilter);
}
