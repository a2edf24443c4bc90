package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Maps a path of the file system to the path it stands for, e.g. the target of a symbolic link.
 */
@FunctionalInterface
public interface PathLinkResolver {
    /** Resolves symbolic links: the real path of an existing file, else the normalized absolute path. */
    PathLinkResolver INSTANCE = (path, follow) -> Files.exists(path) ? (follow ? path.toRealPath() : path.toRealPath(LinkOption.NOFOLLOW_LINKS))
                                                                       : path.toAbsolutePath().normalize();

    @NotNull
    Path resolveLink(@NotNull Path path, boolean follow) throws IOException;
}
