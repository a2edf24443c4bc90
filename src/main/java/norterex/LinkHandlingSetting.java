package norterex;

/**
 * How links in drawn rows react to the mouse: the time it rests on a link before the link shows as clickable.
 */
public final class LinkHandlingSetting {
    private final int hoverDelay;

    public LinkHandlingSetting(int hoverDelay) {
        this.hoverDelay = hoverDelay;
    }

    public int getHoverDelay() {
        return hoverDelay;
    }
}
