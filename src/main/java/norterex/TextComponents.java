/*
 * Fills the Changes tab of the log window with the patch of the selected commit. attach registers
 * showSelected as a change listener on the log input. On each change, showSelected compares the
 * selection with the last one handled; for a single commit it runs git diff-tree in the task queue
 * and shows the output unless the selection has moved on. show stores the text in content and
 * pushes it to the Text widget, which createTab may build later and which then starts from
 * content. Settings events re-show the current content.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The changes tab of the log window: the diff text of the selected commits; re-shown when the text settings change.
 */
final class TextComponents implements SettingsListener {
	private final LogModelState modelState;
	private final GraphSelection graphSelection;
	private final CommandEnvironment environment;
	private final ProgressJobQueue taskQueue;
	private final UiContext uiContext;
	private final CopyActions copyActions;
	@Nullable private LogInputHandler input;
	@Nullable private Text text;
	@NotNull private String content = "";
	/**
	 * The selection last handled by showSelected; it is replaced as soon as a new selection
	 * arrives, which lets a late result detect that it is stale.
	 */
	@NotNull private Set shown = Set.of ();

	TextComponents (@NotNull LogModelState modelState, Object diffSettings, @NotNull GraphSelection graphSelection,
	                @NotNull CommandEnvironment environment, Object highlighter, Object encodingSettings,
	                @NotNull ProviderRouter providerRouter, @NotNull UiSettings appearance, @NotNull Object displayRunner,
	                @NotNull ProgressJobQueue taskQueue, @NotNull UiContext uiContext, Object editorOptions, Object usageTracker,
	                Object diffOptions, @NotNull CopyActions copyActions, boolean showWhitespace, @NotNull ProgressFrame progressFrame) {
		this.modelState = modelState;
		this.graphSelection = graphSelection;
		this.environment = environment;
		this.taskQueue = taskQueue;
		this.uiContext = uiContext;
		this.copyActions = copyActions;
	}

	@NotNull
	public TabView createTab (@NotNull String id, @NotNull TabSelection ids) {
		return new TabView (id, Translations.get ("Changes"), ids) {
			@NotNull
			@Override
			protected Control createControl (@NotNull Composite parent) {
				text = new Text (parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
				text.setText (content);
				text.addListener (SWT.KeyDown, e -> {
					// MOD1 plus C sends the selected text to copyActions.
					if ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == 'c') {
						copyActions.copy (text.getSelectionText ());
					}
				});
				return text;
			}
		};
	}

	public void attach (@NotNull LogInputHandler input, @NotNull Object statusListeners, @NotNull ProgressFrame progressFrame) {
		this.input = input;
		input.addChangeListener (this::showSelected);
	}

	/** Reads the diff of the single selected commit in the background and shows it; other selections show nothing. */
	private void showSelected () {
		final Set selected = input != null ? input.getSelectedCommits () : Set.of ();
		final LogState repository = modelState.getActiveRepository ();
		// An unchanged selection does nothing, so repeated change events do not run git again.
		if (selected.equals (shown)) {
			return;
		}
		shown = selected;
		// No commit, several commits or no active repository clear the tab.
		if (selected.size () != 1 || repository == null) {
			clear ();
			return;
		}
		final ObjectId id = ((CommitChange) selected.iterator ().next ()).getId ();
		taskQueue.submit ((progress, cancelToken) -> {
			String diff;
			try (GitRepository git = environment.createClientEnvironment (repository.getRepositoryRef ())) {
				// diff-tree -p prints the patch: --root also gives one for a commit without a
				// parent, --diff-merges=first-parent shows a merge against its first parent, and
				// --no-commit-id leaves out the commit id line.
				diff = String.join ("\n", GitOutput.lines (git.getGitExecutable (), git.getPath (), "diff-tree", "-p", "--root", "--diff-merges=first-parent", "--no-commit-id", id.name ()));
			}
			catch (GitException e) {
				// A git failure shows its message in place of the diff.
				diff = e.getMessage ();
			}
			final String loaded = diff;
			return context -> {
				// Runs after the read; if the selection changed in the meantime, the output
				// belongs to an older selection and is dropped.
				if (selected.equals (shown)) {
					show (loaded);
				}
			};
		});
	}

	/** Shows the text in the changes tab. */
	public void show (@NotNull String content) {
		// Stored first, so a tab created later and later settings events show the latest text.
		this.content = content;
		UiThread.execute (() -> {
			// The widget may not exist yet or may already be disposed; content still holds the
			// text for later.
			if (text != null && !text.isDisposed ()) {
				text.setText (content);
			}
		}, text);
	}

	@Override
	public void event (@NotNull Set keys) {
		// Any settings change re-shows the current text; the changed keys are not examined.
		show (content);
	}

	public void clear () {
		show ("");
	}

	public void dispose () {
		input = null;
		if (text != null && !text.isDisposed ()) {
			text.dispose ();
		}
	}
}
