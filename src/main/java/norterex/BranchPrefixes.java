package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The git-flow set-up of a repository, as written by {@code git flow init}: the main and the develop branch,
 * the prefixes of feature, release, hotfix and support branches and of version tags, and the remote.
 */
public final class BranchPrefixes {
    private static final String SECTION = "gitflow";
    private static final String DEFAULT_REMOTE = "origin";
    /**
     * Set by init and read without a lock; volatile makes the value written by init visible to
     * other threads.
     */
    @Nullable
    private static volatile SettingsStore defaultPrefixes;

    @NotNull
    private final Branch masterBranch;
    @NotNull
    private final Branch developBranch;
    @NotNull
    private final String featurePrefix;
    @NotNull
    private final String releasePrefix;
    @NotNull
    private final String hotfixPrefix;
    @NotNull
    private final String supportPrefix;
    @NotNull
    private final String versionTagPrefix;
    @NotNull
    private final String remote;
    /**
     * Derived only from whether gitflow.prefix.bugfix is present.
     */
    private final boolean avh;

    private BranchPrefixes(@NotNull Branch masterBranch, @NotNull Branch developBranch, @NotNull String featurePrefix, @NotNull String releasePrefix,
                           @NotNull String hotfixPrefix, @NotNull String supportPrefix, @NotNull String versionTagPrefix, @NotNull String remote, boolean avh) {
        this.masterBranch = masterBranch;
        this.developBranch = developBranch;
        this.featurePrefix = featurePrefix;
        this.releasePrefix = releasePrefix;
        this.hotfixPrefix = hotfixPrefix;
        this.supportPrefix = supportPrefix;
        this.versionTagPrefix = versionTagPrefix;
        this.remote = remote;
        this.avh = avh;
    }

    /** Takes the prefixes of the branch kinds ("feature", "release", ...) for configurations that name none. */
    public static void init(@NotNull SettingsStore prefixes) {
        defaultPrefixes = prefixes;
    }

    /** The git-flow set-up of the configuration, null if git-flow was not initialized. */
    @Nullable
    public static BranchPrefixes fromConfig(@NotNull Config config) {
        final Branch master = readMainBranch(config);
        final Branch develop = readDevelopBranch(config);
        // Both the main and the develop branch must be configured; with either one missing, the
        // repository counts as not set up.
        if (master == null || develop == null) {
            return null;
        }
        // Each prefix falls back as in prefix(), and version tags have no built-in prefix; the
        // remote comes from gitflow.origin, else "origin"; avh is set when gitflow.prefix.bugfix
        // exists.
        return new BranchPrefixes(master, develop,
                                  prefix(config, "feature", "feature/"),
                                  prefix(config, "release", "release/"),
                                  prefix(config, "hotfix", "hotfix/"),
                                  prefix(config, "support", "support/"),
                                  prefix(config, "versiontag", ""),
                                  config.getStringOrDefault(SECTION, null, "origin", DEFAULT_REMOTE),
                                  config.hasOption(SECTION, "prefix", "bugfix"));
    }

    @Nullable
    public static BranchPrefixes create(@NotNull PooledRepository repository) {
        return fromConfig(repository.getConfig());
    }

    /** Reads the configuration of the repository anew. */
    @Nullable
    public static BranchPrefixes reload(@NotNull PooledRepository repository) throws RepositoryException {
        // Re-reads the configuration first, so the result reflects changes made since it was last
        // loaded.
        repository.refresh();
        return create(repository);
    }

    /** Forgets the git-flow base recorded for a branch that was deleted. */
    public static void handleDeleted(@NotNull Branch branch, @NotNull PooledRepository repository) throws ConfigFileException {
        final StoredConfig config = repository.getConfig();
        final String subsection = "branch." + branch.getShortName();
        // The keys are gitflow.branch.<short name>.base and .baseId; when neither is set, the file
        // is left untouched and not saved.
        if (config.findValue(SECTION, subsection, "base") == null && config.findValue(SECTION, subsection, "baseId") == null) {
            return;
        }
        // beginUpdate comes before the change and save after it; the whole subsection goes, along
        // with any other keys in it.
        config.beginUpdate();
        config.removeSection(SECTION, subsection);
        config.save();
    }

    @Nullable
    public static Branch readMainBranch(@NotNull Config config) {
        final String name = config.findValue(SECTION, "branch", "master");
        return name != null ? Branch.local(name) : null;
    }

    @Nullable
    public static Branch readDevelopBranch(@NotNull Config config) {
        final String name = config.findValue(SECTION, "branch", "develop");
        return name != null ? Branch.local(name) : null;
    }

    /** The prefix of feature branches; with the default git-flow's one when asked for and none is set. */
    @Nullable
    public static String readMainPattern(@NotNull Config config, boolean withDefault, boolean onlyIfInitialized) {
        // Only the main branch is checked here, while fromConfig needs the develop branch too.
        if (onlyIfInitialized && readMainBranch(config) == null) {
            return null;
        }
        final String prefix = config.findValue(SECTION, "prefix", "feature");
        // Without withDefault, a missing key gives null; the default is always the fixed
        // "feature/", never one given to init.
        return prefix != null || !withDefault ? prefix : "feature/";
    }

    /**
     * A null branch removes gitflow.branch.master instead of writing it.
     */
    public static void writeMainBranch(@Nullable Branch mainBranch, @NotNull StoredConfig config) {
        if (mainBranch != null) {
            config.setString(SECTION, "branch", "master", mainBranch.getShortName());
        } else {
            config.unsetValues(SECTION, "branch", "master");
        }
    }

    /**
     * A warning for an operation on the current branch of the repository when that is git-flow's main branch, which only
     * the git-flow commands shall change; null otherwise.
     */
    @Nullable
    public static String warningFor(@NotNull Model model, @NotNull String operation) {
        final BranchPrefixes prefixes = model.getBranchPrefixes();
        final Branch current = model.getCurrentBranch();
        // There is no warning without a git-flow set-up, without a current branch, or on any
        // branch other than the main one.
        if (prefixes == null || current == null || !current.equals(prefixes.masterBranch)) {
            return null;
        }
        return "You have Git-Flow configured and " + operation + " on the Git-Flow master branch '" + prefixes.getMasterBranchName()
               + "' should not happen directly but only with the help of the Git-Flow commands.";
    }

    @Nullable
    public static String getProtectionWarning(@NotNull Model model, @NotNull String operation) {
        return warningFor(model, operation);
    }

    /** Whether the ref is a branch of the remote that git-flow works with. */
    public static boolean isOnFlowRemote(@NotNull Branch ref, @NotNull BranchPrefixes prefixes) {
        // A local branch never matches, whatever its name.
        return ref.isRemote() && prefixes.remote.equals(ref.getRemoteName());
    }

    private static String prefix(@NotNull Config config, @NotNull String kind, @NotNull String builtinPrefix) {
        // Read once, so the null check and the use see the same value even if init runs in
        // between.
        final SettingsStore prefixes = defaultPrefixes;
        final String defaultPrefix = prefixes != null ? prefixes.getString(kind, builtinPrefix) : builtinPrefix;
        // The order is gitflow.prefix.<kind>, then the init defaults for the kind, then the
        // built-in prefix; with neither config nor init, "feature" gives "feature/".
        final String prefix = config.getStringOrDefault(SECTION, "prefix", kind, defaultPrefix);
        return prefix != null ? prefix : defaultPrefix;
    }

    @NotNull
    public Branch getMasterBranch() {
        return masterBranch;
    }

    @NotNull
    public String getMasterBranchName() {
        return masterBranch.getShortName();
    }

    @NotNull
    public Branch getDevelopBranch() {
        return developBranch;
    }

    @NotNull
    public String getFeaturePrefix() {
        return featurePrefix;
    }

    @NotNull
    public String getReleasePrefix() {
        return releasePrefix;
    }

    @NotNull
    public String getHotfixPrefix() {
        return hotfixPrefix;
    }

    @NotNull
    public String getSupportPrefix() {
        return supportPrefix;
    }

    @NotNull
    public String getVersionTagPrefix() {
        return versionTagPrefix;
    }

    /** The name of the remote, the prefix of its remote-tracking branches. */
    @NotNull
    public String getPrefix() {
        return remote;
    }

    @NotNull
    public LocationSource getRemote() {
        return () -> remote;
    }

    /** Whether the set-up was made by the AVH edition of git-flow, which knows bugfix branches. */
    public boolean isAvh() {
        return avh;
    }

    /**
     * A plain prefix test, as in isHotfix: with an empty prefix, every branch counts.
     */
    public boolean isRelease(@NotNull Branch branch) {
        return branch.getLocalName().startsWith(releasePrefix);
    }

    public boolean isHotfix(@NotNull Branch branch) {
        return branch.getLocalName().startsWith(hotfixPrefix);
    }

    /** Whether the branch is one of git-flow's: the main or develop branch or one with a git-flow prefix. */
    public boolean matches(@NotNull Branch branch) {
        final String name = branch.getLocalName();
        // Requires isBranch; the main and develop branches match by their short name, all others
        // by prefix.
        return branch.isBranch() && (name.equals(masterBranch.getShortName()) || name.equals(developBranch.getShortName())
                                     || name.startsWith(featurePrefix) || name.startsWith(releasePrefix)
                                     || name.startsWith(hotfixPrefix) || name.startsWith(supportPrefix));
    }

    /** Whether git-flow keeps the local branch in sync with the remote: true for the main and the develop branch. */
    public boolean isTracked(@NotNull Branch branch) {
        // Remote-tracking branches never count, even those of the main or develop branch.
        return branch.isLocal() && (branch.equals(masterBranch) || branch.equals(developBranch));
    }

    /** The branch of the git-flow remote which the local branch is pulled from and pushed to. */
    @NotNull
    public Branch getTrackingRef(@NotNull Branch branch, boolean pull) {
        // Always built from the git-flow remote, whatever remote the branch tracks in its own
        // configuration.
        return Branch.remoteBranch(remote, branch);
    }
}
