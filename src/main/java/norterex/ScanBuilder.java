package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads what a status scanner needs from the repository: the index as a tree, the submodule states and the settings.
 */
final class ScanBuilder {
	@NotNull
	final ClientOptions repoResolver;
	@NotNull
	private final IndexFile index;
	private final boolean descendUntracked;
	private final boolean checkIgnored;
	private final boolean evaluateLfs;
	private final boolean full;

	private ScanBuilder(@NotNull ClientOptions repoResolver, @NotNull IndexFile index, boolean descendUntracked, boolean checkIgnored, boolean evaluateLfs, boolean full) {
		this.repoResolver = repoResolver;
		this.index = index;
		this.descendUntracked = descendUntracked;
		this.checkIgnored = checkIgnored;
		this.evaluateLfs = evaluateLfs;
		this.full = full;
	}

	/**
	 * @param descendUntracked whether the files of untracked directories are reported, not only the directories
	 * @param checkIgnored     whether the sparse-checkout patterns of the repository apply
	 * @param resolveLocks     whether the Git LFS locks of files are resolved; the scan knows of no locks before they were fetched
	 * @param evaluateLfs      whether the Git LFS state of files is evaluated
	 * @param full             whether symbolic links to directories are followed
	 * @param fastScan         whether untracked directories are reported without descending into them in any case
	 */
	@NotNull
	static ScanBuilder create(@NotNull IndexFile index, @NotNull ScanContext context, boolean descendUntracked, boolean checkIgnored, boolean resolveLocks, boolean evaluateLfs, boolean full, boolean fastScan) {
		// fastScan turns off descending into untracked directories, whatever descendUntracked
		// says.
		return new ScanBuilder(new ClientOptions(context.getRepository().getRepo().getRoot()), index, descendUntracked && !fastScan, checkIgnored, evaluateLfs, full);
	}

	@NotNull
	StatusScanner build(@NotNull ScanFilter filter, @NotNull ScanContext context) throws IOException, GitException {
		// Taken before the index tree is read, so the scanner's start time includes that reading.
		final long startTime = System.currentTimeMillis();
		final PooledRepository repository = context.getRepository();
		final Path root = repoResolver.getRoot();
		final GitConfigLocations cfg = repository.getOptions();
		final Config gitConfig = repository.getConfig();
		final ObjectIdFactory idFactory = repository.getIdFactory();
		final Path indexPath = repository.getGitDir().resolve("index");
		final boolean sparse = gitConfig.getBoolean("core", "sparseCheckout", false);
		final StatusScanContext statusContext = new StatusScanContext(index, new ProcessFilters(repository, root, context.getGitClient().getPath(), idFactory), sparse);
		final Repository2 repo = repository.getRepository();
		// The index's own HEAD id is preferred; HEAD is resolved only when the index has none.
		final TreeStateCache tree = TreeStateCache.read(indexPath, idFactory, sparse, repo, index.getHeadId() != null ? index.getHeadId() : repo.resolveHeadRef());
		final LfsStateMap submodules = LfsStateMap.read(root, tree, cfg);
		// Without LFS evaluation a new ScanOptions(false) takes the place of the context's
		// options, and decides whether hidden files are included.
		final ScanOptions options = evaluateLfs ? context.getOptions() : new ScanOptions(false);
		// Sparse-checkout patterns apply only when asked for and core.sparseCheckout is true; full
		// gives TRUE, otherwise null rather than FALSE.
		return new StatusScanner(repoResolver, root, statusContext, options, descendUntracked, checkIgnored && sparse, full ? Boolean.TRUE : null,
				StatusScanner.findExcludesFile(root, gitConfig, cfg), cfg, context.getGitClient(), startTime, options.isIncludeHidden(), repo,
				gitConfig, indexPath, null, tree, filter, submodules, idFactory);
	}

	// The id Git gives the content as a blob.
	@NotNull
	private static ObjectId hashBlob(@NotNull ObjectIdFactory idFactory, @NotNull InputStream in, long length) throws IOException {
		final MessageDigest digest = idFactory.newDigest();
		// Git's blob header: 5 bytes of content are hashed after "blob 5\0". The length must be
		// the count of bytes that follow, or the id won't match Git's.
		digest.update(("blob " + length + "\0").getBytes(StandardCharsets.US_ASCII));
		final byte[] buffer = new byte[8192];
		// Reads until end of stream; a read of 0 bytes just continues.
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			digest.update(buffer, 0, n);
		}
		return idFactory.fromRaw(digest.digest());
	}

	/**
	 * Hashes a file as Git stores it: a file whose filter driver has a long-running process ({@code filter.<driver>.process},
	 * e.g. Git LFS) is cleaned by that process first. The processes start when first needed and end when the scan ends.
	 */
	private static final class ProcessFilters implements FilterFactory {
		@NotNull
		private final PooledRepository repository;
		@NotNull
		private final Path root;
		@Nullable
		private final Path gitHome;
		@NotNull
		private final ObjectIdFactory idFactory;
		// by driver name; null for a driver without process or whose process failed to start
		private final Map<String, FilterProcess> processes = new HashMap<>();

		ProcessFilters(@NotNull PooledRepository repository, @NotNull Path root, @Nullable Path gitHome, @NotNull ObjectIdFactory idFactory) {
			this.repository = repository;
			this.root = root;
			this.gitHome = gitHome;
			this.idFactory = idFactory;
		}

		@Override
		@NotNull
		public ObjectId apply(@NotNull InputStream in, long length, @NotNull ContentMode mode, @Nullable FilePath path) throws IOException {
			// Without a path, or for a symbolic link, the content is hashed unfiltered.
			final Path file = path != null ? ContextRef.resolve(root, path) : null;
			final FilterProcess filter = file != null && !Files.isSymbolicLink(file) ? getProcess(path) : null;
			if (filter == null) {
				return hashBlob(idFactory, in, length);
			}
			try {
				// The cleaned content is read whole into memory and hashed with its own length,
				// not the input's.
				final byte[] cleaned = (byte[]) filter.openContent(path, file).apply(StreamMapper::readBytes);
				return hashBlob(idFactory, new ByteArrayInputStream(cleaned), cleaned.length);
			} catch (GitException e) {
				throw new IOException(e.getMessage(), e);
			}
		}

		@Nullable
		private synchronized FilterProcess getProcess(@NotNull FilePath path) throws IOException {
			final String name = DirectoryFileLookup.forFile(path, repository).getAttributes(path).filter;
			// A known driver, even one mapped to null, is looked up once: a failed start isn't
			// retried.
			if (name == null || processes.containsKey(name)) {
				return name != null ? processes.get(name) : null;
			}
			final Config config = repository.getConfig();
			final String command = config.findValue("filter", name, "process");
			// Only an explicit true makes the driver required; a missing or unparsable value
			// counts as not required.
			final boolean required = Boolean.TRUE.equals(Config.parseBoolean(config.findValue("filter", name, "required")));
			FilterProcess process = null;
			try {
				process = command != null ? FilterProcess.start(root, CommandTokenizer.tokenize(command, path), gitHome, required, name) : null;
			} catch (FilterException e) {
				// A required driver that fails throws before its name is stored, so the next file
				// tries to start it again.
				if (required) {
					throw new IOException(e.getMessage(), e);
				}
				// An optional driver that fails is logged and then hashed unfiltered from now on.
				FilterProcess.LOG.warn(e.getMessage());
			}
			processes.put(name, process);
			return process;
		}

		@Override
		public synchronized void close() {
			for (FilterProcess process : processes.values()) {
				if (process != null) {
					process.close();
				}
			}
			// After close a later file starts its process again.
			processes.clear();
		}
	}
}
