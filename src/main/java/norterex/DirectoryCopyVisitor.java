/*
 * Copies a directory tree to a new root during Files.walkFileTree. Each directory is recreated
 * under targetRoot with its last-modified time, and each file is copied, both at the same path
 * relative to sourceRoot.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

class DirectoryCopyVisitor extends SimpleFileVisitor {
  final Path sourceRoot;
  final Path targetRoot;

  DirectoryCopyVisitor(Path source, Path target) {
    this.sourceRoot = source;
    this.targetRoot = target;
  }

  public FileVisitResult createTargetDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
    SingleUserConverter.LOG.info("Copying directory '" + dir + "'");

    final Path targetDir = toTargetPath(dir);
    Files.createDirectories(targetDir);
    Files.setLastModifiedTime(targetDir, Files.getLastModifiedTime(dir));

    return FileVisitResult.CONTINUE;
  }

  public FileVisitResult copyFile(Path file, BasicFileAttributes attrs) throws IOException {
    Streams.copyFile(file, toTargetPath(file), true);
    return super.visitFile(file, attrs);
  }

  private Path toTargetPath(Path sourceDir) {
    // For example, with sourceRoot /s, the path /s/objects/ab maps to targetRoot/objects/ab. The
    // root itself relativizes to an empty path and maps to targetRoot.
    final Path sourceRelativePath = sourceRoot.relativize(sourceDir);
    return targetRoot.resolve(sourceRelativePath);
  }

  @Override
  public FileVisitResult visitFile(Object file, BasicFileAttributes attrs) throws IOException {
    return copyFile((Path) file, attrs);
  }

  @Override
  public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) throws IOException {
    return createTargetDirectory((Path) dir, attrs);
  }
}
