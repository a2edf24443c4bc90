/*
 * Lock or Unlock action for LFS files, with the mode fixed per instance by the unlock flag.
 * Visibility needs at least one LFS-managed file in an LFS-enabled repository. Applicability also
 * needs a loaded model and at least one file in the opposite lock state. lockFiles keeps only the
 * matching files and queues a single LfsLockTask for their refs.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LfsLockCommand extends ConfigAction {
	private final boolean unlock;

	/**
	 * Returns true as soon as one file matches; an empty collection or missing LFS support gives
	 * false.
	 */
	public static boolean hasMatchingLockState(@NotNull final Collection files, final boolean unlock) {
		if (!LfsSupport.isAvailable()) {
			return false;
		}
		for (final WorkingTreeFile file : (Collection<WorkingTreeFile>) files) {
			if (matchesLockState(file, unlock)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Like hasMatchingLockState but ignores lock ownership, so it only decides visibility.
	 */
	public static boolean hasLfsFiles(@Nullable final Model repository, @NotNull final Collection files) {
		if (repository == null || !repository.isLfsEnabled() || !LfsSupport.isAvailable()) {
			return false;
		}
		for (final WorkingTreeFile file : (Collection<WorkingTreeFile>) files) {
			if (isLfsManaged(file)) {
				return true;
			}
		}
		return false;
	}

	public static void lockFiles(@NotNull final Model repository, @NotNull final Collection files, final boolean unlock, @NotNull final ActionEnvironment environment) {
		final Collection refs = ((Collection<WorkingTreeFile>) files).stream()
                .filter((file) -> matchesLockState(file, unlock))
                .map((file) -> file.getRef())
                .toList();
		// Callers must pass at least one matching file; perform relies on isApplicable having
		// already checked this.
		Assertions.isTrue(!refs.isEmpty());
		final String summary = "LFS " + (unlock ? "Unlock" : "Lock");
		environment.runTask(new LfsLockTask(refs, unlock, repository), new TaskOptions(summary));
	}

	public LfsLockCommand(final RepositoryActionHost host, final AppContext appContext, final boolean unlock) {
		super(host, appContext);
		this.unlock = unlock;
	}

	@Override
	public boolean isApplicable(@NotNull final ActionEvent event) {
		final Model model = event.getModel();
		return model != null && model.isLfsEnabled() && isLoaded(model) && hasMatchingLockState(event.getCollection().getItems(), this.unlock);
	}

	@Override
	public boolean isVisible(@NotNull final ActionEvent event) {
		return hasLfsFiles(event.getModel(), event.getCollection().getItems());
	}

	@Override
	public void perform(@NotNull final ActionEvent event) {
		final Model repository = event.getModel();
		if (repository == null) {
			return;
		}
		lockFiles(repository, event.getCollection().getItems(), this.unlock, this.environment);
	}

	private static boolean isLfsManaged(@NotNull final WorkingTreeFile file) {
		// A file counts as LFS-managed only when its lock state is not none and its change type is
		// not NONE.
		return file.getLock().getState() != LockState.none && file.getChangeType() != FileState.NONE;
	}

	private static boolean matchesLockState(@NotNull final WorkingTreeFile file, final boolean unlock) {
		// a file with a lock owner is currently locked
		return isLfsManaged(file) && unlock != (file.getLock().getOwner() == null);
	}
}
