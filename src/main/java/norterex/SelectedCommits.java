/*
 * Exposes the graph's selected commit, possibly null, with its refs and an optional title.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SelectedCommits {
	@Nullable
	GraphCommitInfo getCommit();

	@NotNull
	List getRefs();

	@Nullable
	String getTitle();
}
