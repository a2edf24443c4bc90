package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A link of the commit graph passing a row, leading to the parent it belongs to.
 */
final class LinkableRow {
	@NotNull
	private final ObjectId owner;

	LinkableRow(@NotNull ObjectId owner) {
		this.owner = owner;
	}

	/** The id of the parent commit the link leads to. */
	@NotNull
	ObjectId getOwner() {
		return owner;
	}
}
