/*
 * Lists the direct children of a working tree directory, sorted by path, as FilePaths under the
 * given parent; an instance keeps only the root and the hidden flag.
 */
package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the entries of a working tree directory, leaving out the Git directory and, unless asked for, hidden entries.
 */
final class ChildPathResolver {
	@NotNull
	private final Path root;
	private final boolean includeHidden;

	private ChildPathResolver(@NotNull Path root, boolean includeHidden) {
		this.root = root;
		this.includeHidden = includeHidden;
	}

	@NotNull
	static ChildPathResolver create(@NotNull Path root, @NotNull FilePath parent, boolean includeHidden, @NotNull Config gitConfig, @NotNull GitConfigLocations cfg) {
		return new ChildPathResolver(root, includeHidden);
	}

	@NotNull
	List<FilePath> resolve(@NotNull FilePath parent) {
		final List<FilePath> children = new ArrayList<>();
		// The stream is closed by try-with-resources. An I/O error surfaces as
		// UncheckedIOException, so no partial list is returned.
		try (Stream<Path> entries = Files.list(FilePath.resolveIn(root, parent))) {
			for (Path entry : (Iterable<Path>) entries.sorted()::iterator) {
				final String name = entry.getFileName().toString();
				// Drops entries named .git at any depth. What counts as hidden depends on the
				// platform: a leading dot on Unix, a file attribute on Windows.
				if (!name.equals(".git") && (includeHidden || !Files.isHidden(entry))) {
					children.add(parent.child(name));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return children;
	}
}
