/*
 * Walk listener that adds each visited change's path to a caller's set, so a repeated path is held
 * once.
 */
package norterex;

import java.util.Set;

class PathCollector implements WalkListener {

	final Set paths;

	PathCollector(Set paths) {
		this.paths = paths;
	}

	@Override
	public void checkCancelled() {
	}

	@Override
	public void visit(TreeDiffEntry change) {
		this.paths.add(change.getPath());
	}
}
