/*
 * Dialog for an interactive rebase that turns the given commits into rows and shows them
 * newest-first in a two-column table. The user can edit messages, squash, reorder or drop rows
 * through commands, buttons, a popup menu and drag-and-drop. One commits list is handed to the
 * table and to every command, and getCommands reverses a copy of it back to input order.
 * refreshSquashable keeps squashedCommits, the rows whose cleaned subject occurs more than once,
 * in step with that list; the set drives both the row highlight and the opening info message.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.miratra.norterex.IconRegistry;
import com.miratra.norterex.Styles;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RebaseInteractivePage extends OperationDialog {
	/**
	 * Maps an object id to its abbreviated form through ObjectIdFactory.abbreviate.
	 */
	static final StringFunction SUBJECT_FUNCTION = RebaseInteractivePage::abbreviate;

	private static String abbreviate(ObjectId id) {
		return ObjectIdFactory.abbreviate(id);
	}

	/**
	 * Rows in display order, the reverse of the order given to the constructor. The table, the
	 * commands and the drag-and-drop support all receive this same list object.
	 */
	final CommitNodeList commits;
	@NotNull
	final Model repository;
	private final CommitSettings commitSettings;
	/**
	 * Rows whose cleaned subject matches at least one other row. It is rebuilt by
	 * refreshSquashable and read by the table's style provider to highlight those rows.
	 */
	private final Set squashedCommits = new HashSet();

	public RebaseInteractivePage(@NotNull Model repository, @NotNull List commits, @NotNull CommitSettings commitSettings, boolean showsMergesWarning, @NotNull UiContext uiContext) {
		super(2160, "sgRebaseInteractive", "Rewrite History", "Reorder or squash commits according to your needs.", IconRegistry.getRebase().icon(), uiContext);

		if (repository == null) {
			RebaseInteractivePage.nullArgument(0);
		}
		if (commits == null) {
			RebaseInteractivePage.nullArgument(1);
		}
		if (commitSettings == null) {
			RebaseInteractivePage.nullArgument(2);
		}
		if (uiContext == null) {
			RebaseInteractivePage.nullArgument(3);
		}
		this.repository = repository;
		this.commitSettings = commitSettings;
		this.commits = new CommitNodeList();

		// commits without the merge flag are combined with the preceding node
		for (CommitInfo commit : (List<CommitInfo>) commits) {
			RebaseRow child = new RebaseRow(commit);
			// A commit becomes its own row unless its merge flag is set and a row already exists.
			// In that case the last row is removed and replaced by one combined row holding both,
			// titled with the earlier row's subject. Example: inputs A, B(merge), C give rows
			// [A+B], C.
			if (!commit.merge || this.commits.isEmpty()) {
				this.commits.add(child);
			} else {
				RebaseRow parent = this.commits.removeLast();
				this.commits.add(new RebaseRow(Arrays.asList(parent, child), parent.getSubject()));
			}
		}
		// shown in reverse order; getCommands() restores the original order
		Collections.reverse(this.commits);
		// No table exists yet, so null is passed: the set is filled but nothing is refreshed. This
		// call must come before the check below, which reads the set's size.
		this.refreshSquashable(null);
		// The merges warning takes precedence. The squash hint appears only when there is no
		// merges warning and at least two rows share a cleaned subject.
		if (showsMergesWarning) {
			this.showWarning("The commits to rebase contains merges. They will be flattened (replaced by normal commits)!");
		} else {
			if (this.squashedCommits.size() > 0) {
				this.showInfo("To squash (colored) commits with similar message, use Auto-Squash button or set low-level property git.rebaseInteractive.autoSquash.");
			}
		}
		this.addShortcuts(ActionKeys.getRebase());
		this.getHeader().setTitle("Rebase");
		// Uses the same key as the column layout read in createControl, with 600 as the default
		// size.
		this.restoreSize("rebase.interactive", 600, commitSettings.getSettings().getStore());
	}

	@Override
	protected @NotNull Control createControl(@NotNull Composite parent) {
		if (parent == null) {
			RebaseInteractivePage.nullArgument(4);
		}
		Composite result = CompositeFactory.create(parent);
		final ParentControl table = new ParentControl(true, result);
		// Rows in squashedCommits get the highlight style; all other rows get null.
		table.setStyleProvider(element -> this.squashedCommits.contains(element) ? Styles.HIGHLIGHT : null);
		table.addColumn(new MessageColumn(this, "Message"));
		table.addColumn(new IdColumn(this, "IDs"));
		// Gives the Message column an initial width of 500 before any layout stored under
		// "rebase.interactive" is applied.
		table.setColumnWidth(0, 500);
		table.setColumnLayout(commitSettings.getSettings().getWindowStore().get("rebase.interactive"));

		Text filterText = FilterBar.install(table, new CommitMessageFilter(this, true), true);
		table.setItems((List) this.commits);
		table.update();

		ViewerAdapter selectedViewer = new ViewerAdapter(table);
		selectedViewer.setItems((Collection) this.commits);
		RowSelector selects = RowSelector.create(selectedViewer);
		// Both move commands receive this.commits itself rather than a copy, along with the shared
		// selector and the table.
		MoveUpCommand moveUpAction = new MoveUpCommand((List) this.commits, selects, table);
		MoveDownCommand moveDownAction = new MoveDownCommand((List) this.commits, selects, table);
		Command editMessageAction = this.createEditMessageAction(selects, table);
		Command squashAction = this.createSquashAction(selects, table);
		Command dropAction = this.createDropAction(selects, table);
		table.addCommand(editMessageAction);
		table.addCommand(squashAction);
		table.addCommand(moveUpAction);
		table.addCommand(moveDownAction);
		table.addCommand(dropAction);
		// Edit Message is also the table's default action and the popup menu's default entry.
		table.setDefaultAction(editMessageAction);
		table.setPopupMenu(menu -> {
			menu.addDefault(editMessageAction);
			menu.add(squashAction);
			menu.addSeparator();
			menu.add(moveUpAction);
			menu.add(moveDownAction);
			menu.addSeparator();
			menu.add(dropAction);
		});
		// Sorting is turned off so the table keeps the list order that getCommands later returns.
		table.setSorter(SortOrder.NONE);

		// One support object serves both drag and drop for the table, built on the same commits
		// list.
		RebaseTableSupport support = new RebaseTableSupport(table, (List) this.commits, this.getShell());
		DragSupport.install(table, 2, support);
		DropSupport.install(table, support);

		Button editMessageButton = ButtonFactory.create(editMessageAction, result);
		Button squashButton = ButtonFactory.create(squashAction, result);
		Button moveUpButton = ButtonFactory.create(moveUpAction, result);
		Button moveDownButton = ButtonFactory.create(moveDownAction, result);
		Button dropButton = ButtonFactory.create(dropAction, result);
		Button autoSquashButton = this.createAutoSquashButton(result, table);
		this.buttons.add(editMessageButton);
		this.buttons.add(squashButton);
		this.buttons.add(autoSquashButton);
		this.buttons.add(moveUpButton);
		this.buttons.add(moveDownButton);
		this.buttons.add(dropButton);

		GridBuilder grid = GridBuilder.create(result);
		grid.addGrowColumn();
		grid.startRow();
		grid.startGroup();
		grid.startSection();
		// Each button is added with the grid's column width and a span of 2. The filter text and
		// the table control are placed after all buttons.
		grid.add(editMessageButton, grid.getColumnWidth(), 2);
		grid.endSection();
		grid.add(squashButton, grid.getColumnWidth(), 2);
		grid.endRow();
		grid.add(moveUpButton, grid.getColumnWidth(), 2);
		grid.endSection();
		grid.add(moveDownButton, grid.getColumnWidth(), 2);
		grid.endRow();
		grid.add(dropButton, grid.getColumnWidth(), 2);
		grid.endRow();
		grid.add(autoSquashButton, grid.getColumnWidth(), 2);
		grid.endRow();
		grid.add(filterText, 0, 0);
		grid.add(table.getControl(), 1, 0, grid.fillRow(), 1);

		if (result == null) {
			RebaseInteractivePage.nullArgument(5);
		}
		return result;
	}

	@Override
	protected void configure(@NotNull ButtonBar bar) {
		if (bar == null) {
			RebaseInteractivePage.nullArgument(6);
		}
		// super.configure must run first, because the OK button is read right after it and added
		// to the same buttons list as the table's buttons.
		super.configure(bar);
		this.buttons.add(Assertions.notNull(this.getOkButton()));
	}

	@NotNull
	public List getCommands() {
		// Copies the list and reverses the copy. This undoes the constructor's reversal, so rows
		// come back in input order while the shown list stays as it is.
		ArrayList res = new ArrayList(this.commits);
		Collections.reverse(res);
		if (res == null) {
			RebaseInteractivePage.nullArgument(7);
		}
		return res;
	}

	private Command createEditMessageAction(RowSelector selector, ParentControl table) {
		RebaseEditMessageAction res = new RebaseEditMessageAction(this, selector, table);
		res.setText(Translations.translate("Edit Message"));
		res.setKeyStroke(KeyStroke.of(0, 16777227));
		res.setEnabledUpdater();
		return res;
	}

	private Command createSquashAction(RowSelector selector, ParentControl table) {
		RebaseModel res = new RebaseModel(this, selector, table);
		res.setText(Translations.translate("Squash"));
		res.setKeyStroke(KeyStroke.of(KeyCodes.PRIMARY_MODIFIER, 74));
		res.setEnabledUpdater();
		return res;
	}

	private Button createAutoSquashButton(Composite parent, ParentControl table) {
		// The menu provider builds fresh To Top, Neighboring and To Bottom commands each time it
		// is called, all bound to the same table.
		MenuButton res = new MenuButton("Auto-Squash");
		res.setMenuProvider(menu -> {
			menu.add(this.createToTopAction(table));
			menu.add(this.createNeighboringAction(table));
			menu.add(this.createToBottomAction(table));
		});
		return res.create(parent);
	}

	private Command createToTopAction(ParentControl table) {
		return new ToTopAction(this, "To Top Commit", table);
	}

	private Command createNeighboringAction(ParentControl table) {
		return new NeighboringAction(this, "Neighboring Commits", table);
	}

	private Command createToBottomAction(ParentControl table) {
		return new ToBottomAction(this, "To Bottom Commit", table);
	}

	private void applyAutoSquash(List squashed, ParentControl table) {
		// An empty result shows an information dialog and leaves the table unchanged. Otherwise
		// the table's items are replaced by the squashed list, which is passed for both arguments.
		if (squashed.isEmpty()) {
			CleanConfirmDialogFactory.createInformation(
					"sgRebaseInteractiveNoAutomaticSquashableCommitsFound",
					this.getContext(),
					"No automatic squashable commits found.",
					"Auto-Squash searches for commits with identical messages and amend-commits them.",
					false,
					this.getShell()).show(Gravity.DEFAULT);
		} else {
			table.setItems(squashed, squashed);
		}
	}

	private Command createDropAction(RowSelector selector, ParentControl table) {
		RemoveCommitHandler res = new RemoveCommitHandler(this, selector, table);
		res.setText(Translations.translate(Translations.removeText()));
		res.setKeyStroke(KeyStroke.of(0, KeyCodes.REMOVE_KEY));
		res.setEnabledUpdater();
		return res;
	}

	@NotNull
	private MessageEditor createMessageEditor(EditorText text, String title, String description, String isValid) {
		// Builds the "New Message" input dialog from the repository and message settings. It then
		// wraps that dialog with the given text, title, description and validity text, plus the
		// settings store and shell.
		MessageInputDialog dialog = MessageInputDialog.create("New Message", this.repository, this.commitSettings.getMessageSettings(), this.getShell());
		return new MessageEditor(text, dialog, title, description, isValid, this.commitSettings.getSettings().getStore(), this.getShell());
	}

	/**
	 * Recomputes squashedCommits from the current rows and refreshes the given table only when the
	 * set actually changed.
	 */
	final void refreshSquashable(@Nullable ParentControl table) {
		Map<String, List> titleToCommands = new HashMap<>();
		for (RebaseRow command : (Iterable<RebaseRow>) this.commits) {
			// Rows are grouped by AbstractCommitSquasher.cleanCommandMessage of their subject, so
			// subjects that clean to the same key land in one list.
			titleToCommands.computeIfAbsent(AbstractCommitSquasher.cleanCommandMessage(command.getSubject()), k -> new ArrayList()).add(command);
		}
		Set newSquashed = new HashSet();
		for (Map.Entry<String, List> entry : titleToCommands.entrySet()) {
			List<RebaseRow> commands = entry.getValue();
			// Only groups with two or more rows are kept. For example, subjects X, X, Y mark both
			// X rows and leave Y out.
			if (commands.size() <= 1) {
				continue;
			}
			newSquashed.addAll(commands);
		}
		// When the set is unchanged, the method returns before touching the table, so no refresh
		// happens.
		if (this.squashedCommits.equals(newSquashed)) {
			return;
		}
		// The contents are replaced in place, because the field is final and the same set is read
		// by the style provider.
		Lists.replaceContents(this.squashedCommits, newSquashed);
		// The constructor calls this with null before any table exists.
		if (table == null) {
			return;
		}
		table.refresh();
	}

	private static void nullArgument(int n) {
		String format;
		switch (n) {
			case 5:
			case 7: {
				format = "@NotNull method must not return null";
				break;
			}
			default: {
				format = "Argument %s for @NotNull parameter must not be null";
			}
		}
		int n2;
		switch (n) {
			case 5:
			case 7: {
				n2 = 0;
				break;
			}
			default: {
				n2 = 1;
			}
		}
		// The array length follows the chosen format: zero slots for the return-value message,
		// which has no placeholder, and one slot otherwise.
		Object[] arrobject = new Object[n2];
		switch (n) {
			case 1: {
				arrobject[0] = "1";
				break;
			}
			case 2: {
				arrobject[0] = "2";
				break;
			}
			case 3: {
				arrobject[0] = "4";
				break;
			}
			case 5:
			case 7: {
				break;
			}
			default: {
				arrobject[0] = "0";
			}
		}
		String string = String.format(format, arrobject);
		RuntimeException exception;
		switch (n) {
			case 5:
			case 7: {
				exception = new IllegalStateException(string);
				break;
			}
			default: {
				exception = new IllegalArgumentException(string);
			}
		}
		throw exception;
	}
}
