package norterex;

public final class NodeCacheHandlers {
    /** Reports a walk over more than the roots by throwing, so that it shows up during development. */
    public static final WalkOnlyRootsHandler REPORT = WalkOnlyRootsHandler.throwing;

    private NodeCacheHandlers() {
    }
}
