/*
 * Compares the tree of a target commit with the trees of zero or more source commits and reports
 * each differing path to a WalkListener as a TreeDiffEntry. walk resolves every commit id to its
 * tree and runs one TreeWalker over all of those trees. With no sources, walk reports every path
 * as added. Otherwise addWalkEntry classifies each path against each source, optional rename
 * detection runs per source, and reportChange folds the rename results into the final status. The
 * static helpers build walkers with rename detection off and read the outcome through a listener.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper for {@link TreeWalker}, providing rename detection and detailed description of the result (by using {@link TreeDiffEntry} instances).
 */
public class TreeDiffWalker {

	private static final Logger LOG = LoggerFactory.getLogger("norterex.log.treewalker");

	private final Repository2 repository;
	private final boolean detectRenames;
	private final boolean includeRawIds;
	private final boolean reportUnchangedFiles;
	/**
	 * Created in the constructor even when detectRenames is off; walk only consults it when
	 * renames are on.
	 */
	private final RenameDetector renameDetector;

	/**
	 * Diffs the commit against all of its parents; the commit id serves as the target and walk
	 * resolves it to its tree.
	 */
	public static @NotNull Set getChangedPaths(@NotNull CommitInfo4 commit, boolean reportUnchangedFiles, @NotNull Repository2 repository) throws GitException {
		return collectChangedPaths(commit.getId(), commit.getParentIds(), reportUnchangedFiles, repository);
	}

	/**
	 * Rename detection and raw ids are off; the set is filled by PathCollector as the walk hands
	 * it each entry.
	 */
	public static @NotNull Set collectChangedPaths(ObjectId tree, List sources, boolean reportUnchangedFiles, @NotNull Repository2 repository) throws GitException {
		Set result = new HashSet<>();
		new TreeDiffWalker(repository, false, false, reportUnchangedFiles).walk(sources, tree, new PathCollector(result));
		return result;
	}

	/**
	 * A null source gives an empty source list, so walk takes its no-source branch and reports
	 * every path of the tree as ADDED.
	 */
	public static @NotNull String diffToString(@NotNull ObjectId tree, @Nullable ObjectId source, @NotNull Repository2 repository) throws GitException {
		TreeDiffWalker walker = new TreeDiffWalker(repository, false, false, false);
		DiffText result = DiffText.create();
		walker.walk(source != null ? List.of(source) : List.of(), tree, new TreeCollector(result));
		return result.toText();
	}

	public static void reportChange(@NotNull ContextRef path, @NotNull ChangeType statusType, @NotNull PathState pathState, @Nullable ObjectId sourceId, @Nullable ObjectId sourceEntryId,
									@Nullable ObjectId targetId, @Nullable ObjectId targetEntryId, @NotNull ObjectType parentRawMode, @NotNull ObjectType thisRawMode, @Nullable RenameTable renameInformation,
									boolean showUnchanged, WalkListener listener) throws GitException {
		RenameInfo renameInformation1;
		if (statusType != ChangeType.UNCHANGED) {
			if (LOG.isTraceEnabled()) {
				LOG.trace("  Path " + path + ": " + statusType);
			}
			// Both lookups are made. The old-path match may rewrite the status below, and the
			// new-path match, if any, decides the status last and is the rename info attached to
			// the entry.
			RenameInfo renameByOldPath = renameInformation != null ? renameInformation.findByOldPath(path) : null;
			renameInformation1 = renameInformation != null ? renameInformation.findByNewPath(path) : null;
			if (renameByOldPath != null) {
				LOG.trace("   rename by old path: " + renameByOldPath);
				// Only inexact renames matter here; for an exact rename the old path keeps the
				// status it came with.
				if (!renameByOldPath.isExact()) {
					// The deleted old side of an inexact rename is reported at once, with the
					// rename's source id as the source entry, and skips the new-path handling
					// below.
					if (statusType == ChangeType.DELETED) {
						listener.visit(new TreeDiffEntry(Assertions.requireNonNull(sourceId), renameByOldPath.getSourceId(), targetId, targetEntryId, path, pathState, statusType, renameByOldPath));
						return;
					}
					// With equal modes on both sides the status is left as is and only a warning
					// is logged; with different modes the path becomes ADDED and its source ids
					// are cleared.
					if (parentRawMode == thisRawMode) {
						LOG.warn("Strange renamed detected (path=" + path + ";statusType=" + statusType + ";parentRawMode=" + parentRawMode + ";thisRawMode=" + thisRawMode + ";renameByOldPath=" + renameByOldPath + ";renameInformation=" + renameInformation1 + ")");
					} else {
						statusType = ChangeType.ADDED;
						sourceId = null;
						sourceEntryId = null;
					}
				}
			}
			if (renameInformation1 != null) {
				LOG.trace("   rename by new path: " + renameInformation1);
				// Overrides any status set above. For example, an inexact match with similarity 85
				// becomes RENAMED_MODIFIED, while an inexact match scoring 100 becomes
				// RENAMED_SIMILAR.
				statusType = renameInformation1.isExact() ? ChangeType.RENAMED_EXACT : renameInformation1.getSimilarity() == 100 ? ChangeType.RENAMED_SIMILAR : ChangeType.RENAMED_MODIFIED;
			}
		} else {
			// Unchanged paths only reach the listener when showUnchanged is set, and they never
			// carry rename info.
			if (!showUnchanged) {
				return;
			}
			renameInformation1 = null;
		}
		listener.visit(new TreeDiffEntry(sourceId, sourceEntryId, targetId, targetEntryId, path, pathState, statusType, renameInformation1));
	}

	/**
	 * Specialized walker, configured to detect renames if required.
	 *
	 * @param repository active repository instance to use while walking
	 * @param detectRenames if set, rename detection is enabled
	 * @param includeRawIds if set, the tree IDs of both commits are passed to the rename detection
	 * @param reportUnchangedFiles if set, unmodified entries are reported as well
	 */
	public TreeDiffWalker(Repository2 repository, boolean detectRenames, boolean includeRawIds, boolean reportUnchangedFiles) throws ConfigFileException {
		this.repository = repository;
		this.detectRenames = detectRenames;
		this.includeRawIds = includeRawIds;
		this.reportUnchangedFiles = reportUnchangedFiles;
		this.renameDetector = RenameDetector.create(repository);
	}

	/**
	 * Performs a walk to compare the trees identified by {@code sources} and {@code target}.
	 *
	 * @param sources descriptions of the left (old) trees
	 * @param target description of the right (new) tree
	 * @param listener  the target of all calls
	 * @return {@code true} when all trees could be accessed
	 */
	@SuppressWarnings("SameParameterValue")
	public boolean walk(@NotNull List sources, @NotNull ObjectId target, @NotNull WalkListener listener) throws GitException {
		LOG.trace("Walking " + sources + " to " + target + " (reportUnchangedFiles=" + reportUnchangedFiles + ")");
		// Every id, sources and target alike, must name a commit, because it is resolved through
		// getCommit to its tree.
		for (ObjectId source : (List<ObjectId>) sources) {
			if (!isValidTree(source, repository)) {
				LOG.warn("Invalid tree '" + source + "' encountered.");
				return false;
			}
		}
		if (!isValidTree(target, repository)) {
			LOG.warn("Invalid tree '" + target + "' encountered.");
			return false;
		}
		TreeFactory pathFactory = new DefaultTreeFactory();
		List trees = new ArrayList<>();
		for (ObjectId source : (List<ObjectId>) sources) {
			trees.add(resolveTree(source, repository));
		}
		// The target tree is appended after all the sources, so the last tree index, iIndex, names
		// it, and indexes from 0 follow the order of sources.
		trees.add(resolveTree(target, repository));
		TreeWalker walker = repository.createRevWalk(!reportUnchangedFiles, (ObjectId[]) trees.toArray(ObjectId[]::new));
		int iIndex = walker.getTreeCount() - 1;
		// targets holds the source commit ids, index-aligned with entries and infos.
		ObjectId[] targets = (ObjectId[]) sources.toArray(new ObjectId[0]);
		// With no sources the target's tree is the only tree, so index 0 reads it and each path is
		// reported as ADDED with no source side.
		if (targets.length == 0) {
			while (walker.next()) {
				listener.checkCancelled();
				ContextRef path = walker.getPath(pathFactory);
				PathState pathState = PathState.fromMode(walker.getMode(0));
				ObjectId blobId = walker.getId(0);
				listener.visit(new TreeDiffEntry(null, null, target, blobId, path, pathState, ChangeType.ADDED, null));
			}
		} else {
			List[] entries = new List[targets.length];
			for (int i = 0; i < targets.length; i++) {
				entries[i] = new ArrayList<>();
			}
			// Each walker step is classified once per source against the target, so one path can
			// produce an entry in several of the per-source lists.
			while (walker.next()) {
				listener.checkCancelled();
				for (int i = 0; i < targets.length; i++) {
					addWalkEntry(walker, i, iIndex, reportUnchangedFiles, entries[i]);
				}
			}
			List infos;
			// Rename detection runs separately for each source on that source's filtered entries,
			// and infos.get(i) then holds the table for source i. The pair of tree ids is passed
			// only when includeRawIds is set.
			if (detectRenames) {
				infos = new ArrayList<>(targets.length);
				for (int i = 0; i < targets.length; i++) {
					CommitStructure leftCommit = repository.getCommit(targets[i]);
					CommitStructure rightCommit = repository.getCommit(target);
					TreePair treePair = includeRawIds ? new TreePair(leftCommit.getTreeId(), rightCommit.getTreeId()) : null;
					infos.add(renameDetector.detect(filterWalkEntries(entries[i]), treePair, listener));
				}
			} else {
				infos = null;
			}
			for (int i = 0; i < targets.length; i++) {
				for (WalkEntry entry : (List<WalkEntry>) entries[i]) {
					RenameTable renames = infos != null ? (RenameTable) infos.get(i) : null;
					ContextRef path;
					// A path that fails to parse is rethrown with its raw bytes and the commits
					// involved.
					try {
						path = pathFactory.createPath(entry.rawPath, entry.rawPath.length);
					} catch (GitRuntimeException e) {
						throw new GitRuntimeException("rawPath: " + new String(entry.rawPath, StandardCharsets.UTF_8) + ";target=" + target + ";sources=" + Arrays.toString(targets), e);
					}
					PathState pathState = PathState.fromMode(entry.resultRawMode);
					reportChange(path, entry.statusType, pathState, targets[i], entry.targetTree, target, entry.sourceTree, entry.parentRawMode, entry.rawMode, renames, reportUnchangedFiles, listener);
				}
			}
		}
		return true;
	}

	/**
	 * Keeps only entries whose two sides are each a regular file, an executable file or missing,
	 * so rename detection never sees any other mode.
	 */
	private static List filterWalkEntries(List entries) {
		List result = new ArrayList<>();
		for (WalkEntry entry : (List<WalkEntry>) entries) {
			if (isSupportedMode(entry.rawMode) && isSupportedMode(entry.parentRawMode)) {
				result.add(entry);
			}
		}
		return result;
	}

	private static boolean isSupportedMode(@NotNull ObjectType mode) {
		return mode == ObjectType.REGULAR_FILE || mode == ObjectType.EXECUTABLE_FILE || mode == ObjectType.MISSING;
	}

	private static boolean isValidTree(@NotNull ObjectId treeId, @NotNull Repository2 repository) throws MissingObjectException {
		resolveTree(treeId, repository);
		return true;
	}

	private static ObjectId resolveTree(ObjectId objectId, Repository2 repository) throws MissingObjectException {
		return repository.getCommit(objectId).getTreeId();
	}

	/**
	 * Checks run in order: present only on the target is ADDED, present only on the source is
	 * DELETED, differing ids is MODIFIED, and equal ids with differing modes is TYPE_CHANGED;
	 * anything else is UNCHANGED. A path whose content and mode both change therefore counts as
	 * MODIFIED. Only ADDED and DELETED get a DiffType and an entry id, taken from the side that
	 * has the path.
	 */
	private static void addWalkEntry(TreeWalker walker, int sourceIndex, int targetIndex, boolean reportUnchangedFiles, List entries) {
		ObjectType sourceMode = walker.getMode(sourceIndex);
		ObjectType targetMode = walker.getMode(targetIndex);
		ChangeType statusType = ChangeType.UNCHANGED;
		DiffType changeType = null;
		ObjectId targetEntryId = walker.getId(targetIndex);
		ObjectId sourceEntryId = walker.getId(sourceIndex);
		ObjectId entryId = null;
		if (sourceMode == ObjectType.MISSING && targetMode != ObjectType.MISSING) {
			statusType = ChangeType.ADDED;
			changeType = DiffType.ADD;
			entryId = targetEntryId;
		} else if (sourceMode != ObjectType.MISSING && targetMode == ObjectType.MISSING) {
			statusType = ChangeType.DELETED;
			changeType = DiffType.DELETE;
			entryId = sourceEntryId;
		} else if (!walker.idEquals(sourceIndex, targetIndex)) {
			statusType = ChangeType.MODIFIED;
		} else if (sourceMode != targetMode) {
			statusType = ChangeType.TYPE_CHANGED;
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("  Walk " + walker.getPathString() + ": " + statusType + ";parentRawMode=" + sourceMode + ";thisRawMode=" + targetMode + ";changeType=" + changeType);
		}
		// Unchanged paths are kept only when requested. The result mode is the target's, falling
		// back to the source's for a deletion so the entry still carries the mode the file had.
		if (statusType != ChangeType.UNCHANGED || reportUnchangedFiles) {
			ObjectType resultMode = walker.getMode(targetIndex);
			if (resultMode == ObjectType.MISSING) {
				resultMode = walker.getMode(sourceIndex);
			}
			WalkEntry entry = new WalkEntry(walker.getPathString(), targetEntryId, changeType, walker.getRawPath(), statusType, sourceEntryId, sourceMode, targetMode, resultMode, entryId);
			entries.add(entry);
		}
	}

	/**
	 * Walks source to target with renames and unchanged files off; the flag is read once the walk
	 * has returned.
	 */
	public static boolean containsPath(@NotNull ContextRef path, @NotNull ObjectId sourceTree, @NotNull ObjectId targetTree, @NotNull Repository2 repository) throws GitException {
		TreeDiffWalker walker = new TreeDiffWalker(repository, false, false, false);
		BooleanFlag found = new BooleanFlag();
		walker.walk(List.of(sourceTree), targetTree, new PathMatchListener(path, found));
		return found.get();
	}
}
