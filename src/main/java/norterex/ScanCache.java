/*
 * Caches directory listings. The first getChildren call for a directory runs the lister and stores
 * its result, and later calls for an equal directory return the stored list. The map is never
 * cleared, so a fresh instance is needed to see new entries.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The entries of the working tree directories, each listed once per refresh.
 */
final class ScanCache {
	@NotNull
	private final Function<FilePath, List<FilePath>> lister;
	private final Map<FilePath, List<FilePath>> children = new HashMap<>();

	private ScanCache(@NotNull Function<FilePath, List<FilePath>> lister) {
		this.lister = lister;
	}

	@NotNull
	static ScanCache create(@NotNull Path root, @NotNull Function<FilePath, List<FilePath>> lister, long refreshToken, @NotNull Path indexPath, @NotNull Config gitConfig, @NotNull GitClient objectCache, boolean includeHidden) {
		return new ScanCache(lister);
	}

	@NotNull
	List<FilePath> getChildren(@NotNull FilePath dir) {
		// When the lister returns null, nothing is stored and the next call lists the directory
		// again.
		return children.computeIfAbsent(dir, lister);
	}
}
