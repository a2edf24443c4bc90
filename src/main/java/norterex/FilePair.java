/*
 * Pairs a source path with a target path and carries a mutable, nullable Location state and a
 * dirty flag. The source path is its display text, and equality is by object identity.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilePair {
	@NotNull
	private final Path source;
	@NotNull
	private final Path target;
	@Nullable
	private Location state;
	private boolean dirty;

	public FilePair(@NotNull Path source, @NotNull Path target) {
		this.source = source;
		this.target = target;
	}

	/**
	 * Delegates to Object, so two pairs holding the same paths are still distinct keys in
	 * hash-based collections.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(final Object o) {
		return super.equals(o);
	}

	@Override
	public String toString() {
		return source.toString();
	}

	/**
	 * Changed means the two paths differ; equal paths count as unchanged.
	 */
	public boolean isChanged() {
		return !source.equals(target);
	}

	@NotNull
	public Path getSource() {
		return source;
	}

	public boolean containsRoot(@NotNull Path root) {
		return source.equals(root) || target.equals(root);
	}

	@NotNull
	public Path getTarget() {
		return target;
	}

	/**
	 * The status is looked up by the source path only, and the result may be null.
	 */
	@Nullable
	public FileStatus resolve(@NotNull RepositoryRegistry repositoryRegistry) {
		return repositoryRegistry.lookup(source);
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Returns true only when the flag actually flips, so callers can react just to real changes.
	 */
	public boolean setDirty (boolean flag) {
		if (flag == dirty) {
			return false;
		}

		dirty = flag;
		return true;
	}

	@Nullable
	public Location getState() {
		return state;
	}

	public void setState(@Nullable Location state) {
		this.state = state;
	}
}
