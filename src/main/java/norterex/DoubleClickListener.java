package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Told when a commit (or a file of it) was double-clicked, with the ref shown at the commit.
public interface DoubleClickListener {
	void notifyDoubleClick(@NotNull ObjectId commitId, @Nullable String path, @Nullable String refName, @Nullable String refType);
}
