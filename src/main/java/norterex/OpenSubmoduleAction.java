/*
 * Action on the selected repository entry that passes the entry's repository and reference to a
 * ContextOpener. This lets a submodule or another openable entry be opened as its own context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Open submodule action.
 */
public final class OpenSubmoduleAction extends PatchActionBase {
	private final ContextOpener opener;

	/**
	 * Constructs the action.
	 *
	 * @param listener opener called with the selected entry
	 */
	public OpenSubmoduleAction(@NotNull ContextOpener listener, @NotNull ActionHost context) {
		super(context);

		this.opener = listener;
	}

	@Override
	protected boolean isAvailable(@NotNull RepositoryViewState context, @NotNull ActionContext ctx) {
		// The selection must hold a RepoEntry. An empty selection makes the action unavailable.
		RepoEntry entry = (RepoEntry) context.getSelection().get();
		if (entry == null) {
			return false;
		}
		EntryType type = entry.getType();
		// Submodules count as openable even if OPENABLE_TYPES does not list them.
		return type == EntryType.SUBMODULE || EntryType.OPENABLE_TYPES.contains(type);
	}

	@Override
	protected boolean isEnabled(@NotNull RepositoryViewState context, @Nullable ActionContext ctx) {
		// Enablement is left entirely to the base-class check.
		return isBaseEnabled(context, ctx);
	}

	@Override
	protected void perform(@NotNull RepositoryViewState context, @NotNull ActionContext ctx) {
		RepoEntry entry = (RepoEntry) context.getSelection().get();
		// Does nothing when the selection is empty at perform time.
		if (entry != null) {
			this.opener.open(entry.getRepo(), entry.getRef());
		}
	}
}
