package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One pass of the status scan over the working tree: it loads the ignore rules of the directories as they are
 * entered and drops them as they are left, and notes whether the index changed while the scan ran.
 */
final class ScanSession implements AutoCloseable {
	@NotNull
	private final Path indexPath;
	@NotNull
	private final GitIgnore ignoreRules;
	@Nullable
	private final FileTime indexTime;
	private final Deque<FilePath> directories = new ArrayDeque<>();

	ScanSession(@NotNull Path indexPath, @NotNull Config gitConfig, @NotNull GitClient objectCache, boolean includeHidden, @NotNull GitIgnore ignoreRules) {
		this.indexPath = indexPath;
		this.ignoreRules = ignoreRules;
		this.indexTime = readIndexTime(indexPath);
	}

	void enterDirectory(@NotNull FilePath dir) {
		ignoreRules.pushDirectory(dir, true);
		directories.push(dir);
	}

	void leaveDirectory() {
		ignoreRules.popDirectory(directories.pop());
	}

	@Override
	public void close() {
		while (!directories.isEmpty()) {
			leaveDirectory();
		}
		final FileTime now = readIndexTime(indexPath);
		if (now != null && !now.equals(indexTime) && StatusScanner.scannerLog.isDebugEnabled()) {
			StatusScanner.scannerLog.debug("Index " + indexPath + " changed while the working tree was scanned");
		}
	}

	@Nullable
	private static FileTime readIndexTime(@NotNull Path indexPath) {
		try {
			return Files.getLastModifiedTime(indexPath);
		} catch (IOException e) {
			return null;
		}
	}
}
