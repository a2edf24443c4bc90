package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the results of a search once it is complete, with a message when the search failed.
 */
@FunctionalInterface
public interface SearchResultConsumer {
    void accept(@NotNull List results, @Nullable String errorMessage);
}
