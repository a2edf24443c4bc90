/*
 * Wraps another ObjectLookup with a map from id to object and counts hits and misses, which
 * toString reports with the entry count. A lookup is a hit only when a cached object exists and
 * either no type was asked for or the types match.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectCache implements ObjectLookup {
    private final Map entries;
    private final ObjectLookup delegate;
    private int hits;
    private int misses;

    public ObjectCache(@NotNull ObjectLookup delegate) {
        entries = new HashMap();
        this.delegate = delegate;
    }

    @Override
    public String toString() {
        return "count=" + this.entries.size() + ",hits=" + this.hits + ",misses=" + this.misses;
    }

    @Override
    @NotNull
    public GitObject readObject(@NotNull ObjectId id, @Nullable GitObjectType type) throws CorruptObjectException, MissingObjectException, TypeMismatchException {
        GitObject u = (GitObject)this.entries.get(id);
        // On a type mismatch the call counts as a miss and goes to the delegate. If the delegate
        // returns, its result replaces the cached entry.
        if (u != null && (type == null || u.getType() == type)) {
            ++this.hits;
            return u;
        } else {
            ++this.misses;
            // Exceptions from the delegate propagate before the put, so failed reads are never
            // cached.
            u = this.delegate.readObject(id, type);
            this.entries.put(id, u);
            return u;
        }
    }
}
