/*
 * Builds the command tables of the log window in its constructor and hands them out through
 * getters. Commands on the repository, on the one selected commit and on the selected branch are
 * each wrapped in a Command that reads the current model when it runs, not when it is built, and
 * does nothing if no repository is shown. Commit and model commands share actionMap, which feeds
 * the context menu and the key bindings; branch commands live apart in branchActions. Toolbar
 * commands come from LocationActions, which looks them up in the key bindings, so
 * updateKeyBindings has to run before their lookups find anything.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.miratra.norterex.CommandIds;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The action side of the log window: its key bindings and action map, the toolbar, the panels its commands act
 * on, and the factories of the commit, branch and location actions.
 */
final class LogDelegate {
	private final LogModelState modelState;
	private final LogView view;
	private final ActionHost actionHost;
	private final ToolsHandler toolsHandler;
	private final LogViewLocation location;
	/**
	 * Filled only by updateKeyBindings; until then it holds nothing and LocationActions.create
	 * finds no command.
	 */
	private final KeyBindings keyBindings = new KeyBindings ();
	private final ActionMap actionMap = new ActionMap ();
	private final ToolbarManager toolbarManager = new ToolbarManager ();
	private final LocationActions locationActions = new LocationActions ();
	/**
	 * Only collected here and emptied on dispose.
	 */
	private final List<Object> panels = new ArrayList<> ();
	/**
	 * Kept apart from actionMap, so these commands reach neither the commit menu nor
	 * updateKeyBindings.
	 */
	private final ActionMap branchActions = new ActionMap ();
	@Nullable private LogGraphView graphView;
	@Nullable private LogInputHandler input;

	LogDelegate (@NotNull LogModelState modelState, LogInputHandler input, @NotNull LogView view, @NotNull TextComponents textComponents,
	             @NotNull LogActions logActions, @NotNull ProgressJobQueue taskQueue, @NotNull LogPresenter presenter,
	             @NotNull GraphSelection graphSelection, @NotNull Object appContext, @NotNull ActionHost actionHost, @NotNull Object services,
	             @NotNull Object windowContext, @NotNull GraphAnchors anchors, @NotNull LogModelState registry, @NotNull LogOutputPanel outputPanel,
	             @NotNull LogToolbar toolbar, @NotNull Object modelSupplier, @NotNull ChangeCoordinator changeCoordinator,
	             @NotNull ProviderRouter providerRouter, @NotNull PullRequestReviewProvider reviewProvider, @NotNull LogViewRefresh refresher,
	             @NotNull Object features, Object windowManager, @NotNull LogViewLocation location, @NotNull Object contextHelper,
	             @NotNull Object viewSettings, @NotNull WtIndexController wtIndexController, @NotNull OpenRepositoriesController repositoryController,
	             @NotNull LogTree logTree, @NotNull Object stateHolder, @NotNull TabSelection ids, @NotNull ToolsHandler toolsHandler,
	             @NotNull CommitUtils commitUtils, Object layoutManager, @NotNull WorktreeManager worktreeManager, Object stashReworder) {
		this.modelState = modelState;
		this.input = input;
		this.view = view;
		this.actionHost = actionHost;
		this.toolsHandler = toolsHandler;
		this.location = location;
		// The supplier is used only while the host shows no context; requireNonNull makes it throw
		// when no model is current either.
		final LogActionContext context = new LogActionContext (actionHost, view.refreshWorker,
			() -> view.commandEnvironment.createClientEnvironment (java.util.Objects.requireNonNull (view.getCurrentModel (), "No repository is shown.")));
		putModelCommand (CommandIds.COMMIT, CommitTexts.getTitle (), model -> {
			final EditMessageDialog dialog = new EditMessageDialog (CommitTexts.getTitle (), MessageEditor.create (null, model, null, actionHost.getUiContext ()), null, actionHost.getUiContext ());
			dialog.run (new BackgroundTask () {
				@Override
				protected void onConfirm () {
					// isBlank also treats a message of only whitespace as missing; the dialog step
					// ends without submitting anything.
					if (dialog.getMessage ().isBlank ()) {
						Dialogs.showMessage ("sgCommitMessageMissing", CommitTexts.getTitle (), "Please enter a commit message.", null, false, actionHost.getUiContext ());
						return;
					}
					context.getTaskQueue ().submit (StageAndCommitOperation.create (model, new CommitStrategy (dialog.getMessage (), null, new CacheStore ()), List.of (), false, false, false, false, null),
						new TaskOptions (CommitTexts.getTitle ()));
				}
			});
		});
		putModelCommand (CommandIds.FETCH, RemoteTexts.getFetchLabel (), model -> context.getTaskQueue ().schedule (new PullTask (model, model.getRemoteInfo ().getTrackedRemote (false), false, false, false,
			context.getGitContext (), actionHost.getAppContext (), actionHost.getUiContext ()), new TaskOptions ("Fetch")));
		// Without a tracked remote branch only a message is shown and no task is scheduled.
		putModelCommand (CommandIds.PULL, PullTexts.getTitle (), model -> {
			final RefStorage remote = model.getRemoteInfo ().getTrackedRemote (false);
			if (remote == null) {
				context.getMessages ().showMessage ("The current branch does not track a remote branch.", 3);
				return;
			}
			context.getTaskQueue ().schedule (new PullTask (model, remote, true, false, false, context.getGitContext (), actionHost.getAppContext (), actionHost.getUiContext ()),
				new TaskOptions (PullTexts.getTitle ()));
		});
		putModelCommand (CommandIds.PUSH, PushTexts.getTitle (), model -> {
			final Branch head = model.getRefState ().getHeadRef ();
			// No current branch means there is nothing to push, so a notice replaces the push.
			if (head == null) {
				NoticeDialogs.showNotice ("stdPushNoCurrentBranch", "Push", "Can't push without a current branch", "First check out the branch you want to push.", false, actionHost.getUiContext ());
				return;
			}
			PushHelper.push (head, model, null, context, actionHost.getUiContext ());
		});
		// Resets the view with every refresh event first, then asks the refresher to refresh as
		// well.
		putModelCommand (CommandIds.REFRESH, "Refresh", model -> {
			view.refresh (true, Set.of (RefreshEvent.ALL), RefreshMode.RESET, null);
			refresher.refresh (true, null);
		});
		// Each of these runs only when exactly one commit is selected in the graph; see
		// putCommitCommand.
		putCommitCommand (CommandIds.CHECKOUT, "Check Out...", SelectedCommitAction::checkout, context);
		putCommitCommand (CommandIds.MERGE, "Merge...", SelectedCommitAction::merge, context);
		putCommitCommand (CommandIds.RESET, "Reset...", SelectedCommitAction::reset, context);
		putCommitCommand (CommandIds.CHERRY_PICK, CherryPickTexts.getTitle (), SelectedCommitAction::cherryPick, context);
		putCommitCommand (CommandIds.REBASE_INTERACTIVE, ActionKeys.rebaseKeys (), RebaseSelectedAction::rebaseFrom, context);
		putCommitCommand ("commit.revert", "Revert Commit...", SelectedCommitAction::revert, context);
		putCommitCommand (CommandIds.BRANCH_RENAME, "Rename Branch...", SelectedCommitAction::renameBranch, context);
		putCommitCommand (CommandIds.BRANCH_DELETE, "Delete Branch...", SelectedCommitAction::deleteBranch, context);
		putCommitCommand ("commit.setUpstream", "Set Upstream...", SelectedCommitAction::setUpstream, context);
		putCommitCommand (CommandIds.ADD_TAG, BranchTexts.getAddTagLabel (), SelectedCommitAction::addTag, context);
		putCommitCommand ("commit.deleteTag", "Delete Tag...", SelectedCommitAction::deleteTag, context);
		// The branch commands act on the branch selected in the branches view and run with the
		// environment of the shared context.
		putBranchCommand (com.miratra.norterex.Actions.PRIMARY_BRANCH_ACTION, "Check Out...", (branch, model, env) -> new CheckoutActions (env, actionHost.getAppContext (), view.createFrameListener ())
			.checkoutBranch (branch, MergeSides.EMPTY, model, null), context);
		putBranchCommand (com.miratra.norterex.Actions.SECONDARY_BRANCH_ACTION, "Merge...", (branch, model, env) -> new MergeActions (env, actionHost.getAppContext (), null).mergeBranch (branch, model), context);
		putBranchCommand (new ActionKey (CommandIds.BRANCH_RENAME), "Rename...", (branch, model, env) -> {
			// Only a local branch gets the dialog; for any other branch the dialog is null and
			// nothing happens.
			final RenameBranchDialog dialog = branch.isLocal () ? new RenameBranchDialog (branch, BranchNameSupport.fromRepo (model), env.getUiContext ()) : null;
			if (dialog != null && dialog.open () == AbstractDialog.OK) {
				env.run (new RenameBranchTask (model, branch, dialog.getName ()), new TaskOptions ("Rename Branch"));
			}
		}, context);
		putBranchCommand (new ActionKey (CommandIds.BRANCH_DELETE), "Delete...", (branch, model, env) -> {
			// A tag gets the tag deletion confirmation; every other branch goes through branch
			// deletion with the model's worktrees.
			if (branch.isTag ()) {
				DeleteBranchTagAction.showDeleteTagConfirm (List.of (branch), model, Set.of (), env.getRefreshSink (), env.getUiContext ());
			}
			else {
				DeleteBranchTagAction.deleteBranches (List.of (BranchSelection.create (branch, null, false, null, null)), model, model.getWorktrees (), null, env);
			}
		}, context);
		// A double click checks out the commit clicked, whatever path or ref it carried.
		presenter.setDoubleClickListener ((commitId, path, refName, refType) -> runOnCommit (SelectedCommitAction::checkout, commitId, context));
		actionMap.put (new ActionKey (LogCommands.SHOW_ALL_BRANCHES), new Command (Translations.translate ("Show All Branches")) {
			@Override
			protected void execute () {
				anchors.showAll ();
			}
		});
		// The coordinator turns branches into graph roots through anchorSpecOf.
		changeCoordinator.setAnchors (anchors, this::anchorSpecOf);
		// Built once here; its lookups read the current model each time they run.
		final FindObjectProvider findObject = createFindObject (context, repositoryController);
		actionMap.put (new ActionKey (CommandIds.FIND_OBJECT), new Command ("Find Object...") {
			@Override
			protected void execute () {
				new FindObjectDialog (findObject, actionHost.getUiContext ()).show ();
			}
		});
	}

	/** Finds branches, tags and commits of the shown repository: a commit is selected in the graph, a branch revealed or checked out. */
	@NotNull
	private FindObjectProvider createFindObject (@NotNull LogActionContext context, @NotNull OpenRepositoriesController repositoryController) {
		// getModel ignores the create flag and may return null, while getHandle throws when
		// nothing is shown.
		final LogModelSource modelSource = new LogModelSource () {
			@Nullable
			@Override
			public Model getModel (boolean create) {
				return view.getCurrentModel ();
			}

			@NotNull
			@Override
			public Model getHandle () {
				return java.util.Objects.requireNonNull (view.getCurrentModel (), "No repository is shown.");
			}
		};
		final RepositoryActionHost host = new RepositoryActionHost () {
			@NotNull
			@Override
			public RefreshSink getRefreshSink () {
				return view.refreshWorker;
			}

			@NotNull
			@Override
			public RepositoryModel getRepositoryModel () {
				// A new RepositoryModel is built from the current path on every call.
				final java.nio.file.Path path = modelSource.getHandle ().getPath ();
				final ModelOptions options = new ModelOptions () {
				};
				return RepositoryModel.withRepository (RepositoryModel.create (path, options), () -> path, options);
			}

			@NotNull
			@Override
			public CompletionCallback getServices () {
				return actionHost.getSessionSource ();
			}

			@NotNull
			@Override
			public UiContext getUiContext () {
				return actionHost.getUiContext ();
			}

			@NotNull
			@Override
			public Settings getSettings () {
				return actionHost.getAppContext ().getSettings ();
			}

			@NotNull
			@Override
			public ActionEnvironment getExecutor () {
				return context.getEnvironment ();
			}

			@NotNull
			@Override
			public RepositoryActions getRepositoryActions () {
				return new RepositoryActions (actionHost.getAppContext ().getRepositoryRegistry (), actionHost.getAppContext ().getPreferences (), actionHost.getUiContext ());
			}
		};
		final GraphSelectionHolder selection = request -> view.logPresenter.getNavigator ().navigate (request);
		return FindObjectProvider.forLog (new BranchHolder<> (), modelSource, selection, (branch, holder, uiContext) -> {
			final Model model = view.getCurrentModel ();
			// an annotated tag is revealed at the commit it points to
			final NoteKey tag = model != null ? model.getRefState ().getRefValue (branch) : null;
			final ObjectId commitId = tag != null ? tag.getTargetId () : model != null ? model.getRefState ().objectIdOf (branch) : null;
			// a branch the graph does not show becomes one of its roots
			if (commitId != null && !view.logPresenter.getNavigator ().isShown (commitId)) {
				view.changeCoordinator.setShown (branch, true);
			}
			if (commitId != null) {
				// The branch is added to the graph before the selection, so the commit can be
				// selected even if it was hidden.
				holder.select (new NavigationRequest (commitId, null, SelectionMode.SET));
			}
		}, repositoryController, host, actionHost.getAppContext ());
	}

	/** The branch as a ref of the graph's roots, null when its commit can't be read. */
	@Nullable
	private AnchorSpec anchorSpecOf (@NotNull Branch branch) {
		final Model model = view.getCurrentModel ();
		// Null when no model is current or the branch has no id in the ref state.
		final ObjectId id = model != null ? model.getRefState ().objectIdOf (branch) : null;
		if (id == null) {
			return null;
		}
		// The client environment is closed when the block ends, after the commit has been read.
		try (GitRepository git = view.commandEnvironment.createClientEnvironment (model)) {
			final PooledRepository repository = git.openHandle ();
			// peelToCommit resolves an id that is no commit, such as an annotated tag, to its
			// commit before reading it.
			return new BadgeRenderer (new RefPair (id, branch), repository.readCommit (repository.getRepository ().peelToCommit (id)), null, null,
				false, false, false, MergeSides.EMPTY, null, null);
		}
		catch (RepositoryException | MissingObjectException e) {
			return null;
		}
	}

	/** Registers the command that runs the operation on the one commit selected in the graph. */
	private void putCommitCommand (@NotNull String id, @NotNull String label, @NotNull SelectedCommitAction.Operation operation, @NotNull ActionContext context) {
		actionMap.put (new ActionKey (id), new Command (label) {
			@Override
			protected void execute () {
				// With no selected commit, or with two or more, the command does nothing; the
				// single element is cast to CommitChange for its id.
				final Set<?> selected = view.logPresenter.getGraphView ().getSelectedCommits ();
				if (selected.size () == 1) {
					runOnCommit (operation, ((CommitChange) selected.iterator ().next ()).getCommitId (), context);
				}
			}
		});
	}

	/** Registers the command that runs the work on the repository the window shows. */
	private void putModelCommand (@NotNull String id, @NotNull String label, @NotNull Consumer<Model> work) {
		actionMap.put (new ActionKey (id), new Command (label) {
			@Override
			protected void execute () {
				// The model is read at execution time, so the command follows the repository shown
				// then.
				final Model model = view.getCurrentModel ();
				if (model != null) {
					work.accept (model);
				}
			}
		});
	}

	/** Registers the command that runs the work on the branch selected in the branches view. */
	private void putBranchCommand (@NotNull ActionKey key, @NotNull String label, @NotNull BranchWork work, @NotNull ActionContext context) {
		branchActions.put (key, new Command (label) {
			@Override
			protected void execute () {
				final Branch branch = view.changeCoordinator.getSelectedBranch ();
				final Model model = view.getCurrentModel ();
				// Both a selected branch and a current model are needed; if either is missing the
				// command does nothing.
				if (branch != null && model != null) {
					work.run (branch, model, context.getEnvironment ());
				}
			}
		});
	}

	/**
	 * Shared by the commit commands and the double-click listener; nothing runs while no
	 * repository is shown.
	 */
	private void runOnCommit (@NotNull SelectedCommitAction.Operation operation, @NotNull ObjectId commitId, @NotNull ActionContext context) {
		final Model model = view.getCurrentModel ();
		if (model != null) {
			operation.run (commitId, model, context);
		}
	}

	/** Adds the commands on the selected commit to the graph's context menu. */
	public void fillCommitMenu (@NotNull MenuBuilder menu) {
		// Adds every entry of actionMap, so the menu also holds the repository-wide commands such
		// as Refresh and Find Object.
		for (String key : actionMap.getLocations ()) {
			menu.add (actionMap.getCommand (key));
		}
	}

	@NotNull
	public KeyBindings getKeyBindings () {
		return keyBindings;
	}

	@NotNull
	public ActionMap getActionMap () {
		return actionMap;
	}

	@NotNull
	public ToolbarManager getToolbarManager () {
		return toolbarManager;
	}

	@NotNull
	public LocationActions getLocationActions () {
		return locationActions;
	}

	/** Binds the commands of the action map under their keys again, after the accelerators changed. */
	public void updateKeyBindings () {
		for (String key : actionMap.getLocations ()) {
			final Command command = actionMap.getCommand (key);
			// Keys without a command are skipped rather than bound to null.
			if (command != null) {
				keyBindings.bind (key, command);
			}
		}
	}

	public void initializeToolbar () {
		// Cleared first, so calling this again does not add the location commands twice; it shows
		// only the commands LocationActions has handed out so far.
		toolbarManager.clear ();
		toolbarManager.commands.addAll (locationActions.created);
	}

	public void registerPanel (@NotNull Object panel) {
		panels.add (panel);
	}

	public void attach (@NotNull LogGraphView graphView, @NotNull LogInputHandler input) {
		this.graphView = graphView;
		this.input = input;
	}

	/** The handler run for commit actions on the graph: it passes the changes on to the annotator. */
	@NotNull
	public BiConsumer<List<CommitChange>, TaskSink> createCommitActions (@NotNull LogInputHandler input, @NotNull ProviderRouter providerRouter,
	                                                                     @NotNull KeyBindings keyBindings, @NotNull ActionHost actionHost,
	                                                                     @NotNull Object appContext, @NotNull BiConsumer<List<CommitChange>, TaskSink> annotator) {
		return (changes, sink) -> {
			// Batches of changes that arrive while the input handler is processing a command are
			// dropped, not queued.
			if (!input.isProcessingCommand ()) {
				annotator.accept (changes, sink);
			}
		};
	}

	/** The commands on the branch selected in the branches view, the primary one (a double click) first. */
	@NotNull
	public ActionMap createBranchActions (@NotNull LogInputHandler input, @NotNull ActionHost actionHost, @NotNull PullRequestRefresher refresher) {
		// Returns the map filled in the constructor, the same instance on every call.
		return branchActions;
	}

	@NotNull
	public List<Command> createAdditionalActions (@NotNull ActionMap actionMap) {
		final List<Command> commands = new ArrayList<> ();
		for (Command command : toolbarManager.commands) {
			// A toolbar command is kept when its string form is not among the action map's keys.
			if (!actionMap.getLocations ().contains (String.valueOf (command))) {
				commands.add (command);
			}
		}
		return commands;
	}

	public void dispose () {
		// Clears only the panels, the toolbar and the attached views; actionMap, branchActions and
		// the key bindings stay filled.
		panels.clear ();
		toolbarManager.clear ();
		graphView = null;
		input = null;
	}

	@FunctionalInterface
	private interface BranchWork {
		void run (@NotNull Branch branch, @NotNull Model model, @NotNull ActionEnvironment env);
	}

	/** The toolbar commands of the window, shown in the holder it is attached to. */
	static final class ToolbarManager {
		private final List<Command> commands = new ArrayList<> ();
		/**
		 * Set by attach; clear leaves it in place.
		 */
		@Nullable private ControlHolder holder;

		public void attach (@NotNull ControlHolder holder) {
			this.holder = holder;
		}

		public void clear () {
			commands.clear ();
		}
	}

	/** The commands offered for a location of the file tree toolbar. */
	final class LocationActions {
		/**
		 * Every command handed out, in order; initializeToolbar and updateEnabled read it, and
		 * dispose does not clear it.
		 */
		private final List<Command> created = new ArrayList<> ();

		@Nullable
		public Command create (@NotNull ToolbarLocation location) {
			// The location's string form is the binding key, so with no command bound under it
			// this returns null and records nothing; creating the same location twice records the
			// command twice.
			final Command command = keyBindings.getCommand (String.valueOf (location));
			if (command != null) {
				created.add (command);
			}
			return command;
		}

		void updateEnabled () {
			// Refreshes the enabled state of every command handed out, including any recorded more
			// than once.
			created.forEach (Command::updateEnabled);
		}
	}
}
