/*
 * Tests submodule reading and the init, update and remove commands against real repositories.
 * setUp makes a "lib" repository and a "main" one that adds lib at modules/lib by its local path
 * and commits that. Reading goes through Submodules.load on a pooled repository. The commands come
 * from createBundleOperations on a GitRepository built by open(), whose environment map is passed
 * to every git the client runs. Every git call that fetches from a local path carries
 * protocol.file.allow=always.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SubmodulesTest {
	@TempDir
	Path dir;

	private TestRepository lib;
	private TestRepository main;

	@BeforeEach
	void setUp() throws Exception {
		lib = TestRepository.create(Files.createDirectories(dir.resolve("lib")));
		lib.write("a.txt", "a").commit("lib");
		main = TestRepository.create(Files.createDirectories(dir.resolve("main")));
		main.write("m.txt", "m").commit("main");
		// The submodule's URL is lib's absolute root path, which the reading test expects back
		// from getUrl.
		main.git("-c", "protocol.file.allow=always", "submodule", "add", "-q", lib.getRoot().toString(), "modules/lib");
		main.commit("add submodule");
	}

	@Test
	void readsSubmoduleStateOfTheWorkingTree() throws Exception {
		final RepoReader opener = new RepoReader(TestRepository.GIT);
		// The pooled repository is closed in the finally block even when an assertion fails.
		final PooledRepository repo = opener.open(main.getRoot(), ObjectSetChecker.NONE);
		try {
			Submodule module = Submodules.load(WorkingTree.fromRepository(repo), opener).getSubmodule("modules/lib");
			assertNotNull(module);
			assertEquals(ContextRef.of("modules/lib"), module.getPath());
			assertEquals(lib.getRoot().toString(), module.getUrl());
			assertTrue(module.isInIndex());
			assertTrue(module.isActive());
			assertEquals(Boolean.FALSE, module.getChanged());

			// create also re-runs git init and sets the user, so an empty commit can be made
			// inside the checkout; it moves the submodule's HEAD past the commit main records.
			TestRepository.create(main.getRoot().resolve("modules/lib")).git("commit", "-q", "--allow-empty", "-m", "ahead");
			repo.refresh();
			module = Submodules.load(WorkingTree.fromRepository(repo), opener).getSubmodule("modules/lib");
			assertEquals(Boolean.TRUE, module.getChanged(), "the submodule's HEAD differs from the recorded commit");
		} finally {
			repo.close();
		}
	}

	@Test
	void initAndUpdateCheckOutTheSubmoduleOfAClone() throws Exception {
		final Path clone = dir.resolve("clone");
		// A plain clone gets .gitmodules but neither submodule config nor checkout. initSubmodules
		// must therefore copy the URL into the clone's config, and the update must check the
		// submodule out.
		main.git("clone", "-q", main.getRoot().toString(), clone.toString());
		final TestRepository cloned = TestRepository.create(clone);
		// git refuses file:// submodules unless allowed; the program's environment map passes the setting on
		try (GitRepository repository = open(clone, Map.of("GIT_CONFIG_COUNT", "1", "GIT_CONFIG_KEY_0", "protocol.file.allow", "GIT_CONFIG_VALUE_0", "always"))) {
			// GIT_CONFIG_COUNT=1 with GIT_CONFIG_KEY_0 and GIT_CONFIG_VALUE_0 is git's environment
			// form of one "-c key=value" setting.
			final SubmoduleCommand command = repository.createBundleOperations();
			command.initSubmodules(OutputMode.NONE);
			assertEquals(lib.getRoot().toString(), cloned.git("config", "submodule.modules/lib.url").trim());
			command.updateSubmodule(ContextRef.of("modules/lib"), false, true, OutputMode.NONE, Progress.NONE);
		}
		assertEquals("a", Files.readString(clone.resolve("modules/lib/a.txt")));
		// Both rev-parse outputs end in a newline, so they compare equal untrimmed.
		assertEquals(lib.git("rev-parse", "HEAD"), cloned.git("-C", "modules/lib", "rev-parse", "HEAD"));
	}

	@Test
	void updateRefusesASubmoduleWithoutUrl() throws Exception {
		try (GitRepository repository = open(main.getRoot(), Map.of())) {
			// main has no submodule at "other", so no URL can be found and the command must fail
			// with that message.
			final GitException e = assertThrows(GitException.class,
					() -> repository.createBundleOperations().updateSubmodule(ContextRef.of("other"), false, false, OutputMode.NONE, Progress.NONE));
			assertTrue(e.getMessage().contains("Could not determine URL"), e.getMessage());
		}
	}

	@Test
	void removeDropsTheSubmoduleFromIndexAndGitmodules() throws Exception {
		try (GitRepository repository = open(main.getRoot(), Map.of())) {
			repository.createBundleOperations().removeSubmodule(ContextRef.of("modules/lib"), OutputMode.NONE);
		}
		// ls-files --stage lists the gitlink entry, so an output without modules/lib shows the
		// index entry is gone.
		assertFalse(main.git("ls-files", "--stage").contains("modules/lib"));
		assertFalse(Files.readString(main.getRoot().resolve(".gitmodules")).contains("modules/lib"));
	}

	private static GitRepository open(Path root, Map<String, String> environment) {
		// This GitClient constructor takes the environment map, which the one in
		// TestRepository.environment does not.
		final GitClient git = new GitClient(TestRepository.GIT, environment, Executors.newCachedThreadPool(), EnvMode.DEFAULT, ProgressMode.NONE, false);
		return new CommandEnvironment(new GitRepoContext(git), false, null).createClientEnvironment(new ClientOptions(root));
	}

	@Test
	void recursiveUpdateAlsoUpdatesTheNestedSubmodule() throws Exception {
		// Builds a nested chain: inner becomes lib's submodule at deps/inner, main updates lib to
		// that state and commits it, and the clone is made with all levels checked out.
		final TestRepository inner = TestRepository.create(Files.createDirectories(dir.resolve("inner")));
		inner.write("i.txt", "one").commit("inner one");
		lib.git("-c", "protocol.file.allow=always", "submodule", "add", "-q", inner.getRoot().toString(), "deps/inner");
		lib.commit("add inner");
		main.git("-c", "protocol.file.allow=always", "submodule", "update", "-q", "--init", "--recursive", "--remote", "modules/lib");
		main.commit("lib with inner");
		final Path clone = dir.resolve("clone");
		main.git("-c", "protocol.file.allow=always", "clone", "-q", "--recurse-submodules", main.getRoot().toString(), clone.toString());

		// inner, lib and main each advance by one commit. The clone then pulls without recursing,
		// so only its recorded gitlinks move and both checkouts stay at the old commits.
		inner.write("i.txt", "two").commit("inner two");
		lib.git("-c", "protocol.file.allow=always", "submodule", "update", "-q", "--remote", "deps/inner");
		lib.commit("inner two");
		main.git("-c", "protocol.file.allow=always", "submodule", "update", "-q", "--remote", "modules/lib");
		main.commit("lib two");
		TestRepository.create(clone).git("pull", "-q", "--no-rebase", "--no-recurse-submodules");

		try (GitRepository repository = open(clone, Map.of("GIT_CONFIG_COUNT", "1", "GIT_CONFIG_KEY_0", "protocol.file.allow", "GIT_CONFIG_VALUE_0", "always"))) {
			repository.createBundleOperations().updateSubmodule(ContextRef.of("modules/lib"), true, true, OutputMode.NONE, Progress.NONE);
		}
		// Only an update that recurses into lib reaches deps/inner and brings its file to "two".
		assertEquals("two", Files.readString(clone.resolve("modules/lib/deps/inner/i.txt")));
	}

	@Test
	void removeDropsTheGitmodulesEntryOfASubmoduleNamedOtherThanItsPath() throws Exception {
		// --name gives the .gitmodules section the name other-name while its path stays
		// modules/named. Removal must therefore find the section by its path, not by a name built
		// from the path.
		main.git("-c", "protocol.file.allow=always", "submodule", "add", "-q", "--name", "other-name", lib.getRoot().toString(), "modules/named");
		main.commit("add named submodule");
		try (GitRepository repository = open(main.getRoot(), Map.of())) {
			repository.createBundleOperations().removeSubmodule(ContextRef.of("modules/named"), OutputMode.NONE);
		}
		final String gitmodules = Files.readString(main.getRoot().resolve(".gitmodules"));
		assertFalse(gitmodules.contains("modules/named"), gitmodules);
		// The other submodule's entry must survive the removal.
		assertTrue(gitmodules.contains("modules/lib"), gitmodules);
	}
}
