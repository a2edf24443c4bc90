package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Orders object ids by their bytes, as Git sorts them.
 */
public final class ObjectIdOrder implements Comparator<ObjectId> {
    public static final ObjectIdOrder ORDER = new ObjectIdOrder();
    public static final ObjectIdOrder BY_ID = ORDER;

    private ObjectIdOrder() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(@NotNull ObjectId a, @NotNull ObjectId b) {
        return a.compareTo(b);
    }
}
