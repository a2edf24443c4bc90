/*
 * Callbacks for a repository's commit message changing, possibly to null, and for its state
 * changing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitEventListener {
	void onMessageChanged(@NotNull RepoRef repo, @Nullable String message);
	void onStateChanged(@NotNull RepoRef repo);
}
