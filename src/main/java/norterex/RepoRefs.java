package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for references to repositories.
 */
final class RepoRefs {
	private RepoRefs() {
	}

	/** Whether both refer to the repository at the same path. */
	static boolean matches(@NotNull RepoRef ref, @Nullable RepoRef other) {
		return other != null && ref.getPath().equals(other.getPath());
	}
}
