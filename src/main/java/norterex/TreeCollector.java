/*
 * Walk listener that appends each visited change's source ID, then its target ID, to a shared
 * collector.
 */
package norterex;

class TreeCollector implements WalkListener {

	final DiffText collector;

	TreeCollector(DiffText collector) {
		this.collector = collector;
	}

	@Override
	public void checkCancelled() {
	}

	@Override
	public void visit(TreeDiffEntry change) {
		ObjectId sourceEntry = change.getSourceEntry();
		// A null side is skipped, so one change adds zero, one or two IDs.
		if (sourceEntry != null) {
			this.collector.append(sourceEntry);
		}
		ObjectId targetEntry = change.getTargetEntry();
		if (targetEntry != null) {
			this.collector.append(targetEntry);
		}
	}
}
