package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps what the windows show of the repositories: the branch checked out in each repository and the last known state
 * of each branch, and tells its listeners when that changes.
 */
public final class StateTracker {
	private final Map<Path, LogBranch> checkouts = new ConcurrentHashMap<>();
	private final Map<String, LogBranch> branches = new ConcurrentHashMap<>();
	private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

	public void setCheckout(@NotNull Path repository, @Nullable LogBranch branch) {
		final Path key = repository.toAbsolutePath().normalize();
		final LogBranch previous = branch != null ? checkouts.put(key, branch) : checkouts.remove(key);
		// logs make a new branch object on each read: only another name is a change
		if (!Objects.equals(previous != null ? previous.getName() : null, branch != null ? branch.getName() : null)) {
			fireChanged();
		}
	}

	@Nullable
	public LogBranch getCheckout(@NotNull Path repository) {
		return checkouts.get(repository.toAbsolutePath().normalize());
	}

	/** Records the current state of the branch. */
	public void updateBranch(@NotNull LogBranch branch) {
		if (branches.put(branch.getName(), branch) != branch) {
			fireChanged();
		}
	}

	@Nullable
	public LogBranch getBranch(@NotNull String name) {
		return branches.get(name);
	}

	public void addListener(@NotNull Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(@NotNull Runnable listener) {
		listeners.remove(listener);
	}

	private void fireChanged() {
		for (Runnable listener : listeners) {
			listener.run();
		}
	}
}
