package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import com.miratra.norterex.StartRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Initializing a repository in a directory that is none, as the Open Repository job runs it: git init with a client for
 * the directory, then the empty first commit. A folder inside a repository that another process asks to open adds
 * the repository to the list.
 */
class InitRepositoryTest {

	@TempDir
	Path dir;

	@Test
	void plainDirectoryGetsARepositoryWithTheEmptyFirstCommit() throws Exception {
		Files.writeString(dir.resolve("a.txt"), "a\n");
		final CommandEnvironment environment = TestRepository.environment();
		// Each step opens its own client, since the repository exists only after git init.
		try (GitRepository client = environment.createClientEnvironment(new ClientOptions(dir))) {
			new InitRepositoryCommand(client, dir).initRepository(OutputMode.NONE);
		}
		try (GitRepository client = environment.createClientEnvironment(new ClientOptions(dir))) {
			CommitUtils.createInitialCommit(Sinks.output(), client);
		}

		final Process log = new ProcessBuilder(TestRepository.GIT.toString(), "-C", dir.toString(), "log", "--format=%T", "HEAD").start();
		// %T prints the tree of HEAD. The first commit must record no files, even though a.txt
		// lies in the directory.
		assertEquals("4b825dc642cb6eb9a060e54bf8d69288fbee4904", new String(log.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
	}

	@Test
	void openedSubfolderAddsItsRepository(@TempDir Path settings) throws Exception {
		TestRepository.create(dir).write("plain/p.txt", "p\n").commit("initial");
		final RepositoryRegistry registry = RepositoryRegistry.load(settings, SettingsBackendFactory.DEFAULT, new HashSet<>());
		final List<Consumer<StartRequest>> listeners = new ArrayList<>();
		// The listener the wiring installs is kept, so the test can call it as another process's
		// request would.
		RepoWiring.install(registry, new RepoServices() {
			@Override
			public void open(StartRequest request) {
			}

			@Override
			public void addOpenListener(Consumer<StartRequest> listener) {
				listeners.add(listener);
			}
		});
		// The path asked for is a subfolder, and the list must hold the repository root.
		listeners.getFirst().accept(new StartRequest(StartMode.wt, dir.resolve("plain").toString(), null));
		assertEquals(List.of(dir), registry.getRepositories().stream().map(FileStatus::getPath).toList());
	}
}
