package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Accepts the commits that are the parent of a commit the given filter accepts.
 */
class ParentFilter implements NodeFilter
{
    private final NodeFilter filter;

    ParentFilter(@NotNull NodeFilter filter)
    {
        this.filter = filter;
    }

    @Override
    public boolean accept(@NotNull FilterNode node)
    {
        for (Object child : node.getChildren()) {
            if (filter.accept((FilterNode) child)) {
                return true;
            }
        }
        return false;
    }
}
