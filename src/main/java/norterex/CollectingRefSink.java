/*
 * Collects visited items into four lists that the caller supplies, so the caller reads the results
 * from its own lists after the visit.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class CollectingRefSink implements StoredRefVisitor {
	/**
	 * Receives each plain ObjectRef passed to visitRef.
	 */
	final List refList;
	/**
	 * Receives peeled refs, not plain object refs.
	 */
	final List objectRefs;
	/**
	 * Receives symbolic refs.
	 */
	final List refEntries;
	/**
	 * Receives comment strings.
	 */
	final List names;

	CollectingRefSink(FileRefDatabase filRefs2, List refList, List objectRefs, List refEntries, List names) {
		this.refList = refList;
		this.objectRefs = objectRefs;
		this.refEntries = refEntries;
		this.names = names;
	}

	@Override
	public void visitRef(@NotNull ObjectRef target) {
		refList.add(target);
	}

	@Override
	public void visitSymbolicRef(@NotNull SymbolicRef target) {
		refEntries.add(target);
	}

	@Override
	public void visitPeeledRef(@NotNull ObjectRef peeledRef) {
		objectRefs.add(peeledRef);
	}

	@Override
	public void visitComment(@NotNull String comment) {
		names.add(comment);
	}
}
