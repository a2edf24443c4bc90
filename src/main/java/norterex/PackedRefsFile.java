package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Provides access to the {@code packed-refs} file.
 */
public class PackedRefsFile {

    private final Path packedRefsPath;

    @NotNull
    private final ObjectIdFactory resolver;

    /**
     * Creates the object responsible for reading the {@code packed-refs} file.
     *
     * @param gitDir The directory containing the {@code packed-refs} file.
     */
    public PackedRefsFile(@NotNull Path gitDir, @NotNull ObjectIdFactory resolver) {
        // The file need not exist; reading a missing file gives no refs.
        this.packedRefsPath = gitDir.resolve("packed-refs");
        this.resolver = resolver;
    }

  public Path getPath() {
      return packedRefsPath;
    }

  /**
   * Missing file gives empty lists; other IOExceptions are wrapped in RefException. Both lists are
   * returned as unmodifiable copies.
   */
  public PackedRefs read() throws RefException {
        try {
    final List<String> invalidLines = new ArrayList<>();
      final List<ObjectRef> refs = PackedRefs.read(packedRefsPath, invalidLines, resolver);
            return new PackedRefs(packedRefsPath, List.copyOf(refs), List.copyOf(invalidLines));
        } catch (IOException e) {
            throw new RefException(e);
        }
    }
}
