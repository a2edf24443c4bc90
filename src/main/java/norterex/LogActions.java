/*
 * Builds the read-only details tab of the log window and fills it with the commits selected in the
 * graph view, and also holds a set of focused paths. The tab's text control is created only when
 * the tab asks for its control, and update fills it only once that control exists and setGraphView
 * has been called. updateFrom swaps in a new input, clears the focused paths and refreshes the
 * text. After dispose drops the input and graph view, update does nothing.
 */
package norterex;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit details part of the log window: its tab shows the selected commits, and it keeps the paths the
 * user focuses on for the commit actions.
 */
final class LogActions {
	private final Shell shell;
	private final ProviderRouter providerRouter;
	private final ActionHost actionHost;
	private final CommandEnvironment environment;
	private final ProgressFrame progressFrame;
	private final Object selectionHook;
	/**
	 * Insertion-ordered, so getFocusInfo returns the paths in the order they were added; callers
	 * get a copy, never this set.
	 */
	private final Set<Object> focusPaths = new LinkedHashSet<> ();
	@Nullable private LogInputHandler input;
	@Nullable private LogGraphView graphView;
	@Nullable private Text text;

	LogActions (boolean readOnly, @NotNull Shell shell, @NotNull ProviderRouter providerRouter, @NotNull ProviderRouter reviewFeature,
	            @NotNull Object navigator, @NotNull Object templates, @NotNull CommitUtils commitUtils, Object usageTracker,
	            Object externalTools, @NotNull LogView view, Object dialogs, @NotNull ActionHost actionHost, @NotNull Object appContext,
	            @NotNull CommandEnvironment environment, Object settings, Object config, Object assistant,
	            @NotNull CommitMessageManager messageManager, @NotNull ProgressFrame progressFrame, @NotNull Object selectionHook) {
		this.shell = shell;
		this.providerRouter = providerRouter;
		this.actionHost = actionHost;
		this.environment = environment;
		this.progressFrame = progressFrame;
		this.selectionHook = selectionHook;
	}

	@NotNull
	public TabView createTab (@NotNull TabSelection ids, @NotNull LogToolbar toolbar) {
		return new TabView ("details", Translations.get ("Details"), ids) {
			@NotNull
			@Override
			protected Control createControl (@NotNull Composite parent) {
				// Kept in the field so later update calls refill this same control; it is
				// read-only, wraps and scrolls vertically.
				text = new Text (parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
				// Fills the new control at once, so the tab shows the current selection without
				// waiting for the next selection change.
				update ();
				return text;
			}
		};
	}

	public void setInputHandler (@NotNull LogInputHandler input) {
		this.input = input;
	}

	public void setGraphView (@NotNull LogGraphView graphView) {
		this.graphView = graphView;
	}

	/** Shows the selected commits in the details tab. */
	public void update () {
		if (text == null || text.isDisposed () || graphView == null) {
			return;
		}
		final StringBuilder builder = new StringBuilder ();
		for (Object selected : graphView.getSelectedCommits ()) {
			// The graph view hands back a raw set, so each selected item is cast; anything other
			// than a CommitChange throws ClassCastException here.
			final CommitChange commit = (CommitChange) selected;
			final CommitInfo4 info = commit.getCommitInfo ();
			builder.append (commit.getId ()).append ('\n');
			// A commit without info gets only its id line; one with info gets the id, then the
			// author, email in angle brackets and date, a blank line, and the full message.
			if (info != null) {
				builder.append (info.getAuthorName ()).append (" <").append (info.getAuthorEmail ()).append ("> ").append (info.getAuthorDate ()).append ("\n\n");
				builder.append (info.getFullMessage ()).append ('\n');
			}
		}
		text.setText (builder.toString ());
	}

	/** Takes over the input's state: the focused paths end with another selection. */
	public void updateFrom (@NotNull LogInputHandler input) {
		this.input = input;
		focusPaths.clear ();
		update ();
	}

	/** The paths the user focuses on in the selected commits. */
	@NotNull
	public Set getFocusInfo () {
		return new LinkedHashSet<> (focusPaths);
	}

	public void dispose () {
		focusPaths.clear ();
		input = null;
		// With graphView null, any later update returns at once and leaves the text as it was.
		graphView = null;
	}
}
