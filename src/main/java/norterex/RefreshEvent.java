package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A request to refresh a path of a repository, with how much of it to refresh.
 */
public final class RefreshEvent {
	public static final RefreshEvent ALL = new RefreshEvent(ContextRef.ROOT, AccessMode.ALL);

	@NotNull private final ContextRef path;
	@NotNull private final AccessMode mode;

	public RefreshEvent(@NotNull ContextRef path, @NotNull AccessMode mode) {
		this.path = path;
		this.mode = mode;
	}

	@NotNull
	public ContextRef getPath() {
		return path;
	}

	@NotNull
	public AccessMode getMode() {
		return mode;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RefreshEvent other && path.equals(other.path) && mode == other.mode;
	}

	@Override
	public int hashCode() {
		return Objects.hash(path, mode);
	}

	@Override
	public String toString() {
		return path + " (" + mode + ")";
	}
}
