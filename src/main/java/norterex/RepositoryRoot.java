/*
 * Holds a found working-tree root, the node key of the requested path inside it, and an optional
 * commit id. The constructor is protected, and filter is also readable as a package-visible field.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryRoot {

    private final Path root;
    private final ContextRef rootKey;
    final ObjectId filter;

    protected RepositoryRoot(@NotNull Path root, @NotNull ContextRef rootKey, @Nullable ObjectId filter) {
        this.root = root;
        this.rootKey = rootKey;
        this.filter = filter;
    }

    @NotNull
    public Path getRoot() {
        return this.root;
    }

    @NotNull
    public ContextRef getRootKey() {
        return this.rootKey;
    }

    @Nullable
    public ObjectId getFilter() {
        // Returns the stored id, or null when none was resolved.
        return this.filter != null ? this.filter : null;
    }
}
