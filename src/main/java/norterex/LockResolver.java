package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git LFS locks known for the files of a repository, by path.
 */
final class LockResolver {
	@NotNull
	private final Map<FilePath, LockInfo> locks;

	LockResolver(@NotNull Map<FilePath, LockInfo> locks) {
		this.locks = locks;
	}

	/** Whether a status scan resolves the Git LFS locks of files. */
	static boolean create() {
		return LicenseSettings.getBoolean("lfs.resolveLocks", true);
	}

	@Nullable
	LockInfo get(@NotNull FilePath path) {
		return locks.get(path);
	}
}
