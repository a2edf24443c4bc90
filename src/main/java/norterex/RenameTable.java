package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The renames found between two trees, by the old and by the new path.
 */
public final class RenameTable {
	private final Map<ContextRef, RenameInfo> byOldPath = new HashMap<>();
	private final Map<ContextRef, RenameInfo> byNewPath = new HashMap<>();

	void add(@NotNull ContextRef oldPath, @NotNull ContextRef newPath, @NotNull RenameInfo info) {
		byOldPath.put(oldPath, info);
		byNewPath.put(newPath, info);
	}

	@Nullable
	public RenameInfo findByOldPath(@NotNull ContextRef path) {
		return byOldPath.get(path);
	}

	@Nullable
	public RenameInfo findByNewPath(@NotNull ContextRef path) {
		return byNewPath.get(path);
	}
}
