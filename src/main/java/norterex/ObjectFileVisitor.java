/*
 * Drives the loose object walk: directories are pruned unless they are the objects root or match
 * the from/to range. Each file is turned into an id from its directory name plus its file name.
 * Valid ids inside the range are passed to the consumer.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

class ObjectFileVisitor extends SimpleFileVisitor<Path> {
	final LooseObjectReader reader;
	final ObjectId from;
	final ObjectId to;
	final ObjectConsumer consumer;

	ObjectFileVisitor(LooseObjectReader reader, ObjectId from, ObjectId to, ObjectConsumer consumer) {
		this.reader = reader;
		this.from = from;
		this.to = to;
		this.consumer = consumer;
	}

	public FileVisitResult visitObjectFile(Path file, BasicFileAttributes attrs) throws IOException {
		try {
			// Joins the two-character directory name with the file name, e.g. "ab" + "cdef…" gives
			// the full hex id.
			String name = file.getParent().getFileName().toString() + file.getFileName().toString();
			// Names that are not valid ids, such as temp files, are skipped.
			if (reader.objectIdFactory.isValid(name)) {
				ObjectId id = reader.objectIdFactory.fromString(name);
				if (from != null && to != null) {
					// check if between from/to, if specified
					if (from.compareTo(id) > 0 || id.compareTo(to) > 0)
						return FileVisitResult.CONTINUE;
				}
				consumer.accept(id);
			}
		} catch (GitException e) {
			// Visitor methods may only throw IOException, so consumer errors are wrapped here;
			// walkObjects wraps them again into RefException.
			throw new IOException(e);
		}
		return FileVisitResult.CONTINUE;
	}

	public FileVisitResult shouldVisitDirectory(Path dir, BasicFileAttributes attrs) {
		// ignore all subdirs except the objects dir and a dir that matches from/to
		if (!ObjectPathResolver.matchesAbbreviation(from, to, dir.getFileName().toString(), reader.objectIdFactory) && !dir.equals(reader.objectsDir))
			return FileVisitResult.SKIP_SUBTREE;
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
		return visitObjectFile(file, attrs);
	}

	@Override
	public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
		return shouldVisitDirectory(dir, attrs);
	}
}
