package norterex;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks the directories of a working tree, following symbolic links to directories only where asked to.
 */
final class DirectoryWalker {
	@NotNull
	private final Set<FileVisitOption> options;

	DirectoryWalker(@Nullable Boolean followLinks) {
		this.options = Boolean.TRUE.equals(followLinks) ? EnumSet.of(FileVisitOption.FOLLOW_LINKS) : EnumSet.noneOf(FileVisitOption.class);
	}

	void walk(@NotNull Path root, @NotNull DirectoryVisitor visitor) throws IOException {
		Files.walkFileTree(root, options, Integer.MAX_VALUE, visitor);
	}

	/** Whether the error only means that the path vanished or can't be read, so the walk goes on without it. */
	static boolean isIgnorableError(@NotNull Path path, @NotNull IOException ex) {
		return ex instanceof NoSuchFileException || ex instanceof AccessDeniedException || ex instanceof FileSystemLoopException || ex instanceof NotDirectoryException;
	}
}
