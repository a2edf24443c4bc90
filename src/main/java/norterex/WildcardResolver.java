package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Service interface for resolving wildcard queries.
 */
public interface WildcardResolver {
    /**
     * Returns the set of branches that the given wildcard arguments resolve to.
     */
    Set<Branch> resolveWildcard(@NotNull List arguments);
}
