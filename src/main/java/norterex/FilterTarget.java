package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The files selected in a table that may be filtered.
 */
public interface FilterTarget {
    /** Whether the table hides files because of a filter. */
    boolean isFiltered();

    @NotNull
    List<FilePath> getFiles();
}
