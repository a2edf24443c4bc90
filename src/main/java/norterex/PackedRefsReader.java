/*
 * Reads packed refs from a path. DEFAULT builds a PackedRefsFile from the path and factory and
 * ignores the flag.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface PackedRefsReader {
  PackedRefsReader DEFAULT = (path, flag, factory) -> new PackedRefsFile(path, factory).read();

  public PackedRefs readPackedRefs(@NotNull Path path, boolean flag, ObjectIdFactory factory) throws RefException;
}
