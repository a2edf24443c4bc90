package norterex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * Collects entries by their full path and writes them as a tree with its subtrees into the repository.
 */
public final class TreeBuilder {
    @NotNull
    private final Repository2 repository;
    private final Map<String, Object[]> entries = new TreeMap<>();

    public TreeBuilder(@NotNull Repository2 repository) {
        this.repository = repository;
    }

    /** Adds the blob, link or submodule {@code id} of the given mode at the full path. */
    public void add(@NotNull byte[] rawPath, @NotNull Object id, @NotNull Object mode) {
        entries.put(new String(rawPath, StandardCharsets.UTF_8), new Object[]{id, mode});
    }

    @NotNull
    public ObjectId build() throws GitException {
        return writeLevel(entries);
    }

    @NotNull
    private ObjectId writeLevel(@NotNull Map<String, Object[]> level) throws GitException {
        final Map<String, Map<String, Object[]>> subtrees = new TreeMap<>();
        final List<CommentBundle> items = new ArrayList<>();
        for (Map.Entry<String, Object[]> entry : level.entrySet()) {
            final String path = entry.getKey();
            final int slash = path.indexOf('/');
            if (slash < 0) {
                items.add(new CommentBundle(path.getBytes(StandardCharsets.UTF_8), entry.getValue()[0], entry.getValue()[1]));
            } else {
                subtrees.computeIfAbsent(path.substring(0, slash), name -> new TreeMap<>()).put(path.substring(slash + 1), entry.getValue());
            }
        }
        for (Map.Entry<String, Map<String, Object[]>> subtree : subtrees.entrySet()) {
            items.add(new CommentBundle(subtree.getKey().getBytes(StandardCharsets.UTF_8), writeLevel(subtree.getValue()), ObjectType.TREE));
        }
        // Git orders a tree's entries by name, a subtree's name as if it ended with '/'.
        items.sort((a, b) -> {
            final byte[] nameA = (byte[]) a.first;
            final byte[] nameB = (byte[]) b.first;
            return Utf8Codec.compareRawBytes(nameA, 0, nameA.length, a.third == ObjectType.TREE, nameB, 0, nameB.length, b.third == ObjectType.TREE);
        });
        return repository.writeTree(items);
    }
}
