package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit that a submodule entry (gitlink) of the index points to.
 */
public final class GitlinkInfo {
	@NotNull
	private final ObjectId head;

	public GitlinkInfo(@NotNull ObjectId head) {
		this.head = head;
	}

	@NotNull
	public ObjectId getHead() {
		return head;
	}

	/** The mode of a gitlink entry. */
	@NotNull
	public ObjectType getMode() {
		return ObjectType.GITLINK;
	}

	@Nullable
	public static ObjectId headOf(@Nullable GitlinkInfo gitlink) {
		return gitlink != null ? gitlink.head : null;
	}

	@Override
	public String toString() {
		return "gitlink " + head;
	}
}
