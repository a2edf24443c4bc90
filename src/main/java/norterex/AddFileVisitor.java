/*
 * Walks a working tree from root and records every directory and file it visits into sets owned by
 * the caller and changed in place. A visited path already in files goes to missing, a symbolic
 * link goes to symlinks, and each visited path leaves untracked. Directories whose relative entry
 * is not in indexed are recorded but not descended into. Failed visits are logged and skipped for
 * unindexed directories, reported through the output mode when ignorable or missing, and rethrown
 * otherwise. The FileVisitor overrides at the end only cast to Path and delegate.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Set;

class AddFileVisitor implements FileVisitor {
  final Path root;
  final Set indexed;
  final OutputMode monitor;
  final Set files;
  final Set missing;
  final Set symlinks;
  final Set untracked;

  AddFileVisitor(AddCommand command, Path path, Set indexed, OutputMode output, Set files, Set missing, Set symlinks, Set untracked) {
    this.root = path;
    this.indexed = indexed;
    this.monitor = output;
    this.files = files;
    this.missing = missing;
    this.symlinks = symlinks;
    this.untracked = untracked;
  }

  /**
   * The directory is recorded before deciding whether to descend, so an unindexed directory still
   * leaves untracked even though its contents are skipped; an InvalidPathException is wrapped so
   * the walk ends with a checked IOException.
   */
  public FileVisitResult visitEntry(Path path, BasicFileAttributes attributes) throws IOException {
    recordPath(path, attributes);
    final ContextRef entry;
    try {
      entry = PathNodeFactory.create(root, path);
    } catch (InvalidPathException e) {
      throw new IOException(e);
    }

    return entry == null || !indexed.contains(entry) ? FileVisitResult.SKIP_SUBTREE : FileVisitResult.CONTINUE;
  }

  public FileVisitResult visitLeaf(Path file, BasicFileAttributes attributes) {
    recordPath(file, attributes);
    return FileVisitResult.CONTINUE;
  }

  /**
   * Order matters: an unindexed directory is ignored with a log line before anything else, and any
   * failure during that check is only logged and falls through. A missing file is reported as
   * "path: no such file", an ignorable error with its message or "unknown problem", and the walk
   * goes on; any other error is rethrown.
   */
  public FileVisitResult onFileFailed(Path file, IOException error) throws IOException {
    try {
      if (Files.isDirectory(file)) {
        final ContextRef entry = PathNodeFactory.create(root, file);
        if (!indexed.contains(entry)) {
          GitOperation.LOG.info("Ignoring " + file + " due to error: " + error.getMessage());
          return FileVisitResult.CONTINUE;
        }
      }
    } catch (Exception e) {
      GitOperation.LOG.warn("Failure in visitFileFailed handling: " + e.getMessage());
    }

    if (StatusScanner.isIgnorableError(file, error) || (error instanceof NoSuchFileException)) {
      String detail = error.getMessage();
      if (error instanceof NoSuchFileException) {
        detail = "no such file";
      } else if (detail == null) {
        detail = "unknown problem";
      }
      monitor.onMessage(file + ": " + detail);
      return FileVisitResult.CONTINUE;
    }
    throw error;
  }

  /**
   * Reached from postVisitDirectory, so an error reported after a directory's entries were visited
   * is dropped and the walk continues.
   */
  public FileVisitResult ignoreError(Path file, IOException error) {
    return FileVisitResult.CONTINUE;
  }

  /**
   * A path that can't be made relative to root ends the walk with ClosedException, carrying the
   * InvalidPathException when one occurred.
   */
  private void recordPath(Path file, BasicFileAttributes attributes) {
    ContextRef entry = null;
    InvalidPathException ipe = null;
    try {
      entry = PathNodeFactory.create(root, file);
    } catch (InvalidPathException e) {
      ipe = e;
    }

    if (entry == null) {
      throw new ClosedException("createRelativeDirectory returns null (2)", "file=" + Streams.describe(file) + ";rootFile=" + Streams.describe(root) + ";ipe=" + ipe);
    }

    if (files.contains(entry)) {
      missing.add(entry);
    }
    if (attributes.isSymbolicLink()) {
      symlinks.add(entry);
    }

    untracked.remove(entry);
  }

  /**
   * Each override casts its Object argument to Path, as the visitor is declared without a type
   * argument.
   */
  @Override
  public FileVisitResult postVisitDirectory(Object file, IOException exc) {
    return this.ignoreError((Path) file, exc);
  }

  @Override
  public FileVisitResult visitFileFailed(Object file, IOException exc) throws IOException {
    return this.onFileFailed((Path) file, exc);
  }

  @Override
  public FileVisitResult visitFile(Object file, BasicFileAttributes attrs) {
    return this.visitLeaf((Path) file, attrs);
  }

  @Override
  public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) throws IOException {
    return this.visitEntry((Path) dir, attrs);
  }
}
