package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the sides of a compared file: its content in the index, in a tree or in the working tree.
 */
final class NodeStreams {
    private NodeStreams() {
    }

    /** The file as the index has it, null if the index has no such file. */
    @Nullable
    static StreamMapper openStream(@NotNull ContextRef path, @NotNull DateFormat dateFormat, @NotNull CatFileService catFile) throws GitException {
        return openStream(catFile, path, TreeRef.INDEX, dateFormat);
    }

    /** The file as the tree has it, null if the tree has no such file. */
    @Nullable
    static StreamMapper openStream(@NotNull CatFileService catFile, @NotNull ContextRef path, @NotNull TreeRef ref, @NotNull DateFormat dateFormat) throws GitException {
        if (!catFile.hasContent(path, ref)) {
            return null;
        }
        return consumer -> catFile.readContent(path, ref, true, consumer);
    }

    /** The file of the working tree and whether it can be written, null if there is no such file. */
    @Nullable
    static ApiPair openStream(@NotNull Path file, @NotNull CatFileService catFile, @NotNull ContextRef path, @NotNull DateFormat dateFormat) {
        if (!Files.isRegularFile(file)) {
            return null;
        }
        final StreamMapper stream = consumer -> catFile.readWorkingFile(file, path, true, consumer);
        return new ApiPair(stream, Files.isWritable(file));
    }
}
