/*
 * Walk listener that sets the shared flag once any visited change's path equals the target path;
 * it never clears the flag.
 */
package norterex;

class PathMatchListener implements WalkListener {

	final ContextRef targetPath;
	final BooleanFlag found;

	PathMatchListener(ContextRef targetPath, BooleanFlag found) {
		this.targetPath = targetPath;
		this.found = found;
	}

	@Override
	public void checkCancelled() {
	}

	@Override
	public void visit(TreeDiffEntry change) {
		if (change.getPath().equals(this.targetPath)) {
			this.found.set(true);
		}
	}
}
