/*
 * Builds and runs history queries for a repository scope. A Collector gathers the query inputs
 * from the current view state: head info, file status, entries, start and end revisions, path,
 * description and options. Its isSuccessful result says whether a query can be run. There are two
 * routes. createSession derives the inputs from the active view and tab and wraps a fresh
 * collector in a HistorySession. The command form, which create builds only for some scope kinds,
 * collects in isApplicable and runs the same collector in performAction. Both routes send results
 * through a ConditionalRefreshSink tied to the scope and the context's refresher.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import com.miratra.norterex.Application;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HistoryQueryOperation extends CommandBase {
	/**
	 * Shared options, used only by the working-tree branch of collectChanges; the other paths use
	 * Collector.defaultOptions() or a new DefaultQueryOptions.
	 */
	private static final QueryOptions defaultOptions = new DefaultQueryOptions();
	/**
	 * One collector per instance, reused across calls. isApplicable fills it and performAction
	 * runs it, so its state carries over from the check to the action.
	 */
	private final Collector collector;
	@NotNull
	private final RepositoryScope target;
	@NotNull
	private final Settings settings;

	@Nullable
	public static HistorySession createSession(
			@NotNull RepositoryScope target,
			@NotNull ActionState state,
			boolean changesTab,
			boolean detailsTab,
			@NotNull Settings settings,
			@NotNull UiContext uiContext) {
		if (target == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (state == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		} else if (settings == null) {
			throw new IllegalArgumentException("Argument 4 for @NotNull parameter must not be null");
		} else if (uiContext == null) {
			throw new IllegalArgumentException("Argument 5 for @NotNull parameter must not be null");
		} else {
			// If either the view state or the action context is missing, the result is null rather
			// than an exception.
			RepositoryViewState context = state.context;
			ActionContext actionContext = state.actionContext;
			if (context != null && actionContext != null) {
				Collector collector = new Collector(target);
				// Each session gets its own collector. If collectChanges cannot gather usable
				// inputs, the caller gets null and no sink is created.
				if (!collectChanges(changesTab, detailsTab, collector, context, actionContext)) {
					return null;
				} else {
					ConditionalRefreshSink sink = new ConditionalRefreshSink(target, actionContext.getRefresher());
					return new HistorySession(target.getLabel(), collector, settings, sink, uiContext);
				}
			} else {
				return null;
			}
		}
	}

	@Nullable
	public static HistoryQueryOperation create(@NotNull RepositoryScope target, @NotNull Application application, ActionHost actionHost) {
		if (target == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (application == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		} else {
			ScopeGroup kinds = target.getKinds();
			Set<String> kindSet = kinds.getTypes();
			if (!kindSet.contains(RepositoryScope.SCOPE_D.getName()) && !kindSet.contains(RepositoryScope.SCOPE_H.getName()) && !kindSet.contains(RepositoryScope.SCOPE_I.getName())) {
				if ((kindSet.contains(RepositoryScope.SCOPE_A.getName()) || kindSet.contains(RepositoryScope.SCOPE_B.getName()) || kindSet.contains(RepositoryScope.SCOPE_C.getName())) && target.getEntryKind() == EntryKind.FILE) {
					return null;
				} else {
					// actionHost is not checked in this method; the only null check for it is in
					// the constructor.
					Settings settings = application.getSettings();
					return new HistoryQueryOperation(target, actionHost, settings);
				}
			} else {
				return null;
			}
		}
	}

	private HistoryQueryOperation(@NotNull RepositoryScope target, @NotNull ActionHost actionHost, @NotNull Settings settings) {
		super(actionHost);
		if (target == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else if (actionHost == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		} else if (settings == null) {
			throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
		} else {
			this.collector = new Collector(target);
			this.target = target;
			this.settings = settings;
			// Setup order: the state is switched off, the title is set to the scope label, the
			// state is set from the scope kind, and contextChanged is called only after all of
			// these.
			this.setState(SwitchState.off);
			String scopeLabel = target.getLabel();
			this.setTitle(scopeLabel);
			ScopeGroup kinds = target.getKind();
			this.setState(kinds);
			this.contextChanged();
		}
	}

	@Override
	protected boolean isApplicable(@NotNull RepositoryViewState context, @Nullable ActionContext actionContext) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else {
			// With an action context, the collector gets the file status, the selected branch ref
			// if any, the file pair's source path and a description of the model. Without one, it
			// falls back to collectDefault with no status, which means a null path. The return
			// value is whatever the collector reports afterwards.
			if (actionContext != null) {
				FilePair filePair = context.getFilePair();
				Path location = filePair.getSource();
				FileStatus status = context.getFileStatus();
				Model model = context.getModel();
				String description = TextFormatter.describe(model);
				CommitSelection commitSelection = context.getCommitSelection();
				BranchSelection selection = commitSelection.getBranchSelection();
				// If no branch is selected, collect receives null as its start revision.
				Branch branch = selection != null ? selection.getRef() : null;
				this.collector.collect(null, status, Collections.emptyList(), branch, null, location, description, Collector.defaultOptions());
			} else {
				collectDefault(null, this.collector);
			}

			return this.collector.isSuccessful();
		}
	}

	@Override
	protected void performAction(@NotNull RepositoryViewState context, @Nullable ActionContext actionContext) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
		} else {
			// performAction expects the collector to still be successful from the preceding
			// isApplicable. The action context then goes through Assertions.check before its
			// refresher is used.
			Assertions.assertTrue(this.collector.isSuccessful());

			actionContext = Assertions.check(actionContext);
			RepositoryRefresher refresher = actionContext.getRefresher();
			ConditionalRefreshSink sink = new ConditionalRefreshSink(this.target, refresher);
			// The options come from getOptions, not from the static defaults.
			QueryOptions options = this.getOptions();
			this.collector.run(this.settings, sink, options);
		}
	}

	public void refresh() {
		this.reload();
	}

	private static boolean collectChanges(
			boolean changesTab,
			boolean detailsTab,
			@NotNull Collector collector,
			@NotNull RepositoryViewState context,
			@Nullable ActionContext actionContext) {
		if (collector == null) {
			throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
		} else if (context == null) {
			throw new IllegalArgumentException("Argument 3 for @NotNull parameter must not be null");
		} else if (actionContext == null) {
			// With no action context, only the status-free default collection is attempted.
			return collectDefault(null, collector);
		} else {
			FilePair filePair = context.getFilePair();
			FileStatus status = context.getFileStatus();
			Model model = context.getModel();
			String description = TextFormatter.describe(model);
			RepositoryView view = context.getView();
			// In the working-tree view, the changes tab queries from the head info with no
			// entries; otherwise the view model's entries are used and head info is left out. For
			// example, with changesTab false and no entries, the status and path are also dropped,
			// so collect gets nulls and an empty list plus the default options.
			if (view == RepositoryView.wt) {
				ViewModel viewModel = context.getViewModel();
				HeadInfo headInfo = changesTab ? viewModel.getHeadInfo() : null;
				Collection entries = changesTab ? Collections.emptyList() : viewModel.getEntries();
				Path path;
				if (!changesTab && entries.isEmpty()) {
					status = null;
					path = null;
				} else {
					path = filePair.getSource();
				}

				collector.collect(headInfo, status, entries, null, null, path, null, defaultOptions);
				return collector.isSuccessful();
			} else if (view != RepositoryView.history && view != RepositoryView.refs) {
				return collectDefault(status, collector);
			} else {
				NamedObject start;
				ObjectIdWrapper end;
				// On the details tab, start is the named object of the selected ref, or null when
				// no ref is selected; there is never an end.
				if (detailsTab) {
					RefSelection refSelection = context.getRefSelection();
					RefData refData = refSelection.getRef();
					start = refData != null ? refData.getNamedObject() : null;
					end = null;
				} else {
					CommitSelection commitSelection = context.getCommitSelection();
					List<CommitChange> commits = commitSelection.getCommits();
					// A selection of zero commits, or more than two, falls back to default
					// collection. One commit gives a single revision and two commits give a range.
					if (commits.isEmpty() || commits.size() > 2) {
						return collectDefault(status, collector);
					}

					BranchSelection branchSelection = commitSelection.getBranchSelection();
					// For a single commit, the selected branch ref takes priority; only without
					// one is the commit's id wrapped through Nullables.map.
					if (commits.size() == 1) {
						if (branchSelection != null) {
							start = branchSelection.getRef();
							end = null;
						} else {
							CommitChange commit = commits.getFirst();
							ObjectId revision = commit.getId();
							start = Nullables.map(revision, ObjectIdWrapper::new);
							end = null;
						}
					} else {
						CommitChange firstCommit = commits.getFirst();
						CommitChange secondCommit = commits.get(1);
						ObjectId firstId = firstCommit.getId();
						ObjectId secondId = secondCommit.getId();
						// If either id of a pair is missing, the method returns false without
						// collecting anything, unlike the fallbacks above, which still collect
						// defaults.
						if (firstId == null || secondId == null) {
							return false;
						}

						ObjectIdWrapper firstWrapper = new ObjectIdWrapper(firstId);
						ObjectIdWrapper secondWrapper = new ObjectIdWrapper(secondId);
						// The pair is ordered by column. For example, if the first commit is in
						// column 1 and the second in column 3, the second becomes the start and
						// the first the end. If the columns are 3 and 1, or equal, the first is
						// the start.
						boolean commitColumnsAreReversed = firstCommit.getColumn() < secondCommit.getColumn();
						start = commitColumnsAreReversed ? secondWrapper : firstWrapper;
						end = commitColumnsAreReversed ? firstWrapper : secondWrapper;
					}
				}

				// The history and refs views pass the source path and the description, together
				// with Collector.defaultOptions().
				collector.collect(null, status, Collections.emptyList(), start, end, filePair.getSource(), description, Collector.defaultOptions());
				return collector.isSuccessful();
			}
		}
	}

	private static boolean collectDefault(@Nullable FileStatus status, @NotNull Collector collector) {
		if (collector == null) {
			throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
		} else {
			// Each call makes a new DefaultQueryOptions rather than using the shared static one.
			// The path is taken from the status, so a null status gives a null path.
			QueryOptions options = new DefaultQueryOptions();
			Path filePath = status != null ? status.getPath() : null;
			collector.collect(null, status, Collections.emptyList(), null, null, filePath, null, options);
			return collector.isSuccessful();
		}
	}
}
