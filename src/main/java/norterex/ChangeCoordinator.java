/*
 * Runs the branches tab of the log window. createTab builds a check box table whose rows mirror
 * the active repository's refs, and refresh refills both the table and the branches list so that
 * row i stays branches[i]. Checking a row adds the branch to the graph roots given by setAnchors,
 * and a double-click runs the primary branch command. The context menu comes from a contributor if
 * one is set, otherwise from the registered branch actions. Commands are resolved when they are
 * registered, branch actions before window actions. The cached anchor specs are dropped whenever
 * statistics change or the view is cleared.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The branches part of the log window: its tab, the branch commands registered for it and its context menu,
 * and the statistics of the shown repository.
 */
final class ChangeCoordinator {
	private final UiContext uiContext;
	private final ViewCache viewCache;
	private final LogViewOptions options;
	private final ProviderRouter providerRouter;
	private final Object menu;
	private final LogModelState modelState;
	private final WorktreeManager worktreeManager;
	/**
	 * Commands by action key, in registration order; a key maps to whichever of its candidates was
	 * found first.
	 */
	private final Map<ActionKey, Command> commands = new LinkedHashMap<> ();
	private final List<Object> actionSets = new ArrayList<> ();
	/**
	 * Parallel to the table rows, so a row index picks its branch.
	 */
	private final List<Branch> branches = new ArrayList<> ();
	private ActionMap branchActions = new ActionMap ();
	@Nullable private PopupMenuProvider menuContributor;
	@Nullable private Object hookCallback;
	@Nullable private LogInputHandler input;
	@Nullable private ActionHost actionHost;
	@Nullable private Object statistics;
	/**
	 * Null until createTab's control is built; refresh and getSelectedBranch leave the table alone
	 * before that and after it is disposed.
	 */
	@Nullable private Table list;
	/**
	 * Null until setAnchors is called; until then no row is checked and setShown does nothing.
	 */
	@Nullable private GraphAnchors anchors;
	@Nullable private Function<Branch, AnchorSpec> anchorSpecs;

	private ChangeCoordinator (@NotNull UiContext uiContext, @NotNull ViewCache viewCache, @NotNull LogViewOptions options,
	                           @NotNull ProviderRouter providerRouter, @NotNull Object menu, @NotNull LogModelState modelState,
	                           @NotNull WorktreeManager worktreeManager) {
		this.uiContext = uiContext;
		this.viewCache = viewCache;
		this.options = options;
		this.providerRouter = providerRouter;
		this.menu = menu;
		this.modelState = modelState;
		this.worktreeManager = worktreeManager;
	}

	@NotNull
	static ChangeCoordinator create (@NotNull UiContext uiContext, @NotNull Object appContext, @NotNull ViewCache viewCache,
	                                 @NotNull LogViewOptions options, @NotNull ProviderRouter providerRouter, @NotNull Object menu,
	                                 @NotNull LogModelState modelState, @NotNull WorktreeManager worktreeManager) {
		return new ChangeCoordinator (uiContext, viewCache, options, providerRouter, menu, modelState, worktreeManager);
	}

	@NotNull
	public TabView createTab (@NotNull String id, @NotNull TabSelection ids) {
		return new TabView (id, Translations.get ("Branches"), ids) {
			@NotNull
			@Override
			protected Control createControl (@NotNull Composite parent) {
				list = new Table (parent, SWT.SINGLE | SWT.V_SCROLL | SWT.CHECK);
				list.addListener (SWT.Selection, e -> {
					if (e.detail == SWT.CHECK) {
						// Only a click on the check box changes the graph roots; a plain selection
						// doesn't.
						setShown ((Branch) e.item.getData (), ((TableItem) e.item).getChecked ());
					}
				});
				// Does nothing when no primary branch command was registered.
				list.addListener (SWT.DefaultSelection, e -> run (commands.get (com.miratra.norterex.Actions.PRIMARY_BRANCH_ACTION)));
				list.addListener (SWT.MenuDetect, e -> {
					// Row under the pointer; for example, top index 10, a pointer 45 pixels down
					// and 20 pixel rows give row 12.
					final int index = list.getTopIndex () + list.toControl (e.x, e.y).y / list.getItemHeight ();
					// Only a menu opened by the mouse moves the selection, and only onto an
					// existing row; a keyboard menu acts on the current selection.
					if (e.detail == SWT.MENU_MOUSE && index < list.getItemCount ()) {
						list.select (index);
					}
					final org.eclipse.swt.widgets.Menu popup = new org.eclipse.swt.widgets.Menu (list);
					final MenuBuilder builder = new MenuBuilder (true, popup);
					if (menuContributor != null) {
						menuContributor.fillMenu (builder);
					}
					else {
						fillMenu (builder);
					}
					popup.setVisible (true);
				});
				// Fills the new table at once, since refresh skips its work while no table exists.
				refresh ();
				return list;
			}
		};
	}

	public void setup (@NotNull Object hookCallback, @NotNull LogInputHandler input, @NotNull ActionHost actionHost) {
		this.hookCallback = hookCallback;
		this.input = input;
		this.actionHost = actionHost;
	}

	public void initializeSelection () {
		refresh ();
	}

	/** Shows the branches of the active repository again. */
	public void refresh () {
		if (list == null || list.isDisposed ()) {
			return;
		}
		final LogState repository = modelState.getActiveRepository ();
		// The table and branches are cleared together to keep their indexes in step; with no
		// active repository both stay empty.
		list.removeAll ();
		branches.clear ();
		if (repository != null) {
			final RepoRefState refs = repository.getSnapshot ().getModel ().getRefState ();
			for (Object ref : refs.getRefNames ()) {
				final TableItem item = new TableItem (list, SWT.NONE);
				item.setText (((Branch) ref).getRelativeName ());
				item.setData (ref);
				final AnchorSpec spec = anchorSpecOf ((Branch) ref);
				// A non-null spec means anchors is set, so the check box shows whether the branch
				// is among the graph roots.
				item.setChecked (spec != null && anchors.isSelected (spec));
				branches.add ((Branch) ref);
			}
		}
	}

	/** Sets the roots of the graph the check boxes of the branches show and change. */
	public void setAnchors (@NotNull GraphAnchors anchors, @NotNull Function<Branch, AnchorSpec> anchorSpecs) {
		this.anchors = anchors;
		this.anchorSpecs = anchorSpecs;
	}

	/** Takes the branch into the roots of the graph, or drops it from them. */
	public void setShown (@NotNull Branch branch, boolean shown) {
		final AnchorSpec spec = anchorSpecOf (branch);
		if (spec != null) {
			// Only this branch's flag is set, and it is handed to applyChanges as a single
			// override.
			final ValueOverrides overrides = new ValueOverrides ();
			overrides.setFlag (spec, shown);
			anchors.applyChanges (overrides);
		}
	}

	// the spec of a branch stays until the graph's roots change
	@Nullable
	private AnchorSpec anchorSpecOf (@NotNull Branch branch) {
		return anchors != null && anchorSpecs != null ? (AnchorSpec) viewCache.get (branch, key -> anchorSpecs.apply (branch)) : null;
	}

	/** The branch selected in the view, null when none is. */
	@Nullable
	public Branch getSelectedBranch () {
		// -1 stands for no table, which, like no selection, yields null.
		final int index = list != null && !list.isDisposed () ? list.getSelectionIndex () : -1;
		return index >= 0 && index < branches.size () ? branches.get (index) : null;
	}

	private static void run (@Nullable Command command) {
		if (command != null) {
			command.run ();
		}
	}

	public void updateStatistics (@NotNull Object repository, @Nullable Object statistics) {
		this.statistics = statistics;
		// Drops the cached anchor specs, so they are computed again from anchorSpecs on next use.
		viewCache.clear ();
	}

	public void setMenuContributor (@NotNull PopupMenuProvider menuContributor) {
		this.menuContributor = menuContributor;
	}

	/** Adds the registered branch commands to the menu. */
	public void fillMenu (@NotNull MenuBuilder menu) {
		// Menu order follows the locations of branchActions; until registerCommands replaces it,
		// this is the ActionMap built with the field.
		for (String key : branchActions.getLocations ()) {
			menu.add (branchActions.getCommand (key));
		}
	}

	public void registerCommands (@NotNull Object branchActions, @NotNull ActionMap actionMap) {
		this.branchActions = (ActionMap) branchActions;
	}

	public void registerAction (@NotNull ActionKey action, @NotNull ActionKey fallback, @NotNull ActionMap actionMap, @NotNull Supplier target) {
		final Command command = find (action, actionMap);
		// The command is stored under action even when it was found for fallback; for example, if
		// only the window map has fallback, commands maps action to that command.
		putIfFound (action, command != null ? command : find (fallback, actionMap));
	}

	public void registerActionWithAlternative (@NotNull ActionKey action, @NotNull ActionKey fallback, @NotNull ActionKey alternative,
	                                           @NotNull ActionMap actionMap, @NotNull Supplier target) {
		Command command = find (action, actionMap);
		if (command == null) {
			command = find (fallback, actionMap);
		}
		// Tries action, then fallback, then alternative, and stops at the first one found; if none
		// is found the key stays unregistered and a later lookup gets null.
		putIfFound (action, command != null ? command : find (alternative, actionMap));
	}

	// the branch commands come first, then those of the window
	@Nullable
	private Command find (@NotNull ActionKey key, @NotNull ActionMap actionMap) {
		final Command command = branchActions.find (key);
		return command != null ? command : actionMap.find (key);
	}

	// a window offers only some of the branch commands; the others are left out of the menu
	private void putIfFound (@NotNull ActionKey action, @Nullable Command command) {
		if (command != null) {
			commands.put (action, command);
		}
	}

	public void addActionSet (@NotNull Object actionSet) {
		actionSets.add (actionSet);
	}

	public void clear () {
		statistics = null;
		viewCache.clear ();
		if (list != null && !list.isDisposed ()) {
			list.removeAll ();
		}
	}
}
