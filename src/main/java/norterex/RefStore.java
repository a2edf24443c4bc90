/*
 * Wraps a ref database and passes every lookup on to it. resolve adds git's short-name lookup on
 * top of findRef. readReflog reads reflogs itself: from a reftable stack when one opens under the
 * common directory, otherwise from loose log files, using the common and per-worktree directories
 * to find each ref's log.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs of a repository (loose and packed refs or a reftable stack) together with their reflogs.
 */
public final class RefStore extends AbstractRefDatabase {
	@NotNull private final AbstractRefDatabase refs;
	@NotNull private final Path commonDir;
	@NotNull private final Path gitDir;
	@NotNull private final ObjectIdFactory format;

	private RefStore(@NotNull AbstractRefDatabase refs, @NotNull Path commonDir, @NotNull Path gitDir, @NotNull ObjectIdFactory format) {
		this.refs = refs;
		this.commonDir = commonDir;
		this.gitDir = gitDir;
		this.format = format;
	}

	@NotNull
	public static RefStore create(@NotNull Path commonDir, @NotNull Path gitDir, @NotNull PackedRefsReader reader, @NotNull ObjectIdFactory format) {
		return new RefStore(AbstractRefDatabase.create(gitDir, commonDir, reader, format), commonDir, gitDir, format);
	}

	@NotNull
	@Override
	public RefDatabaseSnapshot snapshot() throws RefException {
		return refs.snapshot();
	}

	@Override
	public void scanRefs(@NotNull String prefix, boolean singleRef, @NotNull RefProcessor processor) {
		refs.scanRefs(prefix, singleRef, processor);
	}

	@Nullable
	@Override
	public StoredRef findRef(@NotNull String refName) {
		return refs.findRef(refName);
	}

	@Nullable
	@Override
	public Branch resolveObject(@NotNull String longName) throws RefException {
		return refs.resolveObject(longName);
	}

	@Nullable
	@Override
	public ApiPair resolveRef(@NotNull String name, boolean fullResolve) {
		return refs.resolveRef(name, fullResolve);
	}

	/** The object a revision names: a ref, short or full as git looks it up, or a full object id; null if none. */
	@Nullable
	public ObjectId resolve(@NotNull String revision) {
		// Candidates are tried in this order and the first with a target wins. For "main", a tag
		// refs/tags/main is taken before the branch refs/heads/main, and "origin" falls through to
		// refs/remotes/origin/HEAD.
		for (String name : List.of(revision, "refs/" + revision, "refs/tags/" + revision, "refs/heads/" + revision, "refs/remotes/" + revision, "refs/remotes/" + revision + "/HEAD")) {
			final StoredRef ref = findRef(name);
			if (ref != null && ref.getTarget() != null) {
				return ref.getTarget();
			}
		}
		// When no ref matched, a string the format accepts as a full id is taken as the object
		// itself; anything else gives null.
		return format.isValid(revision) ? format.fromString(revision) : null;
	}

	@Override
	public boolean hasRefs() {
		return refs.hasRefs();
	}

	@Override
	public void close() {
		refs.close();
	}

	/**
	 * @param includeAll whether to include the entries written before the reflog was last deleted (reftable only)
	 * @return the {@link ReflogEntry}s, newest first, and the warnings about unreadable entries; null if the ref has no reflog
	 */
	@Nullable
	public ApiPair<List<ReflogEntry>, List<String>> readReflog(@NotNull String refName, boolean includeAll) {
		final List<ReflogEntry> entries = new ArrayList<>();
		final List<String> warnings = new ArrayList<>();
		try {
			// When a reftable stack opens, it replaces the loose log files entirely; the file
			// branch below is reached only when open returns null.
			final ReftableStore reftable = ReftableStore.open(commonDir, format);
			if (reftable != null) {
				// The collector and the filter below share this flag, so once it is set, later
				// entries are passed on only when includeAll is true.
				final BooleanFlag deleted = new BooleanFlag();
				final ReflogVisitor collector = new ReflogVisitor(null, deleted, entries);
				reftable.iterateRefs(refName, new ReftableLogVisitor() {
					@Override
					public void visitFile(long updateIndex, @NotNull String name, @NotNull Path path) {
						if (name.equals(refName)) {
							collector.visitFile(updateIndex, name, path);
						}
					}

					@Override
					public void visitRefValue(long updateIndex, @NotNull String name, @Nullable ObjectId objectId, @Nullable ObjectId peeledValue,
					                          @NotNull String userName, @NotNull String emailString, long seconds, int tzOffset,
					                          @NotNull String message, @NotNull Path file) {
						if (name.equals(refName) && (includeAll || !deleted.get())) {
							collector.visitRefValue(updateIndex, name, objectId, peeledValue, userName, emailString, seconds, tzOffset, message, file);
						}
					}
				});
				reftable.compact();
				// With no entries, null marks a ref that never had a log, while a ref whose
				// entries were all filtered out after a deletion still gets an empty pair.
				return entries.isEmpty() && !deleted.get() ? null : new ApiPair<>(entries, warnings);
			}

			// Refs without a slash, such as HEAD, and the bisect and worktree refs are logged
			// under the worktree's own git directory; all other refs are logged under the shared
			// one, so logs/refs/heads/main lies in commonDir.
			final Path file = (isPerWorktree(refName) ? gitDir : commonDir).resolve("logs").resolve(refName);
			if (!Files.isRegularFile(file)) {
				return null;
			}
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				if (line.isEmpty()) {
					continue;
				}
				final ReflogEntry entry = parseLine(line);
				if (entry != null) {
					entries.add(entry);
				}
				else {
					warnings.add("Invalid reflog line in " + file + ": " + line);
				}
			}
			// Git appends reflog lines oldest first, so reversing gives the newest-first order the
			// method promises.
			Collections.reverse(entries);
			return new ApiPair<>(entries, warnings);
		}
		catch (IOException e) {
			throw new RefException("Failed to read reflog of " + refName, e);
		}
	}

	// <old id> <new id> <name> <<email>> <seconds> <timezone>\t<message>
	@Nullable
	private ReflogEntry parseLine(@NotNull String line) {
		// For "<old> <new> A U <a@b> 120 +0000", a tab, then "msg": parts[0] and parts[1] are the
		// ids, and time[0] is "120", taken from after the last '>'. The entry's time is 120000 ms
		// and its message "msg"; without a tab the message is empty.
		final int tab = line.indexOf('\t');
		final String head = tab >= 0 ? line.substring(0, tab) : line;
		final String[] parts = head.split(" ");
		final int emailEnd = head.lastIndexOf('>');
		// A line with fewer than four space-separated fields or no closing '>' has no email to
		// locate the time after.
		if (parts.length < 4 || emailEnd < 0) {
			return null;
		}
		final String[] time = head.substring(emailEnd + 1).trim().split(" ");
		final ObjectId oldId = format.fromStringOrNull(parts[0]);
		final ObjectId newId = format.fromStringOrNull(parts[1]);
		// the null id (all zeros) stands for no commit: the ref was created or deleted
		if ((oldId == null && !parts[0].matches("0+")) || (newId == null && !parts[1].matches("0+"))) {
			return null;
		}
		try {
			// A missing time splits to [""] and a non-numeric one fails to parse; both throw
			// NumberFormatException and reject the line.
			final long seconds = Long.parseLong(time[0]);
			return new ReflogEntry(newId, oldId, tab >= 0 ? line.substring(tab + 1) : "", seconds * 1000L);
		}
		catch (NumberFormatException e) {
			return null;
		}
	}

	private static boolean isPerWorktree(@NotNull String refName) {
		return !refName.contains("/") || refName.startsWith("refs/bisect/") || refName.startsWith("refs/worktree/");
	}
}
