package norterex;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.jetbrains.annotations.NotNull;

/**
 * Git's way to replace a file: the new content goes to "<file>.lock", created exclusively, which then is moved over the file.
 */
final class LockFile {
	@NotNull
	private final Path target;
	@NotNull
	private final Path lock;

	private LockFile(@NotNull Path target, @NotNull Path lock) {
		this.target = target;
		this.lock = lock;
	}

	/** Creates the lock file; fails when it exists already, i.e. another process is writing the file. */
	@NotNull
	public static LockFile acquire(@NotNull Path target) throws IOException {
		final Path lock = target.resolveSibling(target.getFileName() + ".lock");
		Files.createFile(lock);
		return new LockFile(target, lock);
	}

	/** Writes the text to the lock file and moves it over the target; the lock is gone afterwards. */
	public void write(@NotNull String text) throws IOException {
		Files.writeString(lock, text, StandardCharsets.UTF_8, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
		try {
			Files.move(lock, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (AtomicMoveNotSupportedException e) {
			Files.move(lock, target, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public void release() {
		try {
			Files.deleteIfExists(lock);
		} catch (IOException ignored) {
		}
	}
}
