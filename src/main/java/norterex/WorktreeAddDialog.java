/*
 * Asks for a directory, suggesting a sibling of the repository named after it. A background task
 * then runs git worktree add there and returns a callback that hands onAdded the directory and its
 * last name element. Entered text is resolved against the repository root, so relative entries end
 * up beside or below it and absolute ones are taken as they are. A path that can't be formed shows
 * an error instead of running Git.
 */
package norterex;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.function.BiConsumer;

import com.miratra.norterex.AppContext;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Asks for the directory of a new worktree of the repository and adds it; Git checks out a new branch named after the
 * directory there. Then the directory and the name are handed on.
 */
final class WorktreeAddDialog {
	private static final String TITLE = "Add Worktree";

	private WorktreeAddDialog() {
	}

	static void show(@NotNull Model model, @NotNull ActionEnvironment environment, @NotNull AppContext appContext,
	                 @NotNull BiConsumer<Path, String> onAdded) {
		final UiContext ui = environment.getUiContext();
		final Path root = model.getPath();
		// For a root /src/app the suggestion is /src/app-worktree.
		final Path suggested = root.resolveSibling(root.getFileName() + "-worktree");
		final TextInputDialog dialog = new TextInputDialog(suggested.toString(), "sgWorktreeAdd", TITLE,
		                                                   "Enter the directory of the new worktree.", null, ui) {
			@Override
			protected LabeledField createField(String text, Composite composite) {
				return LabeledField.create(Translations.translate("Directory"), composite);
			}
		};
		dialog.setTask(new BackgroundTask() {
			@Override
			protected void run() {
				final String text = dialog.getText();
				// A null or blank entry ends the task without running Git or calling onAdded.
				if (text == null || text.isBlank()) {
					return;
				}
				final Path directory;
				try {
					directory = root.resolve(text.trim()).normalize();
				} catch (InvalidPathException ex) {
					Dialogs.showError("sgWorktreeAddInvalidPath", TITLE, "The directory is not valid.", ex.getMessage(), false, ui);
					return;
				}
				// The last path element is the name handed on; for /src/app-worktree it is
				// "app-worktree".
				final String name = String.valueOf(directory.getFileName());
				environment.getRefreshSink().runWithCallback((factory, progress, cancelToken, uiContext) -> {
					// The repository client is closed before the callback is returned, and also
					// when the Git command throws, in which case onAdded never runs.
					try (GitRepository repository = factory.createClientEnvironment(model)) {
						new AddCommand(repository).add(directory);
					}
					return context -> onAdded.accept(directory, name);
				});
			}
		});
	}

	private static final class AddCommand extends RepoCommand {
		AddCommand(@NotNull GitRepository repository) {
			super(repository);
		}

		void add(@NotNull Path directory) throws GitException {
			runCommand(PathList.of("worktree", "add", PathUtil.pathToString(directory)), OutputMode.QUIET);
		}
	}
}
