/*
 * Keeps each recorded rename in four hash maps, so a caller can go from either path to the other
 * path or to its RenameInfo. Every lookup returns null for a path with no recorded rename.
 */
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
	private final Map<ContextRef, ContextRef> newPathByOld = new HashMap<>();
	private final Map<ContextRef, ContextRef> oldPathByNew = new HashMap<>();

	/**
	 * A later add with the same old or new path replaces only that key's entries. For example,
	 * add(a, c) followed by add(b, c) makes findOldPath(c) give b, while findNewPath(a) still
	 * gives c.
	 */
	void add(@NotNull ContextRef oldPath, @NotNull ContextRef newPath, @NotNull RenameInfo info) {
		byOldPath.put(oldPath, info);
		byNewPath.put(newPath, info);
		newPathByOld.put(oldPath, newPath);
		oldPathByNew.put(newPath, oldPath);
	}

	@Nullable
	public ContextRef findNewPath(@NotNull ContextRef oldPath) {
		return newPathByOld.get(oldPath);
	}

	@Nullable
	public ContextRef findOldPath(@NotNull ContextRef newPath) {
		return oldPathByNew.get(newPath);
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
