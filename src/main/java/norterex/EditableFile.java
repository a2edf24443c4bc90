package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A file whose text a view shows and may save.
 */
public interface EditableFile {
    /**
     * The location of the file whose text is shown and saved.
     */
    @NotNull
    Path getPath();
}
