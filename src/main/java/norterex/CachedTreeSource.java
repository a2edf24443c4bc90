/*
 * Loads a tree object through the object lookup into one reusable TreeCursor, then hands each
 * entry accessor straight to that cursor. openTree runs the access guard, reads the tree, and if
 * it is missing asks the repository's object filter about it and retries the read once only when
 * the filter reports success.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CachedTreeSource implements TreeEntryReader {
    /**
     * Built once from the repository's object format and reused by every openTree call, so an
     * instance walks one tree at a time and each open replaces the previous one.
     */
    private final TreeCursor treeBuffer;
    private final ObjectLookup objectLookup;
    @NotNull
    private final Repository2 repository;
    @NotNull
    private final AccessGuard guard;

    public CachedTreeSource(@NotNull ObjectLookup objectLookup, @NotNull Repository2 repository, @NotNull AccessGuard guard) {
        this.objectLookup = objectLookup;
        this.repository = repository;
        this.guard = guard;
        this.treeBuffer = new TreeCursor(repository.layout.getObjectFormat());
    }

    @Override
    public void openTree(@NotNull ObjectId tree) throws GitException {
        // The guard runs only here; next(), isAtEnd() and the accessors reach the cursor without
        // it.
        this.guard.run();

        try {
            try {
                this.treeBuffer.openTree((ByteArrayObject)this.objectLookup.readObject(tree, GitObjectType.tree));
            } catch (MissingObjectException missing) {
                // give the object filter a chance to supply the missing tree, then retry once
                try {
                    // The tree goes in as a one-element set with ignoreNonTrees true; a false
                    // result rethrows the original missing-object error wrapped in GitException.
                    if (this.repository.getObjectFilter().checkTreesFlagged(Collections.singleton(tree), true, this.repository)) {
                        this.treeBuffer.openTree((ByteArrayObject)this.objectLookup.readObject(tree, GitObjectType.tree));
                    } else {
                        throw new GitException(missing);
                    }
                } catch (GitException e) {
                    // Inner failures become IOException so that the outer catch turns every error
                    // path into one GitException.
                    throw new IOException(e);
                }
            }
        } catch (IOException e) {
            throw new GitException(e);
        }

        this.treeBuffer.next();
    }

    @Override
    public boolean isAtEnd() {
        return this.treeBuffer.isAtEnd();
    }

    @Override
    public void next() {
        this.treeBuffer.next();
    }

    @Override
    @NotNull
    public String getName() {
        String name = this.treeBuffer.getName();
        return name;
    }

    @Override
    @NotNull
    public byte[] getNameBytes() {
        byte[] nameBytes = this.treeBuffer.getNameBytes();

        return nameBytes;
    }

    @Override
    @Nullable
    public ObjectId getId() {
        return this.treeBuffer.getId();
    }

    @Override
    @NotNull
    public ObjectType getType() {
        ObjectType type = this.treeBuffer.getType();

        return type;
    }
}
