package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The refresh of the Standard window's model, as its model manager creates it, run many times a minute while files change.
 */
class ModelRefreshTest {
	@TempDir
	Path dir;

	/**
	 * Runs one refresh of a new model of root and returns every model the refresh hands on. Both
	 * executors are Runnable::run, so the work runs on the calling thread and the list is complete
	 * when refresh returns. A null resolver gives the default scope, which takes in the local
	 * branches as well as HEAD.
	 */
	@NotNull
	private static List<RepositoryModel> refresh(@NotNull Path root, @Nullable RefreshResolver resolver) throws Exception {
		final ModelRefresh refresh = new ModelRefresh(StatusIgnoreRules.of(new StatusIgnoreRule(IgnoreKind.untrackedMissing)),
				new RepositoryReader(TestRepository.GIT, Preferences.of(new SettingsStore(new HashMap<>(), null))), Runnable::run,
				new GitClient(TestRepository.GIT, new DirectExecutor(), EnvMode.DEFAULT, ProgressMode.NONE, false), Runnable::run, true,
				ProviderRegistry.DEFAULT, false, Updater.NONE, null, null);
		final ModelOptions options = new ModelOptions() { };
		final List<RepositoryModel> models = new ArrayList<>();
		// The sink ignores the notify flag and collects each model in the order it is handed on.
		refresh.refresh(RepositoryModel.create(root, options), resolver, options, true, List.of(), CancelToken.NONE, (model, notify) -> models.add(model));
		return models;
	}

	@Test
	void refreshKeepsNoRepositoryOpen() throws Exception {
		final TestRepository repository = TestRepository.create(dir).write("a.txt", "a\n");
		repository.commit("first");
		// The refresh must hand on exactly one model before the open repositories are checked.
		assertEquals(1, refresh(repository.getRoot(), null).size());

		// dumpOpenRepositories writes to System.err. The stream is swapped for a buffer and
		// restored in finally, so that a failure does not leave later tests writing into it.
		final PrintStream err = System.err;
		final ByteArrayOutputStream open = new ByteArrayOutputStream();
		System.setErr(new PrintStream(open, true, StandardCharsets.UTF_8));
		try {
			Repository2.dumpOpenRepositories();
		}
		finally {
			System.setErr(err);
		}
		// Once refresh returns, the repository's .git path must not be listed among the open
		// repositories.
		assertFalse(open.toString(StandardCharsets.UTF_8).contains(repository.getRoot().resolve(".git").toString()));
	}

	@Test
	void refreshLeavesTheIndexToTheUsersGit() throws Exception {
		final TestRepository repository = TestRepository.create(dir).write("a.txt", "a\n");
		repository.commit("first");
		final Path index = repository.getRoot().resolve(".git/index");
		// the file's time no longer matches the index, so a status that may write would refresh the index
		Files.setLastModifiedTime(repository.getRoot().resolve("a.txt"), FileTime.fromMillis(System.currentTimeMillis() - 3_600_000));
		// Git rewrites the index by writing a new file and renaming it over the old one, which
		// gives it a new inode. An unchanged inode shows the refresh did not write the index. The
		// "unix" attribute view exists only on Unix-like file systems.
		final Object before = Files.readAttributes(index, "unix:ino").get("ino");

		refresh(repository.getRoot(), null);
		assertEquals(before, Files.readAttributes(index, "unix:ino").get("ino"));
	}

	/** "Only current branch (HEAD)" builds the graph from HEAD alone, "All my branches" from the local branches too. */
	@Test
	void onlyCurrentBranchShowsHeadsHistory() throws Exception {
		final TestRepository repository = TestRepository.create(dir).write("a.txt", "a\n");
		repository.commit("first");
		repository.git("checkout", "-q", "-b", "side");
		repository.write("b.txt", "b\n").commit("side");
		repository.git("checkout", "-q", "main");

		// With RefScope.head, only main's single commit is reachable. The default scope adds the
		// commit of the branch "side", which gives two nodes.
		assertEquals(1, refresh(repository.getRoot(), RefreshResolver.forScope(RefScope.head, null, null, null)).get(0).getGraph().getNodeCount());
		assertEquals(2, refresh(repository.getRoot(), null).get(0).getGraph().getNodeCount());
	}

	/** The Working Tree view lists the submodules with their states for its submodule commands, beside a nested repository that .gitmodules does not name. */
	@Test
	void listsSubmodulesBesideANestedRepository() throws Exception {
		final TestRepository repository = withSubmodule();
		// The clone is staged as a gitlink that .gitmodules does not name.
		repository.git("clone", "-q", dir.resolve("lib").toString(), "nested");
		repository.git("add", "nested");
		repository.commit("submodule and nested repository");
		// The new commit moves the nested repository's HEAD away from the recorded one, so
		// "nested" counts as MODIFIED while "sub" stays UNCHANGED.
		TestRepository.create(repository.getRoot().resolve("nested")).git("commit", "-q", "--allow-empty", "-m", "ahead");

		final List<WorkingTreeFile> files = refresh(repository.getRoot(), null).get(0).getRefState().getFiles();
		final WorkingTreeFile sub = files.stream().filter(file -> file.getPathString().equals("sub")).findFirst().orElseThrow();
		assertEquals(EntryType.UNCHANGED, sub.getEntryType());
		assertEquals(SubmoduleState.INITIALIZED, sub.getState());
		assertEquals(FileState.MODIFIED, files.stream().filter(file -> file.getPathString().equals("nested")).findFirst().orElseThrow().getWtType());
	}

	/** Open Submodule of the Working Tree view opens the submodule selected there, as the lane of the refresh lists it, with the window's opener. */
	@Test
	void openSubmoduleOpensTheSelectedSubmodule() throws Exception {
		final TestRepository repository = withSubmodule();
		repository.commit("submodule");

		final Lane lane = refresh(repository.getRoot(), null).get(0).getRefState();
		// The repository has only one submodule, so the first top is "sub".
		final RepoEntry submodule = lane.getTops().iterator().next();
		final WorkingTreeSelection selection = new WorkingTreeSelection(lane, List.of(new WorkingTreeSelection.Entry(FilePath.of("sub"), null, null, List.of())), false, null, submodule, true);
		// The proxy answers only getSelection; every other call on the context returns null, as
		// does every call on the event.
		final RepositoryViewState context = (RepositoryViewState) Proxy.newProxyInstance(RepositoryViewState.class.getClassLoader(), new Class<?>[]{RepositoryViewState.class},
				(proxy, method, args) -> method.getName().equals("getSelection") ? selection : null);
		final ActionContext event = (ActionContext) Proxy.newProxyInstance(ActionContext.class.getClassLoader(), new Class<?>[]{ActionContext.class}, (proxy, method, args) -> null);
		final List<Path> opened = new ArrayList<>();
		// The opener records the path it would open instead of opening a window.
		final OpenSubmoduleAction action = new OpenSubmoduleAction((repo, path) -> opened.add(repo.getPath(path)), new ActionHost(null, null, null, null));

		assertTrue(action.isAvailable(context, event));
		action.perform(context, event);
		assertEquals(List.of(repository.getRoot().resolve("sub")), opened);
	}

	/** A repository with the submodule "sub", added from a repository beside it. */
	@NotNull
	private TestRepository withSubmodule() throws Exception {
		final TestRepository lib = TestRepository.create(Files.createDirectories(dir.resolve("lib"))).write("a.txt", "a\n");
		lib.commit("lib");
		final TestRepository repository = TestRepository.create(Files.createDirectories(dir.resolve("main"))).write("m.txt", "m\n");
		repository.commit("main");
		// Without protocol.file.allow=always, git refuses to add a submodule from a local path.
		repository.git("-c", "protocol.file.allow=always", "submodule", "add", "-q", lib.getRoot().toString(), "sub");
		return repository;
	}

	/** The graph's rows carry the lanes that pass them, so that its lines run across the view's edges. */
	@Test
	void rowsCarryTheLanesPassingThem() throws Exception {
		final TestRepository repository = TestRepository.create(dir);
		// Every commit is empty, so the graph depends on the parents alone.
		repository.git("commit", "-q", "--allow-empty", "-m", "base");
		repository.git("checkout", "-q", "-b", "side");
		repository.git("commit", "-q", "--allow-empty", "-m", "side");
		repository.git("checkout", "-q", "main");
		repository.git("commit", "-q", "--allow-empty", "-m", "main");
		repository.git("merge", "-q", "--no-ff", "-m", "merge", "side");

		final List<CommitChange> rows = refresh(repository.getRoot(), null).get(0).getGraph().getNodes();
		// the merge's line to the parent two rows below it passes the row between
		assertTrue(rows.get(1).getLanes().contains(rows.get(2).getId()));
	}
}
