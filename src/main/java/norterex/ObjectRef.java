/*
 * A stored ref that carries its object id and, when known, its peeled state. The two factories
 * choose between an UnresolvedRef and an anonymous peeled subclass, working either from an
 * explicit peeled id or from a packed-refs flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ObjectRef extends StoredRef {

    @NotNull
    public static ObjectRef create(@NotNull String name, @NotNull ObjectId objectId, @Nullable ObjectId peeledId) {
        // Without a peeled id the ref does not count as peeled, so it becomes an UnresolvedRef.
        if (peeledId == null) {
            return new UnresolvedRef(name, objectId);
        }
        return new ObjectRef(name, objectId) {
            @Override
            public boolean isPeeled() {
                return true;
            }

            @Override
            public ObjectId peeledId() {
                return peeledId;
            }
        };
    }

    /** A ref of a packed-refs file; {@code peeled} tells that the file lists a peeled id for each annotated tag. */
    @NotNull
    public static ObjectRef create(@NotNull String name, @NotNull ObjectId objectId, boolean peeled) {
        if (!peeled) {
            return new UnresolvedRef(name, objectId);
        }
        // Here isPeeled is true while peeledId stays null, because this factory is given no peeled
        // id.
        return new ObjectRef(name, objectId) {
            @Override
            public boolean isPeeled() {
                return true;
            }

            @Override
            public ObjectId peeledId() {
                return null;
            }
        };
    }

    private final String name;
    private final ObjectId objectId;

    protected ObjectRef(@NotNull String name, @NotNull ObjectId objectId) {
        super(name);
        this.name = name;
        this.objectId = objectId;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    @Override
    public ObjectId getObjectId() {
        return objectId;
    }

    public abstract boolean isPeeled();

    @Nullable
    public abstract ObjectId peeledId();

    @Nullable
    @Override
    public ObjectId getPeeledId() {
        // Delegates to the subclass's peeledId, so the answers of both factories reach callers of
        // the inherited accessor.
        return peeledId();
    }

    @Override
    public String toString() {
        return name + "=" + objectId;
    }
}
