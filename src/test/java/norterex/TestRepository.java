package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

/**
 * A throw-away Git repository for tests, driven by the git executable on the PATH.
 */
public final class TestRepository {

	/**
	 * This is resolved once, when the class loads. Without git on the PATH, every test using this
	 * class fails at initialisation.
	 */
	public static final Path GIT = findGit();

	private final Path root;

	private TestRepository(@NotNull Path root) {
		this.root = root;
	}

	@NotNull
	public static TestRepository create(@NotNull Path dir) throws IOException {
		// toRealPath requires the directory to exist, which is why callers create it first. It
		// also resolves symbolic links, so roots compare equal to the real paths that tests
		// expect.
		final TestRepository repository = new TestRepository(dir.toRealPath());
		// The first branch is named main because the tests refer to refs/heads/main.
		repository.git("init", "-q", "-b", "main");
		// The identity is set in the repository's own config, so commits work without any user
		// configuration.
		repository.git("config", "user.name", "Test User");
		repository.git("config", "user.email", "test@example.com");
		return repository;
	}

	/** The environment the program's jobs run in: a git client on the git executable, pumping git's streams on the executor. */
	@NotNull
	public static CommandEnvironment environment(@NotNull Executor executor) {
		return new CommandEnvironment(new GitRepoContext(new GitClient(GIT, executor, EnvMode.DEFAULT, ProgressMode.NONE, false)), false, null);
	}

	/** The environment of the jobs, running git in the calling thread. */
	@NotNull
	public static CommandEnvironment environment() {
		return environment(new DirectExecutor());
	}

	/** Opens this repository the program's way. */
	@NotNull
	public GitRepository open() {
		return environment(Executors.newCachedThreadPool()).createClientEnvironment(this::getRoot);
	}

	@NotNull
	public Path getRoot() {
		return root;
	}

	/** Reads the model of this repository as the windows do. */
	@NotNull
	public Model readModel() throws Exception {
		try (PooledRepository handle = new RepoReader(GIT).read(root, ReadMode.DEFAULT)) {
			return Model.create(root, handle, null);
		}
	}

	@NotNull
	public TestRepository write(@NotNull String path, @NotNull String content) throws IOException {
		final Path file = root.resolve(path);
		// Creating parent directories allows paths such as "sub/file4.txt".
		Files.createDirectories(file.getParent());
		Files.writeString(file, content, StandardCharsets.UTF_8);
		return this;
	}

	/** Adds all files and commits them; returns the new commit's id. */
	@NotNull
	public String commit(@NotNull String message) throws IOException {
		git("add", "-A");
		git("commit", "-q", "-m", message);
		// Only this id is trimmed. git() keeps the trailing newline, which is why tests compare
		// against text ending in "\n".
		return git("rev-parse", "HEAD").trim();
	}

	/** Runs git in the repository and returns its output; fails when git fails. */
	@NotNull
	public String git(@NotNull String... args) throws IOException {
		final List<String> command = new ArrayList<>(List.of(GIT.toString(), "-C", root.toString()));
		command.addAll(List.of(args));
		// stderr is merged into the output, so a failure message carries git's own errors. Output
		// of a successful call can hold warnings too.
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waiting, so git cannot block on a full pipe.
		final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (process.waitFor() != 0) {
				throw new IOException("git " + String.join(" ", args) + " failed: " + output);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		return output;
	}

	@NotNull
	private static Path findGit() {
		// The first executable named git in PATH order wins.
		for (String dir : System.getenv("PATH").split(java.io.File.pathSeparator)) {
			final Path git = Path.of(dir, "git");
			if (Files.isExecutable(git)) {
				return git;
			}
		}
		throw new IllegalStateException("git is not on the PATH");
	}
}
