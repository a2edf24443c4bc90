/*
 * Sorts a repository's refs into tags, local branches and remote branches, and also lists stash
 * entries and refs under chosen namespaces. Most listing methods create empty lists and hand them
 * to collectRefs. It walks NoteRefs.getBranches() once and drops each branch into whichever
 * non-null list fits; RefPair.refsOf then converts the collected pairs. A null list means that
 * kind of ref is not wanted. The extra namespaces come from the branch.otherRefs setting, split
 * once into otherRefPrefixes.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchListing extends JGitOperation {
	/**
	 * Read and split when the class is initialised, so the list keeps the setting's value from
	 * that moment; with the default "notes" it holds one entry.
	 */
	private static final List otherRefPrefixes = splitOptions(new OtherRefsProp().getValue());

	public BranchListing(@NotNull PooledRepository repo) {
		super(repo);
	}

	public List listBranches() throws ConfigFileException, RefException, RepositoryException {
		List tags = new ArrayList();
		List local = new ArrayList();
		List remote = new ArrayList();

		// The repository is refreshed before its refs are read.
		collectRefs(tags, local, remote, refreshRepository().getRepository());

		// Result order is local branches, then tags, then remote branches, each in getBranches
		// order; unlike the static helpers, the elements stay RefPair objects.
		List branches = new ArrayList();
		branches.addAll(local);
		branches.addAll(tags);
		branches.addAll(remote);
		return branches;
	}

	public static List localBranches(PooledRepository gitRep) throws ConfigFileException, RefException {
		List local = new ArrayList();
		collectRefs(null, local, null, gitRep.getRepository());
		return RefPair.refsOf(local);
	}

	public static List remoteBranches(PooledRepository gitRep) throws ConfigFileException, RefException {
		List remote = new ArrayList();
		collectRefs(null, null, remote, gitRep.getRepository());
		return RefPair.refsOf(remote);
	}

	public static List allBranches(PooledRepository gitRep) throws ConfigFileException, RefException {
		List all = new ArrayList();
		// Passing one list as both local and remote yields a single list of both kinds; tags are
		// not collected as tags here because the tags list is null.
		collectRefs(null, all, all, gitRep.getRepository());
		return RefPair.refsOf(all);
	}

	public static List allBranches(RepoRefState refState) {
		List all = new ArrayList();
		collectRefs(refState.getRefDatabase(), null, all, all, null);
		return RefPair.refsOf(all);
	}

	public static List withPrefix(String prefix, BranchList branches) {
		return branches.withPrefix(prefix);
	}

	public static List remoteBranchesOf(NoteRefs noteRefs) {
		List remote = new ArrayList();
		collectRefs(noteRefs, null, null, remote, null);
		return RefPair.refsOf(remote);
	}

	public static List tags(PooledRepository gitRep) throws ConfigFileException, RefException {
		List tags = new ArrayList();
		collectRefs(tags, null, null, gitRep.getRepository());
		return RefPair.refsOf(tags);
	}

	public static void collectRefs(@Nullable List tags, @Nullable List local, @Nullable List remote,
			@NotNull Repository2 rep) throws ConfigFileException, RefException {
		collectRefs(NoteRefs.forRepository(rep, true), tags, local, remote, null);
	}

	public static void collectRefs(@NotNull NoteRefs noteRefs, @Nullable List tags, @Nullable List local,
			@Nullable List remote, @Nullable Predicate filter) {
		// Remembers every branch already added in this call, keyed by the branch, so the same
		// branch cannot be added twice; the values are the RefPairs.
		Map objectIds = new HashMap();

		for (Branch branch : noteRefs.getBranches()) {
			log.trace("Processing " + branch);

			// The filter runs first, so a rejected branch never has its object id looked up.
			if (filter != null && !filter.test(branch)) {
				continue;
			}

			ObjectId objectId = noteRefs.getObjectId(branch);
			// HEAD is skipped whatever lists are given.
			if (branch.isHead()) {
				log.trace(" ... is HEAD, ignored.");
			} else if (tags != null && branch.isTag()) {
				log.trace(" ... added as tag.");
				tags.add(new RefPair(objectId, branch));
			} else {
				// Local is tried before remote, so a branch that counts as both, with both lists
				// given, is added to local only; the map entry then makes the remote check fail.
				if (local != null && branch.isLocal() && objectIds.get(branch) == null) {
					RefPair pair = new RefPair(objectId, branch);
					log.trace(" ... added as local branch.");
					local.add(pair);
					objectIds.put(branch, pair);
				}
				if (remote != null && branch.isRemote() && objectIds.get(branch) == null) {
					RefPair pair = new RefPair(objectId, branch);
					log.trace(" ... added as remote branch.");
					remote.add(pair);
					objectIds.put(branch, pair);
				}
			}
		}
	}

	@NotNull
	public static List listStashes(@NotNull Repository2 rep) throws MissingObjectException {
		List stashes = new ArrayList();
		// Starts at -1 so the first reflog entry becomes stash@{0}; the counter rises before the
		// commit check, so a skipped entry still uses up its index and later names keep their
		// reflog position.
		int index = -1;

		List l = rep.readReflog("refs/stash", false);

		for (ReflogEntry entry : (List<ReflogEntry>) l) {
			ObjectId stashId = entry.getNewId();
			if (stashId == null) {
				// A missing new id ends the whole listing rather than skipping just this entry.
				break;
			}
			index++;

			if (rep.tryGetCommit(stashId) == null) {
				log.warn("Stash commit '" + stashId + "' not present in repo.");
				continue;
			}

			CommitInfo4 node = rep.getTree(stashId);
			stashes.add(new NamedRevision("stash@{" + index + "}", entry.getMessage(), node));
		}

		return stashes;
	}

	/**
	 * Splits on ";" and drops blank pieces, e.g. "notes;;archive" gives ["notes", "archive"].
	 */
	public static List splitOptions(String listStr) {
		List list = new ArrayList();

		Iterator i = StringUtil.split(listStr, ";", false).iterator();
		while (i.hasNext()) {
			String s = (String) i.next();
			if (StringUtil.isBlank(s)) {
				continue;
			}
			list.add(s);
		}
		return list;
	}

	public static List metaAndOtherRefs(NoteRefs noteRefs) {
		// Refs under refs/meta/ come first, then each configured prefix in order; a ref matched by
		// two prefixes appears twice.
		List refs = new ArrayList(refsWithPrefix("meta", noteRefs));
		Iterator prefix = otherRefPrefixes.iterator();
		while (prefix.hasNext()) {
			refs.addAll(refsWithPrefix((String) prefix.next(), noteRefs));
		}
		return refs;
	}

	public static List refsWithPrefix(String prefix, NoteRefs noteRefs) {
		// The slash is added only when missing, so "notes" and "notes/" both become "refs/notes/",
		// and "refs/notesx/a" does not match.
		prefix = "refs/" + prefix + (prefix.endsWith("/") ? "" : "/");

		List result = new ArrayList();
		for (Branch branch : noteRefs.getBranches()) {
			if (branch.getFullName().startsWith(prefix)) {
				result.add(branch);
			}
		}

		return result;
	}

}
