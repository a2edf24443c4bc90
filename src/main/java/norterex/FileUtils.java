/*
 * Wraps java.nio queries for file type, the owner execute bit, link targets and path resolution,
 * and turns I/O and path errors into GitException. Permission work depends on a flag computed once
 * from the detected OS. On other systems the permission methods report false without touching the
 * file. Type detection does not follow symbolic links, so a link is reported as a link rather than
 * as its target.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class FileUtils {
  private static final Logger LOG = LoggerFactory.getLogger("norterex.fileutil");
  /**
   * Computed once at class load; when false, isExecutable and setExecutable return false without
   * any I/O.
   */
  private static final boolean POSIX_SUPPORTED = OsUtil.isLinux() || OsUtil.isMacOs() || OsUtil.isBsd() || OsUtil.isUnix();

  /**
   * Indicates whether POSIX-specific functionality is supported on the current OS.
   *
   * @return true if POSIX-specific functionality is supported
   */
  public static boolean isPosixSupported() {
    return POSIX_SUPPORTED;
  }

  /**
   * A null path gives UNKNOWN, a missing path gives NONE, and any other I/O error throws
   * GitException.
   */
  public static FileKind getFileKind(Path path) throws GitException {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Detecting file type for " + path);
    }

    if (path == null) {
      return FileKind.UNKNOWN;
    }

    try {
      // NOFOLLOW_LINKS keeps a symlink from being classified by its target, which is why the
      // symlink check comes first.
      BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
      if (attributes.isSymbolicLink()) {
        return FileKind.SYMLINK;
      }
      if (attributes.isDirectory()) {
        return FileKind.DIR;
      }
      if (attributes.isRegularFile()) {
        return FileKind.FILE;
      }
      Assertions.assertTrue(attributes.isOther());
      return FileKind.UNKNOWN;
    } catch (InvalidPathException e) {
      LOG.warn(e.getMessage(), e);
      if (Files.isDirectory(path)) {
        return FileKind.DIR;
      }
      if (Files.exists(path)) {
        return FileKind.FILE;
      }
      return FileKind.UNKNOWN;
    } catch (NoSuchFileException e) {
      return FileKind.NONE;
    } catch (IOException e) {
      throw new GitException(e);
    }
  }

  /**
   * Only the owner execute bit counts. A missing file or a non-POSIX system gives false, while a
   * read failure on an existing file throws GitException.
   */
  public static boolean isExecutable(Path path) throws GitException {
    if (POSIX_SUPPORTED && Files.exists(path)) {
      try {
        Set<PosixFilePermission> permissions = Files.readAttributes(path, PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS).permissions();
        return permissions.contains(PosixFilePermission.OWNER_EXECUTE);
      } catch (UnsupportedOperationException | IOException | InvalidPathException e) {
        throw new GitException(e);
      }
    }
    return false;
  }

  /**
   * Flips only the owner execute bit and keeps the other permissions as read. Returns false on
   * non-POSIX systems or an I/O error; security, unsupported-view and invalid-path failures become
   * GitException.
   */
  public static boolean setExecutable(Path path, boolean executable) throws GitException {
    if (!POSIX_SUPPORTED) {
      return false;
    }

    try {
      PosixFileAttributeView attributeView = Files.getFileAttributeView(path, PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
      Set<PosixFilePermission> permissions = attributeView.readAttributes().permissions();
      if (executable) {
        permissions.add(PosixFilePermission.OWNER_EXECUTE);
      } else {
        permissions.remove(PosixFilePermission.OWNER_EXECUTE);
      }
      attributeView.setPermissions(permissions);
      return true;
    } catch (IOException e) {
      return false;
    } catch (SecurityException | UnsupportedOperationException | InvalidPathException e) {
      throw new GitException(e);
    }
  }

  /**
   * Returns the link's stored target text, which may be relative, without resolving it.
   */
  public static String readSymbolicLink(Path path) throws GitException {
    try {
      Path link = Files.readSymbolicLink(path);
      return link.toString();
    } catch (IOException | InvalidPathException e) {
      throw new GitException(e);
    }
  }

  /**
   * Converts the path with respect to the given context.
   *
   * @throws GitException if the conversion fails with an I/O error
   */
  public static Path resolve(final @NotNull Path path, final @NotNull ContextRef context) throws GitException {
    try {
      return ContextRef.resolve(path, context);
    } catch (InvalidPathException e) {
      throw new GitException(e);
    }
  }

  /**
   * Same conversion as resolve, but an InvalidPathException reaches the caller unwrapped.
   */
  public static Path resolvePath(final @NotNull Path path, final @NotNull ContextRef context) {
    return ContextRef.resolve(path, context);
  }

}
