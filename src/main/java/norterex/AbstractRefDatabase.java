/*
 * Abstract ref store plus its factory, which uses a reftable store in the common directory when
 * one opens and file-based refs otherwise. A class-wide list of extra top-level ref names is read
 * once from a property. mergeRefs resolves symbolic refs against name-sorted lists in repeated
 * passes, inserting each resolved ref into the sorted list through insertSorted.
 */
package norterex;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRefDatabase implements AutoCloseable {

    static final Logger log = LoggerFactory.getLogger("norterex.core.refs");

    @NotNull
    public abstract RefDatabaseSnapshot snapshot() throws RefException;

    public abstract void scanRefs(@NotNull String prefix, boolean singleRef, @NotNull RefProcessor processor);

    @Nullable
    public abstract StoredRef findRef(@NotNull String refName);

    @Nullable
    public abstract Branch resolveObject(@NotNull String longName) throws RefException;

    @Nullable
    public abstract ApiPair resolveRef(@NotNull String name, boolean fullResolve);

    public abstract boolean hasRefs();

    @Override
    public abstract void close();

    public static AbstractRefDatabase create(@NotNull Path gitDir, @NotNull Path commonDir, @NotNull PackedRefsReader reader, @NotNull ObjectIdFactory format) {
        // A null store means no reftable here, so the file-based database gets both directories,
        // the reader and the format.
        final ReftableStore store = ReftableStore.open(commonDir, format);
        if (store != null) return new PackedRefsParser(store);
        else return new FileRefDatabase(gitDir, commonDir, reader, format);
    }

    /**
     * Built once when the class loads; List.copyOf makes it unmodifiable.
     */
    public static final List additionalTopLevelRefs = List.copyOf(readAdditionalRefs());

    private static List readAdditionalRefs() {
        String additionalRefsString = StringUtil.emptyIfNull(new AdditionalRefsProperty().getValue());
        // Example: " FETCH_HEAD , refs/x,AUTO" gives ["FETCH_HEAD", "AUTO"], since entries are
        // trimmed and any containing "/" are dropped.
        return Arrays.stream(additionalRefsString.split(","))
                .map(String::trim)
                .filter(r -> !r.contains("/"))
                .collect(Collectors.toList());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void mergeRefs(List refs, List symRefs, List allRefs, List resultList) {
        Set resolved = new HashSet<>(symRefs);
        while (resolved.size() > 0) {
            boolean anyTaken = false;

            // Iterates a copy because resolved loses elements inside the loop, which would
            // otherwise break iteration of the HashSet.
            for (final Object r : new HashSet<>(resolved)) {
                final SymbolicRef target = (SymbolicRef) r;
                final String name = target.getName();

                int x = Lists.binarySearch(refs, (value) -> ((ObjectRef) value).getName().compareTo(name));
                if (x >= 0) {
                    final ObjectRef parentRef = (ObjectRef) refs.get(x);
                    target.update(parentRef, parentRef.getObjectId());
                    insertSorted(target, allRefs);
                    resolved.remove(target);
                    anyTaken = true;
                } else {
                    x = Lists.binarySearch(allRefs, (value) -> ((SymbolicRef) value).getName().compareTo(name));
                    if (x >= 0) {
                        final SymbolicRef parentSymRef = (SymbolicRef) allRefs.get(x);
                        target.update(parentSymRef, parentSymRef.getObjectId());
                        insertSorted(target, allRefs);
                        resolved.remove(target);
                        anyTaken = true;
                    }
                }
            }
            if (!anyTaken) {
                break;
            }
        }
        // Only refs that no pass could resolve remain here.
        resultList.addAll(Lists.sorted(resolved, Comparator.comparing(StoredRef::getName)));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void insertSorted(@NotNull final SymbolicRef ref, @NotNull final List sorted) {
        final int x = Lists.binarySearch(sorted, (value) -> ((StoredRef) value).getName().compareTo(ref.getName()));
        // A negative result encodes the insertion point as -(point + 1), e.g. -3 means index 2,
        // and proves the name is not already in the list.
        Assertions.assertTrue(x < 0);
        sorted.add(-(x + 1), ref);
    }
}
