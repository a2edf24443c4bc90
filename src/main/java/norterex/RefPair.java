/*
 * Pairs an object id with a ref as an immutable RefWithId value. getBranch and getRemote return
 * the same two parts as getHead and getRepository. Two pairs are equal when both parts are equal,
 * and the hash XORs the two part hashes to match. The static helpers turn a collection of pairs
 * into a list of refs or a list of ids, in iteration order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RefPair implements RefWithId {

    private final ObjectId objectId;
    private final Branch ref;

    public static List refsOf(Collection pairs) {
        List result = new ArrayList();
        // The raw collection is cast per element, so any element that is not a RefWithId throws
        // ClassCastException.
        for (RefWithId p : (Collection<RefWithId>) pairs)
            result.add(p.getHead());
        return result;
    }

    public static List objectIdsOf(Collection pairs) {
        List result = new ArrayList();
        for (RefWithId p : (Collection<RefWithId>) pairs)
            result.add(p.getRepository());
        return result;
    }

    public RefPair(@NotNull ObjectId objectId, @NotNull Branch ref) {
        this.objectId = objectId;
        this.ref = ref;
    }

    @Override
    @NotNull
    public ObjectId getRepository() {
        return objectId;
    }

    @Override
    @NotNull
    public Branch getHead() {
        return ref;
    }

    @NotNull
    public Branch getBranch() {
        return ref;
    }

    @NotNull
    public ObjectId getRemote() {
        return objectId;
    }

    @Override
    public String toString() {
        return objectId + "(" + ref + ")";
    }

    @Override
    public boolean equals(Object object) {
        // Exact class comparison means a subclass instance never equals a RefPair, even when its
        // parts are equal.
        if (object == null || object.getClass() != this.getClass())
            return false;

        RefPair other = (RefPair) object;
        return objectId.equals(other.objectId) && ref.equals(other.ref);
    }

    @Override
    public int hashCode() {
        return objectId.hashCode() ^ ref.hashCode();
    }
}
