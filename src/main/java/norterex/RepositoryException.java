/*
 * Signals a failure tied to a repository path. It can also carry a location and extra details,
 * plus a fatal flag marking the repository as unusable. The four-argument constructor delegates
 * with fatal set to false. isFatal walks the whole cause chain, so a fatal exception wrapped
 * inside other exceptions is still found.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepositoryException extends GitException {
	@NotNull
	final Path path;
	@Nullable
	final Location ref;
	@Nullable
	final String details;
	final boolean fatal;

	public RepositoryException(@NotNull Path path, @Nullable Location ref, @Nullable String details,
			@NotNull String message) {
		this(path, ref, details, message, false);
		if (path == null) {
			reportNull(0);
		}
		if (message == null) {
			reportNull(1);
		}
	}

	public RepositoryException(@NotNull Path path, @Nullable Location ref, @Nullable String details,
			@NotNull String message, boolean fatal) {
		super(message);
		if (path == null) {
			reportNull(2);
		}
		if (message == null) {
			reportNull(3);
		}
		this.path = path;
		this.ref = ref;
		this.details = details;
		this.fatal = fatal;
	}

	/** Whether the exception or one of its causes says that the repository is unusable. */
	static boolean isFatal(@NotNull Throwable exception) {
		// Stops when getCause returns null, checking the given exception first and then each cause
		// in turn.
		for (Throwable t = exception; t != null; t = t.getCause()) {
			if (t instanceof RepositoryException repositoryException && repositoryException.fatal) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Codes 1 and 3 report argument "3", and the others report argument "0".
	 */
	private static void reportNull(int i) {
		Object[] os = new Object[1];
		switch (i) {
			case 1:
			case 3:
				os[0] = "3";
				break;
			default:
				os[0] = "0";
		}
		String s = String.format("Argument %s for @NotNull parameter must not be null", os);
		throw new IllegalArgumentException(s);
	}
}
