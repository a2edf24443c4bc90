/*
 * A warning confirmation for deleting tags whose open method also does the work. When the dialog
 * returns CONFIRM, open queues a DeleteTagsTask for the tag names on the refresh sink. Any other
 * answer queues nothing, and the code is returned in every case.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks whether to delete the tags and deletes them when confirmed.
 */
final class DeleteTagsConfirmDialog extends ConfirmDialog {
	@NotNull
	private final RepoRef repository;
	@NotNull
	private final List<String> tagNames;
	@NotNull
	private final RefreshSink refreshSink;

	DeleteTagsConfirmDialog(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String details, @NotNull String confirmLabel,
	                        boolean confirmIsDefault, @NotNull UiContext uiContext, @NotNull Set attached, @NotNull RepoRef repository,
	                        @NotNull List<String> tagNames, @NotNull RefreshSink refreshSink) {
		// The cancel label is always the translated cancel text, whatever the caller wants. The
		// attached set passed to the constructor is not stored.
		super(AbstractDialog.WARNING, key, title, message, details, confirmLabel, Translations.cancel(), confirmIsDefault, uiContext);
		this.repository = repository;
		this.tagNames = tagNames;
		this.refreshSink = refreshSink;
	}

	@Override
	public int open(@NotNull Gravity gravity) {
		final int code = super.open(gravity);
		if (code == CONFIRM) {
			refreshSink.post(new DeleteTagsTask(repository, tagNames, false), new TaskOptions("Delete tags"));
		}
		return code;
	}
}
