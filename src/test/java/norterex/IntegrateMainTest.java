package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Integrate Main of the graph's context menu on a feature branch whose trunk moved on at the remote.
 */
class IntegrateMainTest {
	@TempDir
	Path dir;

	@Test
	void featureBehindItsTrunkIsRebasedOntoItAndPushed() throws Exception {
		Files.createDirectories(dir.resolve("work"));
		final TestRepository repo = TestRepository.create(dir.resolve("work"));
		repo.write("a.txt", "a\n").commit("base");
		final String bare = dir.resolve("remote.git").toString();
		// The bare remote's branch is main, the trunk findTrunk must report.
		repo.git("init", "-q", "--bare", "-b", "main", bare);
		repo.git("remote", "add", "origin", bare);
		repo.git("push", "-q", "-u", "origin", "main");
		repo.git("checkout", "-q", "-b", "feature/x");
		repo.write("f.txt", "f\n").commit("feature");
		repo.write("g.txt", "g\n").commit("feature 2");
		repo.git("push", "-q", "-u", "origin", "feature/x");
		// A second clone plays the other party moving trunk and feature branch at the remote.
		repo.git("clone", "-q", bare, dir.resolve("other").toString());
		final TestRepository other = TestRepository.create(dir.resolve("other"));
		final Preferences preferences = Preferences.of(new SettingsStore(new HashMap<>(), null));
		// With this set, the integration pushes the feature branch once it has been rebased.
		preferences.setBoolean("stdFeatureIntegratePush", true);
		// Twice, so a second trunk move is integrated onto an already rebased branch.
		for (final String name : List.of("b.txt", "c.txt")) {
			final String trunk = other.write(name, name).commit("trunk");
			other.git("push", "-q", "origin", "main");
			integrate(repo, preferences);
			// feature/x~2 is the parent of the two feature commits, and it must be the trunk
			// commit just pushed.
			assertEquals(trunk + "\n", repo.git("rev-parse", "feature/x~2"), "rebased onto the fetched trunk");
			assertEquals("f.txt\ng.txt\n", repo.git("diff", "--name-only", "origin/main", "feature/x"));

			// With nothing left to rebase, this run pushes.
			integrate(repo, preferences);
			assertEquals(repo.git("rev-parse", "feature/x"), repo.git("-C", bare, "rev-parse", "feature/x"), "pushed after the rebase");
		}

		// a commit pushed by another to the feature branch is integrated first, then the trunk, then the branch is pushed
		other.git("fetch", "-q");
		other.git("checkout", "-q", "-b", "feature/x", "origin/feature/x");
		final String theirs = other.write("h.txt", "h\n").commit("their feature");
		other.git("push", "-q", "origin", "feature/x");
		other.git("checkout", "-q", "main");
		other.write("d.txt", "d\n").commit("trunk");
		other.git("push", "-q", "origin", "main");
		repo.write("i.txt", "i\n").commit("feature 3");
		// This run takes in only the remote feature commit. The trunk and the push follow in the
		// next runs.
		integrate(repo, preferences);
		// The local commit sits directly on theirs, so it was replayed on top of the remote
		// branch.
		assertEquals(theirs + "\n", repo.git("rev-parse", "feature/x~1"), "rebased onto the remote feature branch");
		integrate(repo, preferences);
		integrate(repo, preferences);
		assertEquals(repo.git("rev-parse", "feature/x"), repo.git("-C", bare, "rev-parse", "feature/x"), "pushed after the rebase onto the trunk");
		assertEquals("f.txt\ng.txt\nh.txt\ni.txt\n", repo.git("diff", "--name-only", "origin/main", "feature/x"));

		repo.git("checkout", "-q", "main");
		assertNull(IntegrateMainAction.findTrunk(context(repo)), "not on the trunk itself");
	}

	/** Integrate Main as the menu runs it, on the model that a refresh of the window reads. */
	private static void integrate(@NotNull TestRepository repo, @NotNull Preferences preferences) throws Exception {
		final RepositoryViewState context = context(repo);
		final TrackedRefs trunk = IntegrateMainAction.findTrunk(context);
		assertNotNull(trunk);
		assertEquals(Branch.remote("origin", "main"), trunk.getPrimary());
		final Model model = context.getModel();
		final RefSnapshot snapshot = context.getRefSnapshot();
		final RefreshSink jobs = Sinks.jobs(TestRepository.environment(), false);
		// Only getRefreshSink is answered. Every other method returns null.
		final ActionContext event = (ActionContext) Proxy.newProxyInstance(ActionContext.class.getClassLoader(), new Class<?>[]{ActionContext.class},
				(proxy, method, args) -> method.getName().equals("getRefreshSink") ? jobs : null);
		new FeatureIntegrator(model, snapshot, trunk, event, model.getRefState().getRefTable().findBranchEntry(snapshot.getHead()).getStorage(),
				preferences, () -> null).run();
	}

	@NotNull
	private static RepositoryViewState context(@NotNull TestRepository repo) throws Exception {
		final ModelRefresh refresh = new ModelRefresh(StatusIgnoreRules.of(new StatusIgnoreRule(IgnoreKind.untrackedMissing)),
				new RepositoryReader(TestRepository.GIT, Preferences.of(new SettingsStore(new HashMap<>(), null))), Runnable::run,
				new GitClient(TestRepository.GIT, new DirectExecutor(), EnvMode.DEFAULT, ProgressMode.NONE, false), Runnable::run, true,
				ProviderRegistry.DEFAULT, false, Updater.NONE, null, null);
		final ModelOptions options = new ModelOptions() { };
		final RepositoryModel[] loaded = new RepositoryModel[1];
		// The Runnable::run executors keep the refresh on this thread, so loaded[0] is set by the
		// time the proxy reads it.
		refresh.refresh(RepositoryModel.create(repo.getRoot(), options), null, options, true, List.of(), CancelToken.NONE, (model, notify) -> loaded[0] = model);
		// Only getModel and getRefSnapshot are answered. The rest return null.
		return (RepositoryViewState) Proxy.newProxyInstance(RepositoryViewState.class.getClassLoader(), new Class<?>[]{RepositoryViewState.class},
				(proxy, method, args) -> switch (method.getName()) {
					case "getModel" -> loaded[0].getRepoPaths();
					case "getRefSnapshot" -> loaded[0].getRefSnapshot();
					default -> null;
				});
	}
}
