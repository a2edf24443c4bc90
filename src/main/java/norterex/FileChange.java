package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A changed file of the working tree or the index, as the changes lists show it.
 */
public interface FileChange {
    /**
     * FileTable.Entry derives the root of the change from this path.
     */
    @NotNull
    FilePath getPath();

    /** The path by which the lists sort the changes. */
    @NotNull
    FilePath getRef();

    /** The name of the file in the working tree. */
    @NotNull
    String getWorkingName();

    /** The name of the file in the index. */
    @NotNull
    String getIndexName();

    /**
     * The text a FileTable row shows for this change.
     */
    @NotNull
    String getLabelText();

    @NotNull
    ChangeUtil getKind();

    @Nullable
    RenameInfo getRename();

    @Nullable
    FileState getWorkTreeState();

    @Nullable
    StatusCode getIndexState();

    @Nullable
    SubmoduleState getSubmoduleState();

    int getAddedLines();

    int getRemovedLines();

    int getModifiedLines();
}
