package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Accepts the commits that any of the given filters accepts.
 */
class OrFilter implements NodeFilter
{
    private final NodeFilter[] filters;

    OrFilter(@NotNull NodeFilter... filters)
    {
        this.filters = filters;
    }

    @Override
    public boolean accept(@NotNull FilterNode node)
    {
        // Stops at the first filter that accepts; with no filters, nothing is accepted.
        for (NodeFilter filter : filters) {
            if (filter.accept(node)) {
                return true;
            }
        }
        return false;
    }
}
