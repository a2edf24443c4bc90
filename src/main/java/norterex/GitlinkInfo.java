package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The entry that the tree of the HEAD commit has for an index path: its object and mode.
 */
public final class GitlinkInfo {
	@NotNull
	private final ObjectId head;
	@NotNull
	private final ObjectType mode;

	public GitlinkInfo(@NotNull ObjectId head, @NotNull ObjectType mode) {
		this.head = head;
		this.mode = mode;
	}

	@NotNull
	public ObjectId getHead() {
		return head;
	}

	/** The mode of the entry in HEAD. */
	@NotNull
	public ObjectType getMode() {
		return mode;
	}

	@Nullable
	public static ObjectId headOf(@Nullable GitlinkInfo gitlink) {
		return gitlink != null ? gitlink.head : null;
	}

	@Override
	public String toString() {
		return "HEAD " + mode + " " + head;
	}
}
