package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Whether the log graph shows rows for the working tree and the index, and when it keeps them.
 * {@link #DEFAULT} shows none, e.g. for read-only repositories.
 */
public class SelectionPolicy implements RefNameFilter, Lifecycle {
	public static final SelectionPolicy DEFAULT = new SelectionPolicy(false, WtIndexMode.ondemand);

	private final boolean workingTreeRows;
	private final List<Runnable> disposeActions = new CopyOnWriteArrayList<>();
	@NotNull
	private final WtIndexMode mode;

	public SelectionPolicy(boolean workingTreeRows, @NotNull WtIndexMode mode) {
		this.workingTreeRows = workingTreeRows;
		this.mode = mode;
	}

	/** With the mode the log preferences tell, as the working tree and index controller reads it. */
	public SelectionPolicy(boolean workingTreeRows, @NotNull Preferences options) {
		this(workingTreeRows, options.getBoolean("log.wtIndex.onDemand", true) ? WtIndexMode.ondemand : WtIndexMode.permanent);
	}

	@NotNull
	public WtIndexMode getMode() {
		return mode;
	}

	/** Every ref with a name is a root of the log. */
	@Override
	public boolean accept(@NotNull Branch ref) {
		return !ref.equals(Branch.NONE);
	}

	@Override
	public void addOnDispose(@NotNull Runnable action) {
		disposeActions.add(action);
	}

	/** Ends the policy: runs the actions registered for its end, once. */
	public void dispose() {
		for (Runnable action : disposeActions) {
			action.run();
		}
		disposeActions.clear();
	}
}
