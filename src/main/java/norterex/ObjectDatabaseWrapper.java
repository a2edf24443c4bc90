package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectDatabaseWrapper implements ObjectSource2 {
    private final ObjectDatabase database;

    public ObjectDatabaseWrapper(ObjectDatabase database) {
        this.database = database;
    }

    @Override
    public @NotNull GitObject readObject(@NotNull ObjectId oid, @Nullable ObjectType2 type) throws CorruptObjectException, MissingObjectException, TypeMismatchException {
        return database.open(oid, type);
    }
}
