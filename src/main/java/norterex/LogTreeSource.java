/*
 * Holds one top-level repository's loaded log states, keyed by target path, and a set of paths
 * whose load failed; a path sits in at most one of the two, since setRepository and markFailed
 * each remove it from the other. Each setRepository also makes its target the active one and drops
 * the cached revision source, so the next getIds or getRevision reads it again for the new active
 * repository.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tree of a top-level repository and its submodules as the log window has loaded it.
 */
final class LogTreeSource implements LogSource {
	@NotNull
	private final LogTarget rootTarget;
	private final Map<Path, LogState> repositories = new ConcurrentHashMap<> ();
	/**
	 * Each failed path is kept until a later setRepository for the same path removes it.
	 */
	private final Set<Path> failed = Collections.newSetFromMap (new ConcurrentHashMap<> ());
	@NotNull
	private volatile LogTarget activeTarget;
	@Nullable
	private volatile Model model;
	@Nullable
	private volatile RevisionSource revisions;

	LogTreeSource (@NotNull Path topLevelPath, @NotNull Object owner) {
		rootTarget = new RepositoryTarget (topLevelPath, owner);
		activeTarget = rootTarget;
	}

	@NotNull
	@Override
	public Set<ObjectId> getIds () {
		final RevisionSource source = getRevisions ();
		return source != null ? source.getIds () : new HashSet<> ();
	}

	@Nullable
	@Override
	public NamedRevision getRevision (@NotNull ObjectId id) {
		final RevisionSource source = getRevisions ();
		return source != null ? source.getRevision (id) : null;
	}

	/** The stashes of the active repository, read once per loaded state; null if they cannot be read. */
	@Nullable
	private RevisionSource getRevisions () {
		// Read once into a local, so a reset by setRepository during this call cannot turn the
		// returned value into null.
		RevisionSource source = revisions;
		if (source == null) {
			final Path path = activeTarget.getPath ();
			// A working tree with a .git directory, such as /repo with /repo/.git, is opened
			// through /repo/.git; any other path is passed as it is.
			final Path gitDir = path.resolve (".git");
			try {
				source = LogSourceFactory.create (Files.isDirectory (gitDir) ? gitDir : path, ContextRef.ROOT);
				revisions = source;
			}
			catch (RepositoryException e) {
				// The failure is not cached, so the next call tries to read again.
				return null;
			}
		}
		return source;
	}

	@NotNull
	@Override
	public Path getTopLevelPath () {
		return rootTarget.getTopLevelPath ();
	}

	@NotNull
	@Override
	public String getDescription () {
		final Model current = model;
		return getTopLevelPath () + (current != null ? " (" + current.getPath () + ")" : "") +
			", loaded " + repositories.keySet () + ", failed " + failed;
	}

	@NotNull
	@Override
	public LogTarget getActiveTarget () {
		return activeTarget;
	}

	@NotNull
	LogTarget getRootTarget () {
		return rootTarget;
	}

	@Nullable
	@Override
	public LogState getRepository (@NotNull LogTarget target) {
		return repositories.get (target.getPath ());
	}

	@Nullable
	@Override
	public LogState getRepositoryAt (@NotNull Path path) {
		// Picks the deepest loaded root containing the path: with states at /a and /a/sub,
		// /a/sub/f gives /a/sub (two names against one). Path.startsWith compares whole names, so
		// /a/subx matches only /a; no match gives null, and equal depths keep the first found.
		LogState best = null;
		for (LogState state : repositories.values ()) {
			final Path root = state.getTarget ().getPath ();
			if (path.startsWith (root) && (best == null || root.getNameCount () > best.getTarget ().getPath ().getNameCount ())) {
				best = state;
			}
		}
		return best;
	}

	@Override
	public void markFailed (@NotNull LogTarget target) {
		failed.add (target.getPath ());
		repositories.remove (target.getPath ());
	}

	@Override
	public void setModel (@Nullable Model model) {
		this.model = model;
	}

	@Override
	public void setRepository (@NotNull LogState repository) {
		final LogTarget target = repository.getTarget ();
		failed.remove (target.getPath ());
		repositories.put (target.getPath (), repository);
		activeTarget = target;
		// Forces getRevisions to read the revision source again for the new active target.
		revisions = null;
	}

	/**
	 * The target of the top-level repository itself: it has no parent and its path is also its
	 * top-level path.
	 */
	private record RepositoryTarget(@NotNull Path path, @NotNull Object owner) implements LogTarget {
		@Nullable
		@Override
		public LogTarget getParent () {
			return null;
		}

		@NotNull
		@Override
		public Path getPath () {
			return path;
		}

		@NotNull
		@Override
		public Path getTopLevelPath () {
			return path;
		}

		@NotNull
		@Override
		public FilePath getKind () {
			return ContextRef.ROOT;
		}

		@NotNull
		@Override
		public RepoRef getRepoRef () {
			// Builds a new ref on each call that gives this path.
			return () -> path;
		}

		@NotNull
		@Override
		public Object getOwner () {
			return owner;
		}
	}
}
