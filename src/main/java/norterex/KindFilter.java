package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Accepts the commits that have all the given kinds.
 */
class KindFilter implements NodeFilter
{
    private final KindSet kinds;

    KindFilter(@NotNull Kind... kinds)
    {
        this.kinds = new KindSet(kinds);
    }

    /**
     * Looks only at the node's kinds.
     */
    @Override
    public boolean accept(@NotNull FilterNode node)
    {
        return kinds.matches(node.getKinds());
    }
}
