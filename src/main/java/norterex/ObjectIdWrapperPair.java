package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The state of HEAD: the branch it points to (or, unborn and unpeeled, the id it names) and the commit it resolves to.
 */
public final class ObjectIdWrapperPair extends ReadResult<Object, ObjectId> {
	/** The checked out branch, null when HEAD is detached. */
	@Nullable
	public final Branch head;
	@Nullable
	public final Branch branch;
	@Nullable
	public final Branch ref;

	public ObjectIdWrapperPair(@Nullable Object first, @Nullable ObjectId second) {
		super(first, second);
		this.head = first instanceof Branch b ? b : null;
		this.branch = head;
		this.ref = head;
	}
}
