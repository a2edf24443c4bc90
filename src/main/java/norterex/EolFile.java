/*
 * Groups one index file's path, both as a Path and as a FilePath, with its blob id, its mode and
 * its line-ending attributes, in final package-visible fields set once by the constructor.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A file of the index whose line-ending attributes have changed.
 */
final class EolFile {
    @NotNull
    final Path path;
    @NotNull
    final FilePath filePath;
    @NotNull
    final ObjectId blobId;
    @NotNull
    final ObjectType fileMode;
    @NotNull
    final EolEntry eolEntry;

    EolFile(@NotNull Path path, @NotNull FilePath filePath, @NotNull ObjectId blobId, @NotNull ObjectType fileMode, @NotNull EolEntry eolEntry) {
        this.path = path;
        this.filePath = filePath;
        this.blobId = blobId;
        this.fileMode = fileMode;
        this.eolEntry = eolEntry;
    }
}
