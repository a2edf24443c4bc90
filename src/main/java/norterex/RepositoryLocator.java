package norterex;

import java.nio.file.Path;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the repository that contains a path and returns its entry in the registry, adding it if it is new.
 */
public final class RepositoryLocator {
	private RepositoryLocator() {
	}

	/** The entry of the repository containing the path; the path itself is taken if it is in no repository. */
	@NotNull
	public static FileStatus locate(@NotNull Path path, @NotNull RepositoryRegistry registry, @NotNull GitConfigLocations config, @Nullable RepositoryNode parent) {
		// When the path is in no working tree, the absolute normalized path is registered instead,
		// so an entry is always returned.
		final Path root = Repository2.findWorkingTree(path.toAbsolutePath(), config);
		return registry.addSubmodule(root != null ? root : path.toAbsolutePath().normalize(), parent);
	}

	/** The entry of the repository containing the path, null if it is in no repository. */
	@Nullable
	public static FileStatus locate(@NotNull Path path, @NotNull RepositoryRegistry registry, @NotNull GitConfigLocations config, @NotNull AppContext context,
			@Nullable RepositoryNode parent) {
		// Returns null and registers nothing when the path is in no working tree.
		final Path root = Repository2.findWorkingTree(path.toAbsolutePath(), config);
		return root != null ? registry.addSubmodule(root, parent) : null;
	}
}
