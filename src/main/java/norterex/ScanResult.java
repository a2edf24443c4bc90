package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The directories (with the access they were scanned with) and files that a status scan covered.
 */
final class ScanResult {
	private final Map<FilePath, AccessMode> dirs = new LinkedHashMap<>();
	private final Set<FilePath> files = new HashSet<>();

	void putDirectory(@NotNull FilePath path, @NotNull AccessMode access) {
		dirs.put(path, access);
	}

	void putFile(@NotNull FilePath path) {
		files.add(path);
	}

	/** Whether the path or the directory it lies in was scanned. */
	boolean contains(@NotNull FilePath path) {
		if (files.contains(path) || dirs.containsKey(path)) {
			return true;
		}
		final FilePath parent = path.getParent();
		final AccessMode access = parent != null ? dirs.get(parent) : null;
		return access != null && access != AccessMode.NONE;
	}

	@NotNull
	ScanSpec getSpec() {
		final List<Pair> ranges = new ArrayList<>();
		dirs.forEach((dir, access) -> ranges.add(new Pair(dir, access)));
		return ScanSpec.of(ranges);
	}

	@NotNull
	Set<FilePath> getFiles() {
		return files;
	}
}
