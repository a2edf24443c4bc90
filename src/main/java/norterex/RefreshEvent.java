package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A request to refresh a path of a repository, with how much of it to refresh.
 */
public final class RefreshEvent extends PathChange {
	public static final RefreshEvent ALL = new RefreshEvent(ContextRef.ROOT, AccessMode.ALL);

	@NotNull private final AccessMode mode;

	public RefreshEvent(@NotNull ContextRef path, @NotNull AccessMode mode) {
		// the change as the model refresh reads it: a recursive refresh is a full one
		super(FilePath.of(path.getPath()), mode == AccessMode.RECURSIVE || mode == AccessMode.ALL ? ChangeKind.FULL : ChangeKind.CHANGE);
		this.mode = mode;
	}

	@NotNull
	public AccessMode getMode() {
		return mode;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RefreshEvent other && getPath().equals(other.getPath()) && mode == other.mode;
	}

	@Override
	public int hashCode() {
		return Objects.hash(getPath(), mode);
	}

	@Override
	public String toString() {
		return getPath() + " (" + mode + ")";
	}
}
