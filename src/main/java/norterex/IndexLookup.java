package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of a submodule: its index entry against HEAD, its checkout against the index entry and the commit checked out.
 */
final class IndexLookup {
	@Nullable
	private final SubmoduleState state;
	@NotNull
	private final ChangeKind kind;
	@Nullable
	private final ObjectId ref;

	IndexLookup(@Nullable SubmoduleState state, @NotNull ChangeKind kind, @Nullable ObjectId ref) {
		this.state = state;
		this.kind = kind;
		this.ref = ref;
	}

	@Nullable
	SubmoduleState getState() {
		return state;
	}

	@NotNull
	ChangeKind getKind() {
		return kind;
	}

	@Nullable
	ObjectId getRef() {
		return ref;
	}
}
