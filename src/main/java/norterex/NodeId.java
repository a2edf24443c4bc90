package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A selected node of the branch tree, identified by the full name of its ref.
 */
public final class NodeId {
	@NotNull
	private final String name;

	public NodeId(@NotNull String name) {
		this.name = name;
	}

	@NotNull
	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NodeId other && name.equals(other.name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
