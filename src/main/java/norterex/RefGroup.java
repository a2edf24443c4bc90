/*
 * Bundles a group's refs and stashes with current and hidden flags and an optional owning
 * renderer. The ref list is copied at construction. The stash list is kept as passed and is handed
 * out only through a read-only view. EMPTY is a shared instance with no refs, stashes or owner.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefGroup {
    public static final RefGroup EMPTY = new RefGroup(false, false, Collections.<RemoteItem>emptyList(), Collections.<StashItem>emptyList(), (BadgeRenderer)null);
    private final boolean current;
    private final boolean hidden;
    private final List<RemoteItem> refs;
    private final List<StashItem> stashes;
    @Nullable
    private final BadgeRenderer owner;

    public RefGroup(boolean current, boolean hidden, @NotNull List<RemoteItem> refs, @NotNull List<StashItem> stashes, @Nullable BadgeRenderer owner) {
        this.current = current;
        this.hidden = hidden;
        this.stashes = stashes;
        this.owner = owner;
        // Because of the copy, later changes to the caller's ref list do not alter this group.
        this.refs = new ArrayList();
        this.refs.addAll(refs);
    }

    public boolean isCurrent() {
        return this.current;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean hasRefs() {
        return this.refs.size() > 0;
    }

    @Nullable
    public RemoteItem getSingleRef() {
        List<RemoteItem> list = new ArrayList();
        list.addAll(this.refs);
        // Returns null for zero or several refs, so a caller gets a ref only when exactly one
        // exists.
        return list.size() == 1?list.getFirst():null;
    }

    public boolean hasStashes() {
        return this.stashes.size() > 0;
    }

    @NotNull
    public StashItem getFirstStash() {
        // Throws on an empty stash list, so call hasStashes first.
        return this.stashes.getFirst();
    }

    public List<StashItem> getStashes() {
        return Collections.unmodifiableList(this.stashes);
    }

    @Nullable
    public BadgeRenderer getOwner() {
        return this.owner;
    }
}
