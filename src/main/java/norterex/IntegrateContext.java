/*
 * Holds the name of the trunk branch and whether integration works against a remote.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class IntegrateContext {
	@NotNull
	private final String trunkBranchName;
	private final boolean remote;

	IntegrateContext(@NotNull String trunkBranchName, boolean remote) {
		this.trunkBranchName = trunkBranchName;
		this.remote = remote;
	}

	public boolean isRemote() {
		return remote;
	}
}
