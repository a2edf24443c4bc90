package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The view options of the log window: the working tree is scanned with the defaults, and the window tells whether
 * the scan goes into directories and submodules, which providers it uses and how it selects.
 */
public final class LogViewOptions implements ViewOptions {
	private final boolean recursive;
	private final boolean fromSubmodules;
	@NotNull
	private final ProviderRouter providerRouter;
	@NotNull
	private final SelectionPolicy selectionPolicy;

	public LogViewOptions(boolean recursive, boolean fromSubmodules, @NotNull ProviderRouter providerRouter,
			@NotNull SelectionPolicy selectionPolicy) {
		this.recursive = recursive;
		this.fromSubmodules = fromSubmodules;
		this.providerRouter = providerRouter;
		this.selectionPolicy = selectionPolicy;
	}

	@Override
	public boolean getIgnoredFiles() {
		return false;
	}

	@Override
	public boolean getRenameSources() {
		return false;
	}

	@Override
	public boolean getSkipped() {
		return false;
	}

	@Override
	public boolean getUnversionedFiles() {
		return true;
	}

	@Override
	public boolean getUnchangedFiles() {
		return false;
	}

	@Override
	public boolean getUnchangedAssumed() {
		return false;
	}
}
