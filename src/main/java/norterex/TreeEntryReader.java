/*
 * Reads a tree object entry by entry: openTree positions the reader on a tree, then isAtEnd and
 * next step through it while the getters read the current entry. The default methods only forward
 * to these.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the entries of one tree object after another.
 */
interface TreeEntryReader {
    void openTree(@NotNull ObjectId tree) throws GitException;
    boolean isAtEnd();
    void next();
    @NotNull String getName();
    @NotNull byte[] getNameBytes();
    @Nullable ObjectId getId();
    @NotNull ObjectType getType();

    default void reset(@NotNull ObjectId tree) throws GitException {
        openTree(tree);
    }

    default boolean eof() {
        return isAtEnd();
    }

    @Nullable
    default ObjectId getObjectId() {
        return getId();
    }
}
