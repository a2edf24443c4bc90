package norterex;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The refs of a repository as read from its ref store.
 */
public final class RefListing extends AbstractCollection<Branch> {
    @NotNull
    private final Set<Branch> refs;

    public RefListing(@NotNull Set<Branch> refs) {
        this.refs = refs;
    }

    @NotNull
    @Override
    public Iterator<Branch> iterator() {
        return refs.iterator();
    }

    @Override
    public int size() {
        return refs.size();
    }

    /** The refs which are no branch, tag or note, like those a code review server keeps. */
    @NotNull
    public List<Branch> getOtherRefs() {
        final List<Branch> other = new ArrayList<>();
        for (Branch ref : refs) {
            if (ref.isOtherRef() && !ref.isHidden()) {
                other.add(ref);
            }
        }
        return other;
    }
}
