/*
 * Accepts a node only when every given filter accepts it. The filters are checked in order and
 * checking stops at the first rejection, so later filters are not called. With no filters, every
 * node is accepted.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Accepts the commits that all the given filters accept.
 */
class AndFilter implements NodeFilter
{
    private final NodeFilter[] filters;

    AndFilter(@NotNull NodeFilter... filters)
    {
        // The varargs array is stored as passed, so an array handed in by the caller stays shared.
        this.filters = filters;
    }

    @Override
    public boolean accept(@NotNull FilterNode node)
    {
        for (NodeFilter filter : filters) {
            if (!filter.accept(node)) {
                return false;
            }
        }
        return true;
    }
}
