package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A changed entry of the working tree; its old side may come from the index.
 */
interface WorkingDirSource extends FileDiffSource {
    /** The object ids the index holds for the entry. */
    @NotNull
    List getIndexEntries();
}
