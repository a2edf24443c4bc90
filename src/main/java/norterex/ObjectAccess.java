/*
 * Reads objects through a wrapper around the object database. When an object is missing, it asks
 * the filter checker whether the object can be provided for the repository and, if so, reads it
 * once more. getObject gives the same read with the failure types folded into GitException, and
 * close closes the database.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObjectAccess implements ObjectLookup {
    @NotNull
    private final ObjectDatabase database;
    @NotNull
    private final ObjectSetChecker filter;
    @NotNull
    private final Repository2 repository;
    @NotNull
    private final ObjectDatabaseWrapper reader;

    public ObjectAccess(@NotNull ObjectDatabase database, @NotNull ObjectSetChecker filter, @NotNull Repository2 repository) {
        this.database = database;
        this.filter = filter;
        this.repository = repository;
        this.reader = new ObjectDatabaseWrapper(database);
    }

    @NotNull
    public ObjectDatabase getDatabase() {
        return database;
    }

    @Override
    @NotNull
    public GitObject readObject(@NotNull ObjectId id, @Nullable GitObjectType type) throws CorruptObjectException, MissingObjectException, TypeMismatchException {
        try {
            return reader.readObject(id, type);
        } catch (MissingObjectException e) {
            // a partial clone may fetch the missing object on demand
            try {
                // If the checker says no or fails itself, the original MissingObjectException is
                // rethrown, so callers see the missing id and not the checker's error.
                if (!filter.checkTrees(Collections.singleton(id), repository)) {
                    throw e;
                }
            } catch (GitException ex) {
                throw e;
            }
            // Only one retry is made, and a failure here goes straight to the caller.
            return reader.readObject(id, type);
        }
    }

    @NotNull
    public GitObject getObject(@NotNull ObjectId id, @Nullable GitObjectType type) throws GitException {
        try {
            return readObject(id, type);
        } catch (RefException e) {
            throw new GitException(e);
        }
    }

    public void close() {
        // The reader wraps this same database, so no reads may follow close.
        database.close();
    }
}
