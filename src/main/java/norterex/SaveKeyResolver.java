/*
 * Resolves a save request to the object key of one side of a change node. A request naming another
 * key is declined with null. Otherwise that side's text is written through the node's source with
 * the side's options and progress sink, and the key is returned.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Saves the text of one side of the contents of a changes view to where that side was loaded from.
 */
final class SaveKeyResolver implements KeyResolver {
    @NotNull
    private final DiffContentLoader model;
    @NotNull
    private final DiffContents contents;
    @NotNull
    private final DiffSide side;

    SaveKeyResolver(@NotNull DiffContentLoader model, @NotNull DiffContents contents, @NotNull DiffSide side) {
        this.model = model;
        this.contents = contents;
        this.side = side;
    }

    @Override
    public NodeHandle getSource() {
        // The contents' node must be a ChangeNode; any other node makes this cast throw
        // ClassCastException.
        return ((ChangeNode) contents.getNode()).getPathInfo();
    }

    @Nullable
    @Override
    public ObjectKey resolve(@NotNull GitRepository repo, @Nullable ObjectKey key) throws IOException, RequestCancelledException {
        final ChangeNode node = (ChangeNode) contents.getNode();
        // Pairing the node's key with the side's ordinal gives the two sides of one node distinct
        // keys.
        final ObjectKey savedKey = new ObjectKey(node.getKey(), side.ordinal());
        // A null key lets the save go ahead.
        if (key != null && !ObjectKey.sameKey(key, savedKey)) {
            return null;
        }
        final WriteOptions options = side.isLeft() ? node.leftOptions : node.rightOptions;
        final ProgressSink separator = side.isLeft() ? node.leftProgress : node.rightProgress;
        // A side lacking write options or a progress sink can't be written, so this throws rather
        // than declining with null.
        if (options == null || separator == null) {
            throw new IOException("The " + side.name().toLowerCase() + " side of " + node + " can't be saved.");
        }
        node.source.write(side.isLeft() ? node.getLeft() : node.getRight(), options, separator, repo);
        return savedKey;
    }
}
