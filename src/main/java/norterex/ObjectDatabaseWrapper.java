/*
 * Adapts an ObjectDatabase to ObjectLookup by passing each readObject call straight to open with
 * the same id and type, where the type may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectDatabaseWrapper implements ObjectLookup {
    private final ObjectDatabase database;

    public ObjectDatabaseWrapper(ObjectDatabase database) {
        this.database = database;
    }

    @Override
    public @NotNull GitObject readObject(@NotNull ObjectId oid, @Nullable GitObjectType type) throws CorruptObjectException, MissingObjectException, TypeMismatchException {
        return database.open(oid, type);
    }
}
