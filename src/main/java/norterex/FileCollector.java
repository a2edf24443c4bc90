/*
 * Walks a directory tree and adds each regular file under root to the caller-owned entries list as
 * a RefFileEntry, keyed by its slash-separated path relative to root. Files ending in .lock are
 * skipped. A non-null filter keeps only paths whose FileRefDatabase.isFlaggedPath result equals
 * it. Every case returns CONTINUE, so the walk never stops early.
 */
package norterex;

import java.io.File;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class FileCollector extends SimpleFileVisitor {
  final Path root;
  final Boolean filter;
  final List entries;

  FileCollector(Path root, Boolean filter, List entries) {
    super();
    this.root = root;
    this.filter = filter;
    this.entries = entries;
  }

  @NotNull
  public FileVisitResult visitEntry(@NotNull Path path, @NotNull BasicFileAttributes attributes) {
    // Separators become '/', so root/refs/heads/main gives refs/heads/main on any platform before
    // the checks below.
    String relativePath = root.relativize(path).toString().replace(File.separatorChar, '/');
    // lock files are skipped
    if (relativePath.endsWith(".lock")) {
      return FileVisitResult.CONTINUE;
    } else if (filter != null && filter != FileRefDatabase.isFlaggedPath(relativePath)) {
      return FileVisitResult.CONTINUE;
    } else {
      // Entries that pass both checks but are not regular files add nothing.
      if (attributes.isRegularFile()) {
        entries.add(new RefFileEntry(relativePath, path));
      }
      return FileVisitResult.CONTINUE;
    }
  }

  @NotNull
  @Override
  public FileVisitResult visitFile(@NotNull Object o, @NotNull BasicFileAttributes attributes) {
    // The raw visited object is cast to Path and then handled by visitEntry.
    return visitEntry((Path) o, attributes);
  }
}
