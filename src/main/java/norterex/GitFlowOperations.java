/*
 * Implements git-flow style branch operations on top of a repository context and a set of branch
 * prefixes. Static helpers turn ref names into suffixes and next names or versions. They also read
 * and write per-branch settings under the "gitflow" config section "branch.<shortName>": base,
 * baseId, keep and rewritten markers. The public final methods call abstract start/finish hooks
 * that subclasses implement, then refresh branches through BranchCommand and, if asked, push to a
 * remote chosen by findRemote. checkAgainstRemote compares a local branch with its remote-tracking
 * branch, then fast-forwards it, resets it, records a rewrite, or throws.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GitFlowOperations
{
	/**
	 * Shared logger; in this class it is written to only when findRemote sees branches tracking
	 * different remotes.
	 */
	protected static final Logger LOG = Loggers.getLogger("norterex.flow.operations");

	public static final MergeMode NO_FF_MODE = MergeMode.NO_FF;

	/**
	 * Supplies the prefixes and the develop, master and remote settings used for naming, base
	 * defaults and pushing.
	 */
	private final BranchPrefixes config;
	private final GitFlowContext context;
	/**
	 * When true, checkFetched aborts an update whose remote branch has just received new commits,
	 * so the user can review them first.
	 */
	private final boolean failOnFetched;

	/**
	 * Checks the full getName() against the feature prefix, not the short name. If the prefix is
	 * missing, the name is returned unchanged. For example, prefix "feature/" and name
	 * "feature/login" give "login".
	 */
	public static String getBranchSuffix(@org.jetbrains.annotations.NotNull Branch branch, @NotNull BranchPrefixes config)
	{
		String branchName = branch.getName();
		String prefix = config.getFeaturePrefix();
		if (!branchName.startsWith(prefix))
		{
			return branchName;
		}

		return branchName.substring(prefix.length());
	}

	/**
	 * Strips the hotfix prefix from the short name and prepends the version tag prefix. Returns
	 * null when the short name lacks the hotfix prefix. For example, "hotfix/1.2.1" with tag
	 * prefix "v" gives tag "v1.2.1".
	 */
	@Nullable
	public static Branch changePrefix(Branch branch, BranchPrefixes config)
	{
		String prefix = config.getHotfixPrefix();
		String branchName = branch.getShortName();
		if (!branchName.startsWith(prefix))
		{
			return null;
		}

		return Branch.forTag(config.getVersionTagPrefix() + branchName.substring(prefix.length()));
	}

	/**
	 * No prefix check is made here. The first getReleasePrefix().length() characters of the short
	 * name are always dropped, so callers must pass a branch whose short name starts with the
	 * release prefix.
	 */
	@org.jetbrains.annotations.NotNull
	public static Branch swapPrefix(@org.jetbrains.annotations.NotNull Branch branch, @NotNull BranchPrefixes config)
	{
		return Branch.forTag(config.getVersionTagPrefix() + branch.getShortName().substring(config.getReleasePrefix().length()));
	}

	/**
	 * Always includes flow-remote branches as well as local ones, so a feature that exists only on
	 * the remote still counts as taken.
	 */
	public static Set listSuffixes(@org.jetbrains.annotations.NotNull NoteRefs noteRefs, @org.jetbrains.annotations.NotNull BranchPrefixes prefixes)
	{
		return collectSuffixes(prefixes.getFeaturePrefix(), false, true, noteRefs, prefixes);
	}

	/**
	 * Returns the first "Feature-N", counting N up from 1, that is not already a feature suffix.
	 */
	public static String nextFeatureName(@org.jetbrains.annotations.NotNull NoteRefs noteRefs, @org.jetbrains.annotations.NotNull BranchPrefixes prefixes)
	{
		return nextUniqueName("Feature", listSuffixes(noteRefs, prefixes));
	}

	/**
	 * The HashSet merges a name that exists both as a hotfix branch suffix and as a version tag
	 * suffix. Tags are added only when finished is true.
	 */
	public static Set collectNames(boolean finished, boolean includeRemoteRefs, @org.jetbrains.annotations.NotNull NoteRefs noteRefs, @org.jetbrains.annotations.NotNull BranchPrefixes prefixes)
	{
		Set set = new HashSet();
		set.addAll(collectSuffixes(prefixes.getHotfixPrefix(), false, includeRemoteRefs, noteRefs, prefixes));
		if (finished)
		{
			set.addAll(collectSuffixes(prefixes.getVersionTagPrefix(), true, includeRemoteRefs, noteRefs, prefixes));
		}

		return set;
	}

	/**
	 * Builds the next hotfix version from the highest version among hotfix branch and version tag
	 * suffixes. The list returned by findHighestVersion holds numbers at even indexes, with
	 * separators between them. It falls back to a unique "Hotfix-N" name when no version is found
	 * or the last element is not a number.
	 */
	public static String nextHotfixVersion(@org.jetbrains.annotations.NotNull NoteRefs noteRefs, @org.jetbrains.annotations.NotNull BranchPrefixes prefixes)
	{
		Set set = new HashSet();
		set.addAll(collectSuffixes(prefixes.getHotfixPrefix(), false, true, noteRefs, prefixes));
		set.addAll(collectSuffixes(prefixes.getVersionTagPrefix(), true, true, noteRefs, prefixes));

		List version = VersionUtils.findHighestVersion(set, 10);
		if (version == null)
		{
			return nextUniqueName("Hotfix", collectNames(true, true, noteRefs, prefixes));
		}

		int index = version.size() - 1;
		Object last = version.get(index);
		// A version whose last element is not an Integer cannot be incremented, so a plain unique
		// name is used instead.
		if (!(last instanceof Integer))
		{
			return nextUniqueName("Hotfix", collectNames(true, true, noteRefs, prefixes));
		}

		if (index == 0)
		{
			// A single number is extended to a patch version: 1 becomes 1, ".", 0, ".", 1.
			version.add(".");
			version.add(0);
			version.add(".");
			version.add(1);
		}
		else if (index == 2)
		{
			// A two-part version gains a patch of 1: 1, ".", 2 becomes 1, ".", 2, ".", 1.
			version.add(".");
			version.add(1);
		}
		else
		{
			// With three or more parts the last number is incremented: 1, ".", 2, ".", 3 becomes
			// 1, ".", 2, ".", 4.
			version.set(index, (Integer) last + 1);
		}
		
		return VersionUtils.format(version);
	}

	/**
	 * Release counterpart of collectNames: release branch suffixes, plus version tag suffixes when
	 * finished is true.
	 */
	public static Set collectPrefixNames(boolean finished, boolean includeRemoteRefs, @org.jetbrains.annotations.NotNull NoteRefs noteRefs, @org.jetbrains.annotations.NotNull BranchPrefixes prefixes)
	{
		Set set = new HashSet();
		set.addAll(collectSuffixes(prefixes.getReleasePrefix(), false, includeRemoteRefs, noteRefs, prefixes));
		if (finished)
		{
			set.addAll(collectSuffixes(prefixes.getVersionTagPrefix(), true, includeRemoteRefs, noteRefs, prefixes));
		}

		return set;
	}

	/**
	 * Builds the next release version from release branch and version tag suffixes. It falls back
	 * to "Release-N" when no usable version exists.
	 */
	public static String nextReleaseVersion(@org.jetbrains.annotations.NotNull NoteRefs refs, @org.jetbrains.annotations.NotNull BranchPrefixes prefixes)
	{
		Set set = new HashSet();
		set.addAll(collectSuffixes(prefixes.getReleasePrefix(), false, true, refs, prefixes));
		set.addAll(collectSuffixes(prefixes.getVersionTagPrefix(), true, true, refs, prefixes));

		List version = VersionUtils.findHighestVersion(set, 2);
		if (version == null)
		{
			return nextUniqueName("Release", collectPrefixNames(true, true, refs, prefixes));
		}

		// Increments the element at index 2 at most, never later ones. For example, 1, ".", 4
		// becomes 1, ".", 5; a lone 2 becomes 3; and in 1, ".", 4, ".", 2 only the 4 changes, to
		// 5.
		int index = Math.min(2, version.size() - 1);
		Object last = version.get(index);
		if (!(last instanceof Integer))
		{
			return nextUniqueName("Release", collectPrefixNames(true, true, refs, prefixes));
		}

		version.set(index, (Integer) last + 1);
		return VersionUtils.format(version);
	}

	/**
	 * Suffixes of local and flow-remote branches that carry the support prefix.
	 */
	public static Set supportNames(@org.jetbrains.annotations.NotNull NoteRefs noteRefs, @org.jetbrains.annotations.NotNull BranchPrefixes prefixes)
	{
		return collectSuffixes(prefixes.getSupportPrefix(), false, true, noteRefs, prefixes);
	}

	/**
	 * Same numbering scheme as nextFeatureName, giving "Support-1", "Support-2" and so on.
	 */
	public static String nextSupportName(@org.jetbrains.annotations.NotNull NoteRefs noteRefs, @org.jetbrains.annotations.NotNull BranchPrefixes prefixes)
	{
		return nextUniqueName("Support", supportNames(noteRefs, prefixes));
	}

	/**
	 * Returns null when no "base" key exists for the branch, even if a "baseId" is stored. A
	 * baseId that the factory rejects becomes a null object id rather than an error.
	 */
	@Nullable
	public static BaseInfo parseBaseInfo(@org.jetbrains.annotations.NotNull Branch branch, @org.jetbrains.annotations.NotNull Config config, @org.jetbrains.annotations.NotNull ObjectIdFactory factory)
	{
		String section = "branch." + branch.getShortName();
		String base = config.findValue("gitflow", section, "base");
		if (base == null)
		{
			return null;
		}

		String baseId = config.findValue("gitflow", section, "baseId");
		ObjectId objectId = baseId != null && factory.isValid(baseId) ? factory.fromStringOrNull(baseId) : null;
		Branch baseBranch = Branch.fromName(base);

		return new BaseInfo(baseBranch, objectId);
	}

	/**
	 * A null base unsets only the "base" key; any "baseId" written earlier stays in the config.
	 * When resolveObjectId is set but the base does not resolve, the old baseId is also left as it
	 * was. The config is saved in every branch of this method.
	 */
	public static void saveBase(@org.jetbrains.annotations.NotNull Branch branch, @Nullable Branch base, boolean resolveObjectId, @org.jetbrains.annotations.NotNull PooledRepository repo) throws ConfigFileException
	{
		StoredConfig config = repo.getConfig();
		if (base != null)
		{
			config.setString("gitflow", "branch." + branch.getShortName(), "base", base.getShortName());
			if (resolveObjectId)
			{
				ObjectId objectId = repo.resolve(base);
				if (objectId != null)
				{
					config.setString("gitflow", "branch." + branch.getShortName(), "baseId", objectId.name());
				}
			}
		}
		else
		{
			config.unset("gitflow", "branch." + branch.getShortName(), "base");
		}

		config.save();
	}

	/**
	 * A missing key reads as false, so a branch that never had "keep" saved is not kept.
	 */
	public static boolean readKeep(@org.jetbrains.annotations.NotNull Branch branch, @org.jetbrains.annotations.NotNull PooledRepository repo) throws ConfigFileException
	{
		StoredConfig config = repo.getConfig();
		return config.getBoolean("gitflow", "branch." + branch.getShortName(), "keep", false);
	}

	/**
	 * false removes the key instead of writing false. Because of readKeep's default, both have the
	 * same effect.
	 */
	public static void saveKeep(@org.jetbrains.annotations.NotNull Branch branch, boolean keep, @org.jetbrains.annotations.NotNull PooledRepository repo) throws ConfigFileException
	{
		StoredConfig config = repo.getConfig();
		if (keep)
		{
			config.setBoolean("gitflow", "branch." + branch.getShortName(), "keep", true);
		}
		else
		{
			config.unset("gitflow", "branch." + branch.getShortName(), "keep");
		}

		config.save();
	}

	protected GitFlowOperations(@org.jetbrains.annotations.NotNull BranchPrefixes config, @org.jetbrains.annotations.NotNull GitFlowContext context, boolean failOnFetched)
	{
		this.config = config;
		this.context = context;
		this.failOnFetched = failOnFetched;
	}

	/**
	 * Each public final method below forwards to its abstract hook. Some then refresh branches or
	 * push, so subclasses cannot skip those steps.
	 */
	public final Branch createBranch(@org.jetbrains.annotations.NotNull String name, @Nullable Branch base, @org.jetbrains.annotations.NotNull MergeStrategy mergeStrategy, @org.jetbrains.annotations.NotNull ModelNotifier mn, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException
	{
		return this.startBranch(name, base, mergeStrategy, mn, om);
	}

	/**
	 * Branches are refreshed after the finish hook and before pushing. Only the develop branch is
	 * used to choose the push remote, and only when updateRemote is true.
	 */
	public final void finish(@org.jetbrains.annotations.NotNull Branch branch, @Nullable String title, @org.jetbrains.annotations.NotNull FinishBranchOptions options, boolean keepLocal, boolean updateRemote, @org.jetbrains.annotations.NotNull MergeStrategy mergeStrategy, @org.jetbrains.annotations.NotNull ModelNotifier mn, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException
	{
		this.finishBranch(branch, title, options, keepLocal, updateRemote, mergeStrategy, mn, om);

		BranchCommand command = new BranchCommand(context);
		command.refresh();

		pushBranches(om, updateRemote, config.getDevelopBranch());
	}

	/**
	 * Refreshes branches but never pushes, whatever updateRemote says; that flag is only handed to
	 * the hook.
	 */
	public final void complete(@org.jetbrains.annotations.NotNull Branch branch, boolean keepLocal, boolean updateRemote, @org.jetbrains.annotations.NotNull MergeStrategy mergeStrategy, @org.jetbrains.annotations.NotNull FinishOptions options, @Nullable GlobalStashSettingsProvider stashSettingsProvider, @org.jetbrains.annotations.NotNull ModelNotifier mn, @org.jetbrains.annotations.NotNull OutputMode om, @Nullable UiContext uiContext) throws GitException
	{
		this.completeBranch(branch, keepLocal, updateRemote, mergeStrategy, options, stashSettingsProvider, mn, om, uiContext);

		BranchCommand command = new BranchCommand(context);
		command.refresh();
	}

	public final Branch createBranchFrom(@org.jetbrains.annotations.NotNull String name, @Nullable Branch base, boolean checkout, @org.jetbrains.annotations.NotNull MergeStrategy mergeStrategy, @org.jetbrains.annotations.NotNull ModelNotifier mn, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException
	{
		return this.startBranchFrom(name, base, checkout, mergeStrategy, mn, om);
	}

	/**
	 * Pushing depends on updateRemote. updateRemoteBase only reaches the hook. Master and develop
	 * together choose the remote.
	 */
	public final void finishBranchWithOptions(@org.jetbrains.annotations.NotNull Branch branch, boolean keepLocal, boolean alwaysMergeBase, @Nullable Branch target, boolean noFastForward, boolean updateRemote, boolean updateRemoteBase, @Nullable String message, @org.jetbrains.annotations.NotNull MergeStrategy mergeStrategy, @org.jetbrains.annotations.NotNull TagOptions tagOptions, @org.jetbrains.annotations.NotNull ModelNotifier mn, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException
	{
		finishWithOptions(branch, keepLocal, alwaysMergeBase, target, noFastForward, updateRemote, updateRemoteBase, message, mergeStrategy, tagOptions, mn, om);
		pushBranches(om, updateRemote, config.getMasterBranch(), config.getDevelopBranch());
	}

	public final void refreshConfig() throws ConfigFileException, RepositoryException
	{
		BranchPrefixes.reload(context.getRepository());
	}

	public final Branch createBranchWithBase(@org.jetbrains.annotations.NotNull String name, @Nullable Branch base, boolean checkout, @org.jetbrains.annotations.NotNull MergeStrategy mergeStrategy, @org.jetbrains.annotations.NotNull ModelNotifier mn, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException
	{
		return startBranchWithBase(name, base, checkout, mergeStrategy, mn, om);
	}

	/**
	 * This variant has no updateRemote flag, so updateRemoteBase controls the push after the hook.
	 */
	public final void finishBranchWithMergeMode(@org.jetbrains.annotations.NotNull Branch branch, boolean keepLocal, boolean alwaysMergeBase, @Nullable Branch target, boolean noFastForward, boolean updateRemoteBase, @Nullable String message, @org.jetbrains.annotations.NotNull MergeMode mergeMode, @org.jetbrains.annotations.NotNull MergeStrategy mergeStrategy, @org.jetbrains.annotations.NotNull TagOptions tagOptions, @org.jetbrains.annotations.NotNull ModelNotifier mn, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException
	{
		finishWithMergeMode(branch, keepLocal, alwaysMergeBase, target, noFastForward, updateRemoteBase, message, mergeMode, mergeStrategy, tagOptions, mn, om);
		pushBranches(om, updateRemoteBase, config.getMasterBranch(), config.getDevelopBranch());
	}

	public final Branch createBranchFromRef(@org.jetbrains.annotations.NotNull String name, @Nullable NamedRef base, boolean checkout, @org.jetbrains.annotations.NotNull ModelNotifier mn, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException
	{
		return startBranchFromRef(name, base, checkout, mn, om);
	}

	@Nullable
	protected final Branch getRemoteBranch(@org.jetbrains.annotations.NotNull Branch local) throws GitException
	{
		return resolveRemoteBranch(local);
	}

	/**
	 * Prefers the configured tracking entry, as long as it peels to a branch with a remote name.
	 * Otherwise it tries the default flow remote's branch of the same name and accepts it only if
	 * that ref is in the refs read by getLocalBranches. Returns null when neither applies.
	 */
	@Nullable
	protected final Branch resolveRemoteBranch(@org.jetbrains.annotations.NotNull Branch local) throws GitException
	{
		RemoteInfo remoteInfo = RemoteInfo.read(context.getRepository());
		RefEntry entry = remoteInfo.findBranchEntry(local);
		if (entry != null)
		{
			Branch tracking = entry.getPeeled();
			if (tracking != null && tracking.getRemoteName() != null)
			{
				return tracking;
			}
		}

		Branch defaultRemote = Branch.forRemote(config.getRemote(), local);
		if (getLocalBranches().getRefs().contains(defaultRemote))
		{
			return defaultRemote;
		}

		return null;
	}

	/**
	 * Branches without a remote counterpart are skipped. If every branch that resolves tracks the
	 * same remote, that remote is returned. If none resolve or they disagree, it falls back to the
	 * configured flow remote. That remote must exist when any remotes are configured; with no
	 * remotes at all the result is null.
	 */
	@Nullable
	protected final LocationSource findRemote(Branch... branches) throws GitException
	{
		UserIdentity found = null;

		for (Branch branch : branches)
		{
			Branch remote = resolveRemoteBranch(branch);
			if (remote != null)
			{
				UserIdentity remoteLoc = remote.getRemote();
				if (found == null)
				{
					found = remoteLoc;
				}
				else if (!Objects.equals(found, remoteLoc))
				{
					// On conflicting remotes neither is chosen; found is cleared and the
					// configured default is used below.
					LOG.debug("Different tracked remotes are found for branches " + Arrays.asList(branches));
					found = null;
					break;
				}
			}
		}

		if (found != null)
		{
			return found;
		}

		RemoteInfo remoteInfo = RemoteInfo.read(context.getRepository());
		if (remoteInfo.getRemoteEntries().isEmpty())
		{
			return null;
		}

		// Throws rather than returning a remote name that the repository does not define.
		LocationSource defaultRemote = config.getRemote();
		if (remoteInfo.findRemoteEntryFor(defaultRemote) == null)
		{
			throw new GitException("Remote '" + defaultRemote.getLocationString() + "' does not exist.", "The Git-Flow configuration of your repository contains an unknown remote. Reconfigure git-flow to fix this problem.");
		}

		return defaultRemote;
	}

	/**
	 * Forms the counterpart name under the configured remote without checking that such a ref
	 * exists. The assertion requires a local branch.
	 */
	protected final Branch getFullName(@org.jetbrains.annotations.NotNull Branch branch)
	{
		Assertions.assertTrue(branch.isLocal());
		return Branch.forRemote(config.getRemote(), branch);
	}

	/**
	 * Returns silently when remote is null, when no remote-tracking branch is found, or when it
	 * belongs to a different remote. After resolution, `local` holds the remote-tracking branch.
	 * The fetch refspec maps its remote-side ref onto that tracking ref.
	 */
	protected final void updateLocalBranch(@org.jetbrains.annotations.NotNull Branch branch, @Nullable LocationSource remote, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException
	{
		Assertions.assertTrue(branch.isLocal() || branch.isRemote());
		if (remote == null)
		{
			return;
		}

		Branch local = branch;
		if (branch.isLocal())
		{
			local = resolveRemoteBranch(branch);
		}

		if (local == null || !Objects.equals(local.getRemote(), remote))
		{
			return;
		}

		UserIdentity localRemote = local.getRemote();
		context.fetch(localRemote, Collections.singletonList(RefSpec.create(Branch.toRemoteSide(local).getRefName(), local.getRefName(), false)), true, true, om, Progress.NONE);
	}

	/**
	 * Does nothing for a branch that has no remote counterpart, so purely local branches are never
	 * checked.
	 */
	protected final void checkAgainstRemote(@org.jetbrains.annotations.NotNull Branch branch, boolean noAutoMerge, @org.jetbrains.annotations.NotNull MergeStrategy mergeStrategy, @org.jetbrains.annotations.NotNull BranchInfo branchInfo, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException
	{
		Branch remote = resolveRemoteBranch(branch);
		if (remote == null)
		{
			return;
		}

		checkDiverged(branch, remote, noAutoMerge, mergeStrategy, branchInfo, om);
	}

	/**
	 * Returns without action when the branch is already current. Otherwise it calls
	 * context.checkout on the branch and passes onlyBase through.
	 */
	protected final void deleteBranch(@org.jetbrains.annotations.NotNull Branch branch, boolean onlyBase, @org.jetbrains.annotations.NotNull ModelNotifier mn, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException
	{
		if (Objects.equals(branch, context.getRepository().getCurrentBranch()))
		{
			return;
		}

		context.checkout(branch, null, false, onlyBase, mn, om, Progress.NONE);
	}

	/**
	 * Membership is tested against the refs from NoteRefs.read(..., true), which collectSuffixes
	 * also filters for remote and tag refs.
	 */
	protected final boolean isLocal(@org.jetbrains.annotations.NotNull Branch branch) throws ConfigFileException, RefException, RepositoryException
	{
		return getLocalBranches().getRefs().contains(branch);
	}

	protected final @NotNull NoteRefs getLocalBranches() throws ConfigFileException, RefException, RepositoryException
	{
		return NoteRefs.read(context.getRepository().getRepository(), true);
	}

	/**
	 * Uses the stored base, or defaultBase when none is stored. The result must be a local branch
	 * present in the refs; otherwise the operation name is put into the error message.
	 */
	protected final @NotNull Branch getBaseBranch(@org.jetbrains.annotations.NotNull Branch branch, @org.jetbrains.annotations.NotNull Branch defaultBase, @org.jetbrains.annotations.NotNull String operation) throws GitException
	{
		Assertions.assertTrue(branch.isLocal());

		Branch base = getBaseRef(branch);
		if (base == null)
		{
			base = defaultBase;
		}

		if (base.isLocal() && getLocalBranches().getRefs().contains(base))
		{
			return base;
		}

		throw new GitException("The base '" + base.getName() + "' doesn't exists locally or is not a branch. Can't finish the " + operation + " branch '" + branch + "'.");
	}

	protected final @Nullable Branch getBaseRef(Branch branch) throws ConfigFileException, RepositoryException
	{
		BaseInfo baseInfo = readBaseInfo(branch);
		return baseInfo != null ? (Branch) baseInfo.first : null;
	}

	/**
	 * Refreshes the stored config before parsing, so the values read match what the config
	 * currently holds.
	 */
	protected final @Nullable BaseInfo readBaseInfo(Branch branch) throws ConfigFileException, RepositoryException
	{
		PooledRepository repo = context.getRepository();
		StoredConfig config = repo.getConfig();
		config.refresh();
		return parseBaseInfo(branch, config, repo.getObjectIdFactory());
	}

	/**
	 * Removes the whole section, which drops base, baseId, keep and every rewritten marker for the
	 * branch in one save.
	 */
	protected final void removeBaseConfig(@org.jetbrains.annotations.NotNull Branch branch) throws ConfigFileException, RepositoryException
	{
		StoredConfig config = context.getRepository().getConfig();
		config.removeSection("gitflow", "branch." + branch.getShortName());
		config.save();
	}

	protected final void setBaseConfig(@org.jetbrains.annotations.NotNull Branch branch, @Nullable Branch base, boolean resolveObjectId) throws ConfigFileException, RepositoryException
	{
		saveBase(branch, base, resolveObjectId, context.getRepository());
	}

	/**
	 * The key encodes both commit ids, for example "rewritten-<from>-<to>" = "true". isRewritten
	 * reads it back with an exact string comparison.
	 */
	protected final void markRewritten(@org.jetbrains.annotations.NotNull Branch branch, @org.jetbrains.annotations.NotNull ObjectId fromId, @org.jetbrains.annotations.NotNull ObjectId toId) throws ConfigFileException, RepositoryException
	{
		StoredConfig config = context.getRepository().getConfig();
		config.setString("gitflow", "branch." + branch.getShortName(), "rewritten-" + fromId.name() + "-" + toId.name(), "true");
		config.save();
	}

	/**
	 * Captures the refs at this point; checkFetched later passes this snapshot to hasNewCommits to
	 * detect commits that arrived since then.
	 */
	protected final BranchInfo createBranchInfo() throws ConfigFileException, RefException, RepositoryException
	{
		NoteRefs remoteRefs = NoteRefs.read(context.getRepository().getRepository(), true);
		return new BranchInfo(remoteRefs);
	}

	/**
	 * Decides how to reconcile a local branch with its remote-tracking branch from the commits
	 * unique to each side. The cases are: only local ahead; only remote ahead, which updates
	 * local; one side containing the other's tip, which is treated as a rewrite; and anything
	 * else, which throws.
	 */
	private void checkDiverged(@org.jetbrains.annotations.NotNull Branch branch, @org.jetbrains.annotations.NotNull Branch remote, boolean noAutoMerge, @org.jetbrains.annotations.NotNull MergeStrategy mergeStrategy, @org.jetbrains.annotations.NotNull BranchInfo branchInfo, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException
	{
		PooledRepository repo = context.getRepository();
		ObjectId localId = repo.getObjectId(branch);
		ObjectId remoteId = repo.getObjectId(remote);
		Branch current = repo.getCurrentBranch();

		// Identical tips need no action and skip the commit walk.
		if (localId.equals(remoteId))
		{
			return;
		}

		om.info("Branches '" + branch.getName() + "' and '" + remote.getName() + "' have diverged.");

		// The certifier is closed in finally even if collecting commits throws.
		CommitCertifier certifier = CommitCertifier.create(repo);
		certifier.setLeft(localId);
		certifier.setRight(remoteId);

		List localChanges = new ArrayList();
		List remoteChanges = new ArrayList();
		try
		{
			certifier.collectCommits(localChanges, remoteChanges, null, false, CancelToken.NONE);
		}
		finally
		{
			certifier.close();
		}

		// Local is only ahead: nothing is changed here.
		if (localChanges.size() > 0 && remoteChanges.size() == 0)
		{
			om.info("And local branch '" + branch.getName() + "' is ahead of '" + remote.getName() + "'.");
			return;
		}

		// noAutoMerge only skips the fetched check and the fast-forward confirmation. The update
		// below still runs in both cases.
		if (localChanges.size() == 0 && remoteChanges.size() > 0)
		{
			if (noAutoMerge)
			{
				om.info("And local branch '" + branch.getName() + "' is behind of '" + remote.getName() + "'.");
			}
			else
			{
				checkFetched(remote, branchInfo, repo);
				if (!mergeStrategy.confirmFastForward(branch, remote))
				{
					om.warn("And branch '" + branch.getName() + "' may be fast-forwarded.");
					throw new GitException("Branches have diverged.", "Branch '" + branch.getName() + "' may be fast-forwarded.");
				}
			}

			// The current branch is merged so the working tree follows. Any other branch is simply
			// moved to the remote id.
			if (Objects.equals(current, branch))
			{
				context.merge((NamedRef)remote, om);
			}
			else
			{
				context.resetBranch(branch, remoteId, null, om);
			}

			return;
		}

		// One side may be a rewritten version of the other one.
		Repository2 impl = repo.getRepository();
		// Each set holds every commit reachable from its ref, so contains tells whether one tip is
		// in the other's history.
		Set localObjects = new HashSet(Repository2.collectRefCommits(branch, impl));
		boolean localHasRemoteCommit = localObjects.contains(remoteId);
		Set remoteObjects = new HashSet(Repository2.collectRefCommits(remote, impl));
		boolean remoteHasLocalCommit = remoteObjects.contains(localId);

		// Local history contains the remote tip while both sides have their own commits. Unless
		// this pair is already marked as rewritten, the user must confirm overwriting the remote.
		// The marker is then stored.
		if (localHasRemoteCommit && !remoteHasLocalCommit)
		{
			// If any local-only commit carries a marker to the current remote tip, this state was
			// already accepted. For example, an earlier markRewritten(L, R) matches when L is
			// among localChanges and R is the remote id.
			if (hasRewrittenCommit(branch, localChanges, remoteId))
			{
				return;
			}

			checkFetched(remote, branchInfo, repo);

			if (!mergeStrategy.confirmOverwriteRemote(branch, remote))
			{
				om.warn("And branch '" + branch.getName() + "' may be fast-forwarded.");
				throw new GitException("Branches have diverged.", "Branches need merging first.").markExpected();
			}

			markRewritten(branch, localId, remoteId);
		}
		else if (!localHasRemoteCommit && remoteHasLocalCommit)
		{
			if (hasRewrittenCommit(branch, remoteChanges, localId))
			{
				return;
			}

			if (!mergeStrategy.confirmReset(branch, remote))
			{
				throw new GitException("Branches have diverged.", "Branches need merging first.");
			}

			if (Objects.equals(current, branch))
			{
				// For the current branch, the remote commit is checked out first so the branch ref
				// is not checked out while it is reset. The branch is then checked out again at
				// its new position.
				context.checkout(new ObjectIdWrapper(remoteId), null, false, false, ModelNotifier.NONE, om, Progress.NONE);
				context.resetBranch(branch, remoteId, null, om);
				context.checkout(branch, null, false, false, ModelNotifier.NONE, om, Progress.NONE);
			}
			else
			{
				context.resetBranch(branch, remoteId, null, om);
			}

			markRewritten(branch, remoteId, localId);
		}
		else
		{
			// Neither tip is in the other's history, or each is, so the branches cannot be
			// reconciled automatically.
			throw new GitException("Branches have diverged.", "Branches need merging first.");
		}
	}

	/**
	 * Only throws when failOnFetched is set and the remote branch has new commits relative to the
	 * branchInfo snapshot.
	 */
	private void checkFetched(@org.jetbrains.annotations.NotNull Branch remote, @org.jetbrains.annotations.NotNull BranchInfo branchInfo, PooledRepository repo) throws GitException
	{
		if (failOnFetched && branchInfo.hasNewCommits(remote, repo))
		{
			throw new GitException("Branch '" + remote.getName() + "' has just been fetched and received new commits.", "Please review the new commits and if everything is still fine, restart the operation.");
		}
	}

	/**
	 * Returns false for an empty list. Each id triggers its own config lookup.
	 */
	private boolean hasRewrittenCommit(@org.jetbrains.annotations.NotNull Branch branch, @org.jetbrains.annotations.NotNull List<ObjectId> objectIds, @org.jetbrains.annotations.NotNull ObjectId id) throws ConfigFileException, RepositoryException
	{
		for (ObjectId objectId : objectIds)
		{
			if (isRewritten(branch, objectId, id))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Unlike readBaseInfo, this does not refresh the config before reading.
	 */
	private boolean isRewritten(@org.jetbrains.annotations.NotNull Branch branch, @org.jetbrains.annotations.NotNull ObjectId fromId, @org.jetbrains.annotations.NotNull ObjectId toId) throws ConfigFileException, RepositoryException
	{
		StoredConfig config = context.getRepository().getConfig();
		String val = config.findValue("gitflow", "branch." + branch.getShortName(), "rewritten-" + fromId.name() + "-" + toId.name());
		return "true".equals(val);
	}

	/**
	 * The branches only choose the remote; they are not passed to push itself. No remote means
	 * nothing is pushed and no error is raised.
	 */
	private void pushBranches(@org.jetbrains.annotations.NotNull OutputMode om, boolean updateRemoteBranch, Branch... branches) throws GitException
	{
		if (!updateRemoteBranch)
		{
			return;
		}

		LocationSource remote = findRemote(branches);
		if (remote == null)
		{
			return;
		}

		BranchCommand command = new BranchCommand(context);
		command.push(remote, om);
	}

	/**
	 * Returns suffixes of the refs that pass the kind filter and start with the prefix. For
	 * example, prefix "release/" and short name "release/1.2" give "1.2". A ref without the prefix
	 * is ignored.
	 */
	private static Set collectSuffixes(String prefix, boolean tags, boolean includeRemoteRefs, @org.jetbrains.annotations.NotNull NoteRefs noteRefs, @org.jetbrains.annotations.NotNull BranchPrefixes prefixes)
	{
		Set set = new HashSet();
		for (Branch ref : noteRefs.getRefs())
		{
			// Tags only for tag prefixes, otherwise local branches and optionally the flow remote's branches.
			if (!(tags && ref.isTag() || !tags && (ref.isLocal() || includeRemoteRefs && BranchPrefixes.isOnFlowRemote(ref, prefixes))))
			{
				continue;
			}

			String name = ref.getShortName();
			if (name.startsWith(prefix))
			{
				set.add(name.substring(prefix.length()));
			}
		}

		return set;
	}

	/**
	 * Scans upward from 1 and compares "prefix-i" against the given set. It ends because the set
	 * is finite; for example, {"Feature-1", "Feature-2"} gives "Feature-3".
	 */
	private static String nextUniqueName(String prefix, Set existing)
	{
		int i = 1;
		while (true)
		{
			String name = prefix + "-" + i;
			if (!existing.contains(name))
			{
				return name;
			}

			i++;
		}
	}

	/**
	 * Subclass hook; the matching public final wrapper calls it and then adds any refresh or push.
	 */
	protected abstract Branch startBranch(@org.jetbrains.annotations.NotNull String name, @Nullable Branch base, MergeStrategy mergeStrategy, @org.jetbrains.annotations.NotNull ModelNotifier mn, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException;

	protected abstract void finishBranch(@org.jetbrains.annotations.NotNull Branch branch, @Nullable String title, @org.jetbrains.annotations.NotNull FinishBranchOptions options, boolean keepLocal, boolean updateRemote, @org.jetbrains.annotations.NotNull MergeStrategy mergeStrategy, @org.jetbrains.annotations.NotNull ModelNotifier mn, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException;

	protected abstract void completeBranch(@org.jetbrains.annotations.NotNull Branch branch, boolean keepLocal, boolean updateRemote, @org.jetbrains.annotations.NotNull MergeStrategy mergeStrategy, FinishOptions options, @Nullable GlobalStashSettingsProvider stashSettingsProvider, @org.jetbrains.annotations.NotNull ModelNotifier mn, @org.jetbrains.annotations.NotNull OutputMode om, @Nullable UiContext uiContext) throws GitException;

	protected abstract Branch startBranchFrom(@org.jetbrains.annotations.NotNull String name, @Nullable Branch base, boolean checkout, @org.jetbrains.annotations.NotNull MergeStrategy mergeStrategy, @org.jetbrains.annotations.NotNull ModelNotifier mn, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException;

	protected abstract void finishWithOptions(@org.jetbrains.annotations.NotNull Branch branch, boolean keepLocal, boolean alwaysMergeBase, @Nullable Branch target, boolean noFastForward, boolean updateRemote, boolean updateRemoteBase, @Nullable String message, @org.jetbrains.annotations.NotNull MergeStrategy mergeStrategy, @org.jetbrains.annotations.NotNull TagOptions tagOptions, @org.jetbrains.annotations.NotNull ModelNotifier mn, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException;

	protected abstract Branch startBranchWithBase(@org.jetbrains.annotations.NotNull String name, @Nullable Branch base, boolean checkout, @org.jetbrains.annotations.NotNull MergeStrategy mergeStrategy, @org.jetbrains.annotations.NotNull ModelNotifier mn, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException;

	protected abstract void finishWithMergeMode(@org.jetbrains.annotations.NotNull Branch branch, boolean keepLocal, boolean alwaysMergeBase, @Nullable Branch target, boolean noFastForward, boolean updateRemoteBase, @Nullable String message, @org.jetbrains.annotations.NotNull MergeMode mergeMode, @org.jetbrains.annotations.NotNull MergeStrategy mergeStrategy, @org.jetbrains.annotations.NotNull TagOptions tagOptions, @org.jetbrains.annotations.NotNull ModelNotifier mn, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException;

	protected abstract Branch startBranchFromRef(@org.jetbrains.annotations.NotNull String name, @Nullable NamedRef base, boolean checkout, @org.jetbrains.annotations.NotNull ModelNotifier mn, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException;

	/**
	 * Subclass-defined entry point. No method in this class wraps it with a refresh or a push.
	 */
	public abstract void execute(boolean updateRemote, @org.jetbrains.annotations.NotNull OutputMode om) throws GitException;
}
