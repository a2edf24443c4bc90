package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Tells the repository a window currently shows.
 */
public interface RootProvider {
	@Nullable
	RepoRef getRoot();
}
