package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Works out the Git LFS state of a working tree file from its index entry.
 */
@FunctionalInterface
interface StateResolver {
	/**
	 * @param path      the path of the file in the working tree
	 * @param entryPath the path of its index entry
	 * @param id        the object of the index entry, null for an untracked file
	 */
	@NotNull
	LfsState getState(@NotNull RepoRef pathResolver, @NotNull FilePath path, @NotNull FilePath entryPath, @Nullable ObjectId id) throws IOException, GitException;
}
