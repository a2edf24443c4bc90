package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What a {@link ParentUrlResolver} found: whether it could ask the hosting provider at all, and the clone URL of
 * the repository's parent (upstream) repository, if it has one.
 */
public final class ParentUrl {
    @Nullable
    private final Object parent;
    private final boolean available;

    /**
     * @param parent    the parent repository: its {@link Location} or its clone URL
     * @param available whether the provider could be asked
     */
    public ParentUrl(@Nullable Object parent, boolean available) {
        this.parent = parent;
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }

    @Nullable
    public Location getUrl() {
        if (parent == null || parent instanceof Location) {
            return (Location) parent;
        }
        return Location.parse(parent.toString());
    }
}
