package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The entries of one tree of a notes ref, sorted by name: note blobs named after the annotated object, or fan-out
 * directories named after a prefix of it.
 */
final class NotesTree {
    @NotNull
    private final byte[][] names;
    @NotNull
    private final ObjectType[] types;
    @NotNull
    private final ObjectId[] ids;

    private NotesTree(@NotNull byte[][] names, @NotNull ObjectType[] types, @NotNull ObjectId[] ids) {
        this.names = names;
        this.types = types;
        this.ids = ids;
    }

    @NotNull
    static NotesTree load(@NotNull ObjectId treeId, @NotNull Repository2 repository) throws GitException {
        TreeCursor cursor = repository.createTreeWalker(treeId);
        List<byte[]> names = new ArrayList<>();
        List<ObjectType> types = new ArrayList<>();
        List<ObjectId> ids = new ArrayList<>();
        while (cursor.next()) {
            names.add(cursor.getNameBytes());
            types.add(cursor.getType());
            ids.add(cursor.getId());
        }
        return new NotesTree(names.toArray(new byte[0][]), types.toArray(new ObjectType[0]), ids.toArray(new ObjectId[0]));
    }

    /**
     * The position of the entry named like {@code path} from {@code offset} on, or {@code -(insertion point + 1)}.
     */
    int indexOf(@NotNull byte[] path, int offset) {
        int low = 0;
        int high = names.length - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int cmp = Arrays.compareUnsigned(names[mid], 0, names[mid].length, path, offset, path.length);
            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }

    @NotNull
    byte[][] getNames() {
        return names;
    }

    @NotNull
    ObjectType[] getTypes() {
        return types;
    }

    @NotNull
    ObjectId[] getIds() {
        return ids;
    }
}
