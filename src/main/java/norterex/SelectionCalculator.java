package norterex;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Carries a selection over when the entries of a list are replaced: entries with the key of a selected one stay
 * selected; when none is left, the entry at the place of the first selected one is taken.
 */
public final class SelectionCalculator {
    private SelectionCalculator() {
    }

    /** The former selection first and the former entries second; these come as a set, without the place of a selected one. */
    @NotNull
    public static <T> Set<T> calculate(@NotNull List<T> oldSelection, @NotNull Set<T> oldEntries, @NotNull List<T> newEntries,
                                       boolean selectFirst, @NotNull Function<T, ?> keyOf) {
        return preserveSelection(List.of(), new HashSet<>(oldSelection), newEntries, selectFirst, keyOf);
    }

    @NotNull
    public static <T> Set<T> preserveSelection(@NotNull List<T> oldEntries, @NotNull Set<T> oldSelection, @NotNull List<T> newEntries,
                                               boolean selectFirst, @NotNull Function<T, ?> keyOf) {
        final Set<Object> selectedKeys = new HashSet<>();
        for (T entry : oldSelection) {
            selectedKeys.add(keyOf.apply(entry));
        }
        final Set<T> result = new LinkedHashSet<>();
        for (T entry : newEntries) {
            if (selectedKeys.contains(keyOf.apply(entry))) {
                result.add(entry);
            }
        }
        if (!result.isEmpty() || newEntries.isEmpty()) {
            return result;
        }
        int index = -1;
        for (int i = 0; i < oldEntries.size(); i++) {
            if (oldSelection.contains(oldEntries.get(i))) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            result.add(newEntries.get(Math.min(index, newEntries.size() - 1)));
        } else if (selectFirst) {
            result.add(newEntries.get(0));
        }
        return result;
    }

    @NotNull
    public static <T> Set<T> computeSelection(@NotNull List<T> oldEntries, @NotNull Set<T> oldSelection, @NotNull List<T> newEntries,
                                              @NotNull Function<T, ?> keyOf) {
        return preserveSelection(oldEntries, oldSelection, newEntries, false, keyOf);
    }
}
