package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * The order of the branches of the log graph: the commits of the first branch take the leftmost lane.
 */
public interface Sorter extends Comparator<Branch> {
    @NotNull
    static Sorter defaultSorter() {
        return (a, b) -> a.getName().compareTo(b.getName());
    }
}
