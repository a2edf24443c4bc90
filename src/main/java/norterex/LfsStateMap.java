/*
 * Builds a map, keyed by path, of the index's submodule entries. Each entry holds the commit
 * checked out in the submodule's working tree and whether it differs from the commit recorded in
 * the index. A LinkedHashMap keeps the entries in the order the index returns them.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The submodules of the index with their states, by path.
 */
final class LfsStateMap {
	private final Map<FilePath, IndexLookup> submodules = new LinkedHashMap<>();

	/** Reads the commit that each submodule of the index has checked out in the working tree at {@code root}. */
	@NotNull
	static LfsStateMap read(@NotNull Path root, @NotNull TreeStateCache index, @NotNull GitConfigLocations cfg) {
		final LfsStateMap map = new LfsStateMap();
		for (IndexEntry entry : index.getMatching(FilePath.ROOT)) {
			if (entry.getKind() != EntryKind.submodule) {
				continue;
			}
			final Path dir = FilePath.resolveIn(root, entry.getFilePath());
			ObjectId head = null;
			// The submodule is opened only when it has a git entry; otherwise head stays null.
			if (Files.exists(FilePath.resolveChild(dir, Repository2.GIT_DIR_NAME))) {
				try (Repository2 repo = Repository2.open(dir, null, cfg)) {
					head = repo.resolveHead();
				} catch (RuntimeException e) {
					StatusScanner.scannerLog.debug("Could not read submodule " + dir + ": " + e.getMessage());
				}
			}
			final ObjectId indexed = EntryInfo.indexIdOf(entry.getInfo());
			// MODIFIED only when both ids are known and differ; a missing head or a missing index
			// id gives UNMODIFIED.
			final ChangeKind kind = head != null && indexed != null && !Objects.equals(head, indexed) ? ChangeKind.MODIFIED : ChangeKind.UNMODIFIED;
			map.submodules.put(entry.getFilePath(), new IndexLookup(Logging.getState(entry), kind, head));
		}
		return map;
	}

	@Nullable
	IndexLookup lookup(@NotNull FilePath path) {
		return submodules.get(path);
	}

	@NotNull
	Set<FilePath> getPaths() {
		// A view of the map's keys, not a copy.
		return submodules.keySet();
	}
}
