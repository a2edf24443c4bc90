/*
 * Builds and drives the ref list view: a filter field stacked above a table of ref nodes whose
 * rows a RefListRenderer draws. A change to the RefFilter, a repository switch or a sort change
 * from the popup menu ends in updateRefs. updateRefs rebuilds the node tree from the repository's
 * ref snapshot, sorts it by name or commit date, and restores or sets a selection. The sort order
 * is loaded from preferences whenever a repository is set while none is held. Callers read the
 * selection back as a typed RefSelection or as a set of branch names.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefListPanel {
	private final Composite container;
	@Nullable
	private RepositoryModel repo;
	/**
	 * Text the table shows when it has no rows. It is the empty string while no repository data is
	 * loaded, and updateRefs uses that emptiness to know that content must be shown again.
	 */
	private String emptyMessage;

	final RefFilter refSource;
	final Preferences preferences;
	/**
	 * Package-visible so the renderer and the sort menu items can read and change it; it stays
	 * null until a repository is first set.
	 */
	RefSortOrder sortOrder;

	private final FilterRoot searchFactory;
	final RefListRenderer renderer;
	private final RefTableView refTable;
	private final ContextHolder contextHolder;

	@NotNull
	private final WorktreeManager worktreeManager;

	/**
	 * Commit time in epoch milliseconds, or 0 when the commit has no date, so undated refs come
	 * last in the newest-first date order.
	 */
	public static long timeOf (CommitInfo4 info) {
		Date date = info.getDate();
		return date != null ? date.getTime() : 0;
	}

	public RefListPanel (@NotNull ContextHolder contextHolder, @NotNull ConnectorPalette connectorPalette, @NotNull RefFilter refSource, @NotNull WorktreeManager worktreeManager, ColorTheme theme, @NotNull Preferences preferences, @NotNull Composite parent) {
		this.emptyMessage = "";

		this.contextHolder = contextHolder;
		this.refSource = refSource;
		this.worktreeManager = worktreeManager;
		this.preferences = preferences;

		this.container = CompositeFactory.wrap(parent);

		Color refColor = theme.getColor("graph.ref.border");
		Color dimmedColor = theme.getColor("graph.aheadBehindDimmedForeground");

		// The renderer is created before the table because the table is built around it.
		this.renderer = new RefListRenderer(this, connectorPalette, refColor, dimmedColor, container);
		this.refTable = new RefTableView(renderer, container);
		this.refTable.initialize();
		// The table pulls the message through a supplier, so later reassignments in updateRefs
		// show up without registering again.
		this.refTable.setEmptyMessage(() -> emptyMessage);

		final LabelledControl scopeLabel = new AllRefsLabel(this, "all branches and tags", refTable.getParentControl());
		scopeLabel.build();

		this.searchFactory = FilterRoot.create();
		final ApiPair holder = searchFactory.createFilter("Filter or Tag Search", true, container);
		final SearchFormBase form =
				new RefSearchForm(this, searchFactory, refTable.getParentControl(), null, preferences, refSource);

		FilterModel model = new FilterModel();
		// The regex toggle is restored from the same preference key that RefSearchForm writes on
		// each filter change.
		model.setRegex(preferences.getBoolean("std.refsForm.regEx", false));
		form.setModel(model);

		form.initialize();
		form.attach((ControlProvider)holder.second);
		UiTheme.apply("inherit", ((ControlProvider)holder.second).getControl());

		// The filter field sits on top and the ref table fills the space below it.
		LayoutInfo layout = LayoutHelper.create(container);
		layout.setTop((Control)holder.first);
		layout.setBottom(refTable.getControl());

		//noinspection Convert2MethodRef
		refSource.addListener(filter -> updateRefs());
	}

	public Control getControl () {
		return container;
	}

	public void dispose () {
		container.dispose();

		repo = null;
	}

	public void addAction (@NotNull Command action) {
		refTable.addAction(action);
	}

	@SuppressWarnings("SameParameterValue")
	public void onEscape (@NotNull Runnable run) {
		// runs when the table is left by tab traversal
		refTable.getParentControl().getWidget().addListener(SWT.Traverse, e -> {
			// Only forward tab leaves; doit=false stops SWT's default traversal, so the callback
			// decides where focus goes.
			if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
				run.run();

				e.doit = false;
			}
		});
	}

	public void setMenuAndSelection (@NotNull PopupMenuProvider menuProvider, @NotNull Collection<RefNode> selection) {
		refTable.setMenuProvider(menuProvider);

		refTable.setSelection(selection);
	}

	public void addRefreshListener (Runnable runnable) {
		refTable.addRefreshListener(runnable);
	}

	/**
	 * Sorts selected leaf refs into lists by ref kind and collects selected remote groups; other
	 * group nodes are ignored. If several current-branch leaves are selected, the last one wins.
	 * filterEdit is true when the table or the filter field has focus.
	 */
	@NotNull
	public RefSelection collectSelection() {
		final List<LocalRef> localRefs = new ArrayList<>();
		final List<TagRef> tagRefs = new ArrayList<>();
		final List<RemoteRef> remoteRefs = new ArrayList<>();
		final List<RefStorage> remotes = new ArrayList<>();
		CurrentRef currentRef = null;

		for (RefNode n : (List<RefNode>) refTable.getSelectedNodes()) {
			if (n instanceof RefLeafNode) {
				final RefData refData = ((RefLeafNode)n).ref;

				switch (refData) {
					case LocalRef localRef -> localRefs.add(localRef);
					case TagRef tagRef -> tagRefs.add(tagRef);
					case CurrentRef current -> currentRef = current;
					case RemoteRef remoteRef -> remoteRefs.add(remoteRef);
					// Throws for any RefData kind not listed above.
					default -> throw new GitRuntimeException();
				}
			} else if (n instanceof RemoteGroupNode) {
				remotes.add(((RemoteGroupNode)n).remote);
			}
		}

		final boolean filterEdit = refTable.hasFocus() || searchFactory.getControl().isFocusControl();
		return new RefSelection(
				currentRef,
				localRefs,
				tagRefs,
				remoteRefs,
				Collections.emptyList(),
				remotes,
				false,
				false,
				filterEdit
		);
	}

	/**
	 * Copies the selection now, so the supplier reports the branches selected at call time even if
	 * the table changes later. Group nodes contribute nothing, and duplicates collapse in the set.
	 */
	public NameSupplier getSelectedNames () {
		final List<RefNode> selectedNodes = List.copyOf(refTable.getSelectedNodes());

		return () -> selectedNodes.stream()
				.map(node -> {
					if (node instanceof RefLeafNode) {
						final RefLeafNode refNode = (RefLeafNode)node;

						return refNode.ref.getBranch();
					} else {
						return null;
					}
				})
				.filter(Objects::nonNull)
				.collect(Collectors.toSet());
	}

	/**
	 * If the current filter would hide the branch, the filter text becomes "*" and a match-all
	 * predicate is set before rebuilding, so the branch can appear.
	 */
	public boolean selectRef (@NotNull Branch branch, @NotNull Runnable prepareRef) {
		if (!refSource.matchesFilter(branch)) {
			searchFactory.setText("*");
			refSource.setFilter(s -> true);
			updateRefs();
		}

		Optional<RefNode> opt = refTable.getNodes().stream()
				.filter(node -> node instanceof RefLeafNode && ((RefLeafNode)node).ref.getBranch().equals(branch))
				.findAny();

		// Returns false without running prepareRef when no leaf holds the branch; otherwise
		// prepareRef runs before the node is selected and revealed.
		if (opt.isEmpty())
			return false;

		prepareRef.run();
		refTable.getParentControl().selectNode(opt.get());
		refTable.reveal();

		return true;
	}

	/**
	 * Rebuilds when the repository object changes (compared by identity) or when boolArg forces
	 * it; the same instance with boolArg false keeps the current rows.
	 */
	void setRepository (@NotNull RepositoryModel newRepo, boolean boolArg) {
		final RepositoryModel oldRepo = repo;
		if (oldRepo == null) {
			sortOrder = RefSortOrder.load(preferences);
		}

		this.repo = newRepo;

		if (newRepo != oldRepo || boolArg) {
			updateRefs();
		}
	}

	public void clearFilter () {
		searchFactory.reset();
	}

	public PopupProviderSource getMenuProvider () {
		return new RefPopupSource(this);
	}

	final void updateRefs () {
		RefSnapshot nodeState = repo != null ? repo.getRefSnapshot() : null;
		Model model = repo != null ? repo.getRepoPaths() : null;
		// Without a snapshot or paths, the table is emptied and the message is cleared. This also
		// marks that content must be shown again on the next successful rebuild.
		if (nodeState == null || model == null) {
			refTable.clear();
			emptyMessage = "";
			return;
		}

		// An empty message means the previous call found no data, so the table is switched back to
		// showing content.
		if (emptyMessage.isEmpty()) {
			refTable.showContent();
		}

		// The message depends on whether the repository has any refs at all, not on what the
		// filter leaves.
		emptyMessage = nodeState.hasRefs() ?
				"No ref matches the filter." : "This repository has\nno branches or tags yet.";

		// The old selection and nodes are read before the new nodes are set, so the selection can
		// be mapped from old rows onto new ones.
		final List<RefNode> selectedNodes = refTable.getSelectedNodes();
		final List<RefNode> nodes = refTable.getNodes();
		final Set<RefData> filteredRefs = refSource.getFilteredRefs(nodeState);
		final RefComparator comparator = repo.getDisplayOptions();
		final boolean byDate = sortOrder == RefSortOrder.BY_DATE;

		// Name order is the tie-breaker for date order as well; its last flag is true only for
		// BY_NAME_NUMBERS_REVERSED.
		final Comparator<RefData> naturalOrder = (left, right) -> comparator.compare(
				left.getBranch(), right.getBranch(),
				false,
				sortOrder == RefSortOrder.BY_NAME_NUMBERS_REVERSED
		);

		// The renderer reads these fields while painting, so they are set before the table gets
		// its new rows.
		this.renderer.refState = nodeState;
		this.renderer.selectedRefs = repo.getSortOrder();

		final RemoteInfo remoteInfo = model.getRemoteInfo();
		final RefTree where;
		// Date order puts newer commits first by negating the time comparison and falls back to
		// name order on equal times. For example, refs at 2000 and 1000 ms give 2000 first, and
		// undated refs (0) come last.
		if (byDate) {
			where = RefTree.ofRefs(
					filteredRefs.stream()
							.sorted((left, right) -> {
								int ret = Comparators.compare(
										timeOf(left.getCommit()),
										timeOf(right.getCommit())
								);
								if (ret != 0)
									return -ret;

								return naturalOrder.compare(left, right);
							})
							.collect(Collectors.toList()),
					remoteInfo,
					worktreeManager
			);
		} else {
			where = RefTree.ofSortedRefs(filteredRefs, remoteInfo, naturalOrder, worktreeManager);
		}
		final List<RefNode> newNodes = where.getEntries();

		// A branch requested by the context holder overrides the preserved selection; if that
		// branch is not among the new rows, the selection is empty.
		final Set<RefNode> selection;
		final Branch requestedBranch = contextHolder.getSelectedBranch();
		if (requestedBranch != null) {
			selection = newNodes.stream()
					.filter(node -> node instanceof RefLeafNode && ((RefLeafNode)node).ref.getBranch().equals(requestedBranch))
					.collect(Collectors.toSet());
		} else {
			// Otherwise the previous selection is carried over by matching nodes on a key: the
			// branch for leaves, the remote key for remote groups, the group key, or "local" for
			// the local group.
			selection = SelectionCalculator.calculate(selectedNodes, new HashSet<>(nodes), newNodes, false, node -> {
				if (node instanceof RefLeafNode) {
					return ((RefLeafNode)node).ref.getBranch();
				} else if (node instanceof RemoteGroupNode) {
					return ((RemoteGroupNode)node).remote.getKey();
				} else if (node instanceof GroupNode) {
					return ((GroupNode)node).key;
				} else {
					if (node instanceof LocalGroupNode) {
						return "local";
					} else {
						// Any other node type throws.
						throw new GitRuntimeException();
					}
				}
			});
		}
		refTable.setNodesAndSelection(newNodes, selection);
	}
}
