/*
 * Loads the commit log of real git repositories the way the log window does. It checks which
 * commits become rows, their order, parents, lanes, labels and push states. loadLog opens a
 * client, creates the graph refresher with a stub filter and computes the roots from the primary
 * and secondary filters. A hook then lets a test change the roots while the client is open, before
 * loadLog refreshes and returns the graph. Branch ticks and Show All Branches go through graph
 * anchors built by createAnchors and setShown, and the stub filter can add a pull request marker
 * at a given commit.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miratra.q.core.prop.QProp;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogLoadTest {
	@TempDir
	Path dir;

	/**
	 * Provider filter for the tests: it exposes the refresher's net builder once one is set, and
	 * adds a marker ref at one commit when asked.
	 */
	private static final class Filter implements LogFilter {
		/**
		 * Set only after the refresher exists, since creating it takes this filter; until then no
		 * net builder is returned.
		 */
		LogGraphRefresher graph;
		/**
		 * Hex id of the commit to mark, or null for no marker.
		 */
		String marker;

		@Override
		public CommitNetBuilder getCommitNet(RepoRef component) {
			return graph != null ? graph.getNetBuilder() : null;
		}

		@Override
		public void process(CommitId change, AnchorMap record) {
			if (marker != null) {
				record.add(() -> "review-prs://main/1", ObjectIdFactory.SHA1.fromString(marker), LogRefCategory.create("Pull Requests", "review-prs://", true), null);
			}
		}

		@Override
		public Anchor resolve(RepoRef refRef, ResolveSpec refQuery) {
			return null;
		}

		@Override
		public LogRefCategory resolveAlt(RepoRef refRef, RefTreeCategory refSpec) {
			return null;
		}
	}

	private interface RootsChange {
		/**
		 * Runs while the client is still open, after the roots are first computed and before the
		 * refresh.
		 */
		void apply(LogGraphRefresher graph, LogRootManager roots, LogRootSettings settings, GitRepository repository) throws Exception;
	}

	/** Loads the log of the repository the way the log window's load task does. */
	private static OverlapInput loadLog(Path root, String primaryFilter) throws Exception {
		// No secondary filter, no marker and no change to the roots.
		return loadLog(root, primaryFilter, null, null, (graph, roots, settings, repository) -> { });
	}

	/** Loads the log as the log window does, with the provider's marker and after the change of its roots. */
	private static OverlapInput loadLog(Path root, String primaryFilter, String secondaryFilter, String marker, RootsChange change) throws Exception {
		final CommandEnvironment environment = TestRepository.environment(Executors.newCachedThreadPool());
		final RepoRef repoRef = () -> root;
		final Filter filter = new Filter();
		filter.marker = marker;
		final LogRequest request = new LogRequest(LogRequest.DEFAULT, LogFlags.NONE, false, 1000);
		final LogGraphRefresher graph;
		final LogRootManager roots;
		try (GitRepository repository = environment.createClientEnvironment(repoRef)) {
			graph = LogGraphRefresher.create(repoRef, false, SyncMode.DEFAULT, filter, FilePath.ROOT, null, false, repository, request,
					SelectionPolicy.DEFAULT, message -> { }, Updater.NONE, path -> null, CancelToken.NONE);
			// Links the filter back to the refresher so getCommitNet can reach its net builder.
			filter.graph = graph;
			roots = new LogRootManager(new RepositoryPreferences(new SettingsStore(new HashMap<>(), null)), true, filter, ref -> true, true, null);
			// Serves the filters this call was given; setRoots discards what it receives.
			final LogRootSettings settings = new LogRootSettings() {
				@Override
				public String getPrimaryFilter() {
					return primaryFilter;
				}

				@Override
				public String getSecondaryFilter() {
					return secondaryFilter;
				}

				@Override
				public void setRoots(String primaryFilter, String secondaryFilter) {
				}
			};
			// The first roots come from the current log and the settings' filters.
			roots.updateRoots(graph.getCurrentLog(), RefFilters.create(() -> settings, () -> null), null);
			change.apply(graph, roots, settings, repository);
		}
		// The refresh runs after the client is closed, with the roots the change left behind.
		graph.prepareRefresh();
		// The root manager's additional roots enter the commit filter, so ticked or marked commits
		// are loaded too.
		graph.refresh(environment, new LogCommitFilter(null, roots.getAdditionalRoots(), true, Collections.emptySet(), roots, null), request,
				(g, complete) -> { }, null, new LogOptions() { }, (source, text) -> { }, CancelToken.NONE);
		return graph.getGraph();
	}

	@Test
	void logListsCommitsOfAllBranchesWithParents() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		final String first = repo.write("a.txt", "a\n").commit("first");
		repo.git("checkout", "-q", "-b", "side");
		final String side = repo.write("side.txt", "s\n").commit("side");
		repo.git("checkout", "-q", "main");
		final String main = repo.write("main.txt", "m\n").commit("main");
		repo.git("merge", "-q", "--no-edit", "side");
		final String merge = repo.git("rev-parse", "HEAD").trim();
		final OverlapInput log = loadLog(repo.getRoot(), "ref://refs/(heads|tags)/.*");
		final List<String> ids = log.getNodes().stream().map(n -> n.getCommitId().name()).toList();
		// Four rows: the merge first and the root last.
		assertEquals(4, ids.size(), ids.toString());
		assertEquals(merge, ids.get(0));
		assertEquals(first, ids.get(3));
		final CommitChange mergeNode = log.getNodes().get(0);
		// The first parent is main's commit and the second is side's, in merge order.
		assertEquals(List.of(main, side), mergeNode.getParents().stream().map(p -> p.getCommitId().name()).toList());
		assertEquals(merge, log.getHead().getCommitId().name());
		final List<Integer> lanes = log.getNodes().stream().map(CommitChange::getColumn).toList();
		// Worked lanes: merge, main and root share lane 0, and side is drawn in lane 1.
		assertEquals(List.of(0, 0, 1, 0), List.of(lanes.get(0), lanes.get(ids.indexOf(main)), lanes.get(ids.indexOf(side)), lanes.get(3)));
		assertTrue(log.isComplete());
	}

	@Test
	void checkedBranchIsShownThoughLocalBranchesAreLeftOut() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("a.txt", "a\n").commit("first");
		repo.git("checkout", "-q", "-b", "side");
		final String side = repo.write("side.txt", "s\n").commit("side");
		repo.git("checkout", "-q", "main");
		final String main = repo.write("main.txt", "m\n").commit("main");
		// \Q and \E quote the URLs literally, so the filter matches exactly HEAD and the excluded
		// local branches.
		final String filter = "(\\Qref://HEAD\\E|\\Qnot:local-branches://\\E)";
		// Without a tick only main's two commits show.
		assertEquals(2, loadLog(repo.getRoot(), filter).getNodes().size());
		// Ticking side adds its commit, giving three rows.
		final List<String> ids = loadLog(repo.getRoot(), filter, null, null, (graph, roots, settings, repository) -> setShown(graph, roots, settings, repository, "side", true))
				.getNodes().stream().map(n -> n.getCommitId().name()).toList();
		assertEquals(3, ids.size(), ids.toString());
		assertTrue(ids.contains(side) && ids.contains(main), ids.toString());
	}

	@Test
	void uncheckedBranchLeavesTheGraphThoughLocalBranchesAreShown() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("a.txt", "a\n").commit("first");
		repo.git("checkout", "-q", "-b", "side");
		final String side = repo.write("side.txt", "s\n").commit("side");
		repo.git("checkout", "-q", "-b", "other", "main");
		final String other = repo.write("other.txt", "o\n").commit("other");
		repo.git("checkout", "-q", "main");
		// With local branches shown, main's root and other's commit are rows; unticking side keeps
		// its commit out.
		final List<String> ids = loadLog(repo.getRoot(), "(\\Qref://HEAD\\E|\\Qlocal-branches://\\E)", null, null,
				(graph, roots, settings, repository) -> setShown(graph, roots, settings, repository, "side", false)).getNodes().stream().map(n -> n.getCommitId().name()).toList();
		assertEquals(2, ids.size(), ids.toString());
		assertTrue(ids.contains(other) && !ids.contains(side), ids.toString());
	}

	@Test
	void showAllBranchesLeavesOutCommitsThatNoRefReaches() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		final String first = repo.write("a.txt", "a\n").commit("first");
		final String dropped = repo.write("a.txt", "b\n").commit("dropped");
		// The reset leaves the dropped commit reachable by no ref.
		repo.git("reset", "-q", "--hard", "HEAD~1");
		repo.git("checkout", "-q", "-b", "side");
		repo.write("side.txt", "1\n").commit("side 1");
		repo.write("side.txt", "2\n").commit("side 2");
		repo.git("checkout", "-q", "main");
		final List<String> ids = loadLog(repo.getRoot(), "(\\Qref://HEAD\\E|\\Qlocal-branches://\\E)", null, null, (graph, roots, settings, repository) -> {
			// Before any change, the dropped commit is reported as the only recyclable one.
			assertEquals(List.of(dropped), graph.getCurrentLog().getRecyclableCommits().getIds().stream().map(ObjectId::name).toList());
			// Show All Branches followed by unticking side leaves only the root, so the dropped
			// commit stays out.
			createAnchors(graph, roots, settings).showAll();
			setShown(graph, roots, settings, repository, "side", false);
		}).getNodes().stream().map(n -> n.getCommitId().name()).toList();
		assertEquals(List.of(first), ids);
	}

	/** Ticks or unticks the branch in the log window's Branches tab. */
	private static void setShown(LogGraphRefresher graph, LogRootManager roots, LogRootSettings settings, GitRepository repository, String branch,
			boolean shown) throws Exception {
		// Fresh anchors are built for each call.
		final GraphAnchors anchors = createAnchors(graph, roots, settings);
		final ValueOverrides overrides = new ValueOverrides();
		final ObjectId id = repository.openHandle().getRepository().resolveRevision(Branch.local(branch));
		// The flag is set on a badge for the branch's ref and commit, and applying the overrides
		// ticks or unticks it.
		overrides.setFlag(new BadgeRenderer(new RefPair(id, Branch.local(branch)), repository.openHandle().readCommit(id), null, null,
				false, false, false, MergeSides.EMPTY, null, null), shown);
		anchors.applyChanges(overrides);
	}

	/** The log window's anchors of the roots, as its Branches tab and Show All Branches change them. */
	private static GraphAnchors createAnchors(LogGraphRefresher graph, LogRootManager roots, LogRootSettings settings) {
		// Each request gets a new empty log model, and every repository shares the given settings.
		final LogModelProvider models = new LogModelProvider() {
			@Override
			public LogModel getLogModel(RepoRef repository) {
				return new LogModel();
			}

			@Override
			public LogRootSettings getLogRootSettings(Path repository) {
				return settings;
			}
		};
		final GraphAnchors anchors = GraphAnchors.create(false, (content, extraRoots, recyclable) -> { }, new Filter(),
				new RepositoryPreferences(new SettingsStore(new HashMap<>(), null)), models, false, action -> { });
		// Binds the anchors to this refresher and root manager so their changes reach the loaded
		// log.
		anchors.selectWith(graph, roots);
		return anchors;
	}

	@Test
	void annotatedTagIsNoRowOfItsOwn() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("a.txt", "a\n").commit("first");
		final String second = repo.write("a.txt", "b\n").commit("second");
		// The annotated tag points at the first commit.
		repo.git("tag", "-a", "v1", "-m", "release", "HEAD~1");
		final List<String> ids = loadLog(repo.getRoot(), "ref://refs/(heads|tags)/.*").getNodes().stream().map(n -> n.getCommitId().name()).toList();
		// Two commits give two rows; the tag object adds none.
		assertEquals(2, ids.size(), ids.toString());
		assertEquals(second, ids.get(0));
	}

	@Test
	void rowsCarryTheLabelsOfTheirRefs() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("a.txt", "a\n").commit("first");
		repo.write("a.txt", "b\n").commit("second");
		repo.git("tag", "-a", "v1", "-m", "release", "HEAD~1");
		repo.git("branch", "side", "HEAD~1");
		// The remote directory need not exist, since the remote branch is set directly below.
		repo.git("remote", "add", "origin", dir.resolve("remote").toString());
		repo.git("update-ref", "refs/remotes/origin/main", "HEAD");
		repo.git("branch", "--set-upstream-to", "origin/main");
		final List<CommitChange> nodes = loadLog(repo.getRoot(), "ref://refs/(heads|tags|remotes)/.*").getNodes();
		final List<DrawContext> head = DrawContext.labelsOf(nodes.get(0).getRefs());
		assertEquals(1, head.size());
		// main and origin/main point at the same commit and share one label.
		assertTrue(head.get(0).isLocalAndRemote() && head.get(0).getLocalRef().isHead(), "main checked out, paired with origin/main");
		final List<String> first = DrawContext.labelsOf(nodes.get(1).getRefs()).stream()
				.map(label -> label.getRefName() + (label.getRef().getSignatureType() != null ? " (tag)" : "")).toList();
		assertEquals(List.of("side", "v1 (tag)"), first);
	}

	@Test
	void detachedHeadIsShownWithoutStoredRoots() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		final String first = repo.write("a.txt", "a\n").commit("first");
		repo.write("a.txt", "b\n").commit("second");
		repo.git("checkout", "-q", "--detach", "HEAD~1");
		// With no stored filter the detached HEAD's commit still shows, and the later commit on
		// main does not.
		final List<String> ids = loadLog(repo.getRoot(), null).getNodes().stream().map(n -> n.getCommitId().name()).toList();
		assertEquals(List.of(first), ids);
	}

	/** Once the log knows how far HEAD's branch is ahead of its upstream, its unpushed commits are marked; each branch keeps its own upstream. */
	@Test
	void commitsAheadOfTheUpstreamArePushable() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("a.txt", "a\n").commit("first");
		repo.git("remote", "add", "origin", dir.resolve("remote").toString());
		repo.git("update-ref", "refs/remotes/origin/main", "HEAD");
		// origin/other is set where origin/main is, as the second branch's upstream.
		repo.git("update-ref", "refs/remotes/origin/other", "HEAD");
		repo.git("branch", "--set-upstream-to", "origin/main");
		repo.write("a.txt", "b\n").commit("second");
		repo.write("a.txt", "c\n").commit("third");
		// other tracks origin/other and is then moved to main's commit, so both branches end two
		// commits ahead.
		repo.git("branch", "--track", "other", "origin/other");
		repo.git("branch", "-f", "other", "main");
		// The first load's result is discarded; only the second is checked.
		loadLog(repo.getRoot(), "ref://refs/(heads|remotes)/.*");
		final List<CommitChange> nodes = loadLog(repo.getRoot(), "ref://refs/(heads|remotes)/.*").getNodes();
		// Rows run newest first: third and second are ahead of origin/main, while first is on it.
		assertEquals(List.of(PushState.pushable, PushState.pushable, PushState.pushed), nodes.stream().map(CommitChange::getPushState).toList());
		for (String branch : List.of("main", "other")) {
			repo.git("checkout", "-q", branch);
			try (GitRepository repository = repo.open()) {
				final RepoStatus status = RepoStatus.read(repository, CancelToken.NONE);
				// Each branch reports two ahead, none behind, and its own upstream.
				assertEquals(List.of(2, 0, "origin/" + branch), List.of(status.getAhead(), status.getBehind(), status.getRemote().getShortName()));
			}
		}
	}

	@Test
	void pullRequestHeadThatNoRefReachesIsDrawn() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("a.txt", "a\n").commit("first");
		repo.git("checkout", "-q", "-b", "gone");
		final String head = repo.write("g.txt", "g\n").commit("gone");
		repo.git("checkout", "-q", "main");
		// After the deletion only the marker reaches the commit.
		repo.git("branch", "-D", "gone");
		// The secondary filter matches the marker's prefix, so its commit is drawn.
		final List<String> ids = loadLog(repo.getRoot(), "ref://refs/heads/.*", "\\Qreview-prs://\\E", head, (graph, roots, settings, repository) -> { }).getNodes().stream().map(n -> n.getCommitId().name()).toList();
		assertEquals(2, ids.size(), ids.toString());
		assertTrue(ids.contains(head));
	}

	@Test
	void otherRefIsDrawnUncheckedWhenTheSettingSaysSo() throws Exception {
		final TestRepository repo = TestRepository.create(dir);
		repo.write("a.txt", "a\n").commit("first");
		// commit-tree makes a child of HEAD that no branch holds; the ref below points at it.
		final String other = repo.git("commit-tree", "-p", "HEAD", "-m", "pull request", "HEAD^{tree}").trim();
		repo.git("update-ref", "refs/pull/1/head", other);
		// Without the setting only HEAD's commit shows.
		assertEquals(1, loadLog(repo.getRoot(), "\\Qref://HEAD\\E").getNodes().size());
		QProp.setPrefix("norterex");
		System.setProperty("norterex.log.graph.ref.showOther", "true");
		try {
			final List<String> ids = loadLog(repo.getRoot(), "\\Qref://HEAD\\E", null, null,
					(graph, roots, settings, repository) -> createAnchors(graph, roots, settings)).getNodes().stream().map(n -> n.getCommitId().name()).toList();
			assertEquals(2, ids.size(), ids.toString());
			assertTrue(ids.contains(other));
		} finally {
			// Clears the property so later tests do not see it.
			System.clearProperty("norterex.log.graph.ref.showOther");
		}
	}
}
