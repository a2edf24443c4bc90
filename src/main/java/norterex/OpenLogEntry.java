package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BiConsumer;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the log of a repository, or of a file or directory in it, in a log window at the commit of the filter.
 */
final class OpenLogEntry implements Runnable {
	private final NodeHandle node;
	private final LogEntryRef filter;
	private final AppContext context;
	private final ExecutionSettings settings;

	/**
	 * Opens the log window; false (after telling the user) if the repository is gone.
	 * The callback gets the window and its UI context once it is shown.
	 */
	static boolean open(@NotNull AppContext context, @NotNull NodeHandle node, @NotNull LogEntryRef filter,
			@NotNull UiContext uiContext, @NotNull BiConsumer<ContentFrame, UiContext> onOpened) {
		final Path root = NodeHandle.getRoot(node);
		if (!Files.isDirectory(root)) {
			UiThread.invoke(() -> Dialogs.showWarning("sgLogOpenMissingRepository", "Log",
				"The repository '" + root + "' does not exist anymore.", null, false, uiContext, new ArgumentItem[0]));
			return false;
		}
		context.getRepositoryRegistry().addRepository(root);
		UiThread.invoke(() -> {
			final LogView view = new LogView(context);
			view.displayVersion();
			final ContextRef path = node.getPath();
			final ObjectId commit = filter.getCommit();
			view.openLog(new Target(node, view), filter.toOpenMode(path.isRoot() ? List.of() : List.of(path)),
				() -> commit != null ? CommitAnchor.of(commit) : null);
			onOpened.accept(view, view.getUiContext());
		});
		return true;
	}

	OpenLogEntry(@NotNull NodeHandle node, @NotNull LogEntryRef filter, @NotNull AppContext context, @NotNull ExecutionSettings settings) {
		this.node = node;
		this.filter = filter;
		this.context = context;
		this.settings = settings;
	}

	@Override
	public void run() {
		open(context, node, filter, settings.getUiContext(), (frame, uiContext) -> {
		});
	}

	private record Target(@NotNull NodeHandle node, @NotNull Object owner) implements LogTarget {
		@Nullable
		@Override
		public LogTarget getParent() {
			return null;
		}

		@NotNull
		@Override
		public Path getPath() {
			return NodeHandle.getRoot(node);
		}

		@NotNull
		@Override
		public Path getTopLevelPath() {
			return getPath();
		}

		@NotNull
		@Override
		public FilePath getKind() {
			return ContextRef.of(node.getPath().getPath());
		}

		@NotNull
		@Override
		public RepoRef getRepoRef() {
			return node.getRepo();
		}

		@NotNull
		@Override
		public Object getOwner() {
			return owner;
		}
	}
}
