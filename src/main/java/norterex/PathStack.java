package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The directories that the working tree walk is in, with their index directories; where symbolic links
 * are followed, it keeps the real paths too so that a link back to an enclosing directory is not entered.
 */
final class PathStack {
	private record Level(@NotNull FilePath path, @Nullable DirEntry entry, @Nullable Path realPath) {
	}

	@NotNull
	private final Path root;
	private final boolean followLinks;
	private final Deque<Level> levels = new ArrayDeque<>();

	PathStack(@NotNull Path root, @Nullable Boolean followLinks) {
		this.root = root;
		this.followLinks = Boolean.TRUE.equals(followLinks);
	}

	/** Enters the directory; false if it is a symbolic link to a directory that is entered already. */
	boolean push(@NotNull Path dir, @NotNull FilePath path, @Nullable DirEntry entry) throws IOException {
		final Path realPath = followLinks ? dir.toRealPath() : null;
		if (realPath != null) {
			for (Level level : levels) {
				if (realPath.equals(level.realPath())) {
					return false;
				}
			}
		}
		levels.push(new Level(path, entry, realPath));
		return true;
	}

	void pop() {
		levels.pop();
	}

	@NotNull
	FilePath getPath() {
		return levels.isEmpty() ? FilePath.ROOT : levels.peek().path();
	}

	@Nullable
	DirEntry getEntry() {
		return levels.isEmpty() ? null : levels.peek().entry();
	}

	@NotNull
	FilePath toFilePath(@NotNull Path file) {
		return FilePath.of(root.relativize(file).toString().replace('\\', '/'));
	}

	boolean isEmpty() {
		return levels.isEmpty();
	}
}
