/*
 * Builds a snapshot of a repository's remote setup from its Git config. parseConfig first turns
 * each remote section into a RefStorage, then each branch section into a RefEntry linked to those
 * remotes, then reads push.default, remote.pushDefault and the current head. read, readFile and
 * readRepository all hand a Config and a RepositoryRefResolver to parseConfig. Instance methods
 * answer lookups on that snapshot: remotes by name, alias or location, branch entries, upstream
 * refs and push targets, with refs mapped through each remote's fetch and push refspecs. Static
 * helpers work on the stored config directly: they set the norterex upstream URL and read or
 * create each remote's id.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.StringProperty;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteInfo {

    /**
     * Package-visible so that RepositoryRefResolver logs under the same logger name.
     */
    static final Logger LOG = LoggerFactory.getLogger("norterex.repository.remoteinfo");

    /**
     * Both options are created once, but getValue is called at each use rather than being cached
     * here.
     */
    private static final BooleanProperty onlyFirstTargetOption = new PushOnlyFirstTargetOption();
    private static final StringProperty ignoredConfigNamesOption = new IgnoredUrllessConfigNamesOption();

    /**
     * The head, kept only if it is a local branch; a head that is not a local branch is stored as
     * null.
     */
    @Nullable
    private final Branch currentBranch;
    /**
     * Copied in the constructor and handed out only as an unmodifiable view.
     */
    @NotNull
    private final List<RefStorage> remoteEntries;
    @NotNull
    private final List<RefEntry> branchEntries;
    /**
     * True when push.default is current or matching; getPushTargets uses it when no push refspec
     * maps the branch.
     */
    private final boolean pushToSameBranchOnRemote;
    /**
     * The remote named by remote.pushDefault, or null if that key is unset or names an unknown
     * remote.
     */
    @Nullable
    private final RefStorage defaultPushRemote;

    @NotNull
    public static RemoteInfo empty() {
        // No head, no remotes, no branch entries and no default push remote, so every lookup on it
        // returns null or an empty list.
        return new RemoteInfo(null, Collections.<RefStorage>emptyList(), Collections.<RefEntry>emptyList(), false, null);
    }

    @NotNull
    public static RemoteInfo read(PooledRepository repository) throws GitException {
        return readRepository(repository.getRepository());
    }

    @NotNull
    public static RemoteInfo readFile(Path configPath, GitConfigLocations baseConfig) throws GitException {
        // try-with-resources closes the repository opened for this read once parsing is done; the
        // result keeps no reference to it.
        try (Repository2 repository = Repository2.openGitDir(configPath, baseConfig)) {
            return readRepository(repository);
        }
    }

    @NotNull
    public static RemoteInfo readRepository(Repository2 repository) throws GitException {
        if (LOG.isDebugEnabled()) {
            // The Exception is created only so that the caller's stack trace is logged; the guard
            // above avoids creating it when debug logging is off.
            LOG.debug("Reading remote info for " + repository.getLayout().getPath(), new Exception());
        }

        // A new resolver for each read, so its ref cache covers this parse only.
        return parseConfig(repository.getConfig(), new RepositoryRefResolver(repository));
    }

    @NotNull
    public static RemoteInfo parseConfig(@NotNull Config config, @NotNull RefResolver refResolver) throws GitException {
        Set<String> subsections = config.getSubsections("remote");
        final List<RefStorage> remotes = new ArrayList<>();
        final Map<String, RefStorage> remoteEntries = new HashMap<>();
        for (String subsection : subsections) {
            // An empty url counts as no url.
            String urlString = StringUtil.nullIfEmpty(config.findValue("remote", subsection, "url"));

            if (urlString == null) {
                // A remote without a URL is dropped only if every key it has is in the
                // ignored-names option; otherwise it is kept with a null url.
                if (isIgnoredOnlyRemote(subsection, config)) {
                    continue;
                }
            }

            Location url = urlString != null ? Location.parse(urlString) : null;
            Location pushUrl = readUrlOption(config, subsection, "pushurl");
            String[] rawFetchSpecs = config.getAll("remote", subsection, "fetch", ConfigSyntax.legacy);
            String[] rawPushSpecs = config.getAll("remote", subsection, "push", ConfigSyntax.legacy);
            boolean mirror = config.getBooleanOrDefault("remote", subsection, "mirror", false);

            // Reads norterex-id and falls back to norterexID.
            String remoteId = getNorteRexId(config, subsection);

            Location norteRexUpstream = readUrlOption(config, subsection, "norterex-upstream");
            RefStorage entry = new RefStorage(subsection, url, pushUrl, parseRefSpecs(rawFetchSpecs), parseRefSpecs(rawPushSpecs), mirror, remoteId, norteRexUpstream);

            // The map keyed by subsection name serves the branch lookups below; the list keeps the
            // remotes for the result.
            remoteEntries.put(subsection, entry);
            remotes.add(entry);
        }

        Set<String> branchSubsections = config.getSubsections("branch");
        final List<RefEntry> branchEntries = new ArrayList<>();
        for (String branchSubsection : branchSubsections) {
            Branch branch = Branch.local(branchSubsection);

            String remote = config.findValue("branch", branchSubsection, "remote");
            if (remote == null) {
                // no remote configured: fall back to `origin`
                remote = "origin";
            }

            boolean storageMissing = false;
            RefStorage foundStorage = null;
            // A remote of "." means the branch tracks another local branch, so storageMissing is
            // set and no remote is looked up.
            if (".".equals(remote)) {
                storageMissing = true;
            } else {
                foundStorage = lookupRemote(remote, remoteEntries);

                // A branch whose remote name matches no remote section is left out of the result;
                // lookupRemote has already logged a warning for it.
                if (foundStorage == null) {
                    continue;
                }
            }

            String mergeRefName = config.findValue("branch", branchSubsection, "merge");
            String pushRemote = config.findValue("branch", branchSubsection, "pushRemote");
            Boolean rebase = Config.parseBoolean(config.findValue("branch", branchSubsection, "rebase"));

            Branch rawUpstreamRef = null;
            Branch upstreamRef = null;
            // rawUpstreamRef keeps the merge value as parsed; updateRef is parsed separately and
            // then mapped into upstreamRef below.
            if (mergeRefName != null) {
                rawUpstreamRef = Branch.parseRef(mergeRefName);
            }

            Branch updateRef = null;
            if (mergeRefName != null) {
                updateRef = Branch.parseRef(mergeRefName);
            }

            // Without a merge key the upstream stays null.
            if (mergeRefName == null) {
                upstreamRef = updateRef;
            } else if (remote.equals(".")) {
                upstreamRef = Branch.toLocal(updateRef, false);
            } else {
                upstreamRef = mapLocalToRemote(updateRef, foundStorage);
            }

            // only keep the upstream if it actually exists
            Branch verifiedUpstreamRef = upstreamRef != null && upstreamRef.isQualified() && refResolver.resolve(upstreamRef) != null ? upstreamRef : null;

            // The entry stores both the verified upstream and the unverified one, so a configured
            // upstream whose ref does not resolve is still recorded; an unknown pushRemote name
            // gives null plus a warning.
            RefEntry entryCandidate = new RefEntry(branchSubsection, branch, foundStorage, storageMissing, verifiedUpstreamRef, upstreamRef, rawUpstreamRef, rebase, lookupRemote(pushRemote, remoteEntries));
            branchEntries.add(entryCandidate);
        }

        String pushDefaultMode = config.findValue("push", null, "default");
        // Only the values current and matching set the flag; an unset key or any other value
        // leaves it false.
        boolean pushToSameLocalBranchOnRemote = "current".equals(pushDefaultMode)
                || "matching".equals(pushDefaultMode);

        RefStorage defaultPushRemote = lookupRemote(config.findValue("remote", null, "pushDefault"), remoteEntries);

        Branch localHead = refResolver.getHead();
        // A head that is not a local branch is discarded, so getTrackedRemote then falls back to
        // origin or null.
        if (localHead != null && !localHead.isLocalBranch()) {
            localHead = null;
        }

        return new RemoteInfo(localHead, remotes, branchEntries, pushToSameLocalBranchOnRemote, defaultPushRemote);
    }

    @Nullable
    public static Branch getUpstreamRef(@NotNull Branch branchRef, @NotNull GitRepository repository) throws GitException {
        // Reads a fresh snapshot from the repository on each call instead of reusing a cached
        // RemoteInfo.
        RemoteInfo remoteInfo = read(repository.openHandle());
        RefEntry entry = remoteInfo.findBranchEntry(branchRef);
        return entry != null
                ? entry.getUpstream()
                : null;
    }

    public static void setUpstream(@NotNull Branch branch, @Nullable Branch upstream, @NotNull OutputMode outputMode, @NotNull GitRepository repository) throws GitException {
        if (upstream == null) {
            // A null upstream removes the tracking setting.
            repository.createRefOperations().clearUpstream(branch);
        } else {
            List remoteRefs = new ArrayList<>();
            // The same list is passed for both ref outputs, so all collected refs land in one list
            // before they are converted to branches.
            BranchListing.collectRefs(null, remoteRefs, remoteRefs, repository.openHandle().getRepository());
            List<Branch> remoteBranches = RefPair.refsOf(remoteRefs);

            if (!remoteBranches.contains(upstream)) {
                // A missing upstream is reported through outputMode and does not throw, so the
                // caller sees no failure.
                outputMode.write("Could not configure tracking, as '" + upstream.getName() + "' does not exist.");
            } else {
                repository.createMergeOperations().setUpstream(branch, upstream, outputMode);
            }
        }
    }

    public static void setNorteRexUpstream(@NotNull LocationSource locationSource, @Nullable Location upstreamUrl, @NotNull Repository2 repository) throws ConfigFileException {
        StoredConfig editConfig = repository.getConfig();
        // A null URL writes an empty string; the key is not removed. save() then persists the
        // change.
        editConfig.setValue("remote", locationSource.getLocationString(), "norterex-upstream", upstreamUrl != null ? upstreamUrl.toEscapedString(false) : "");
        editConfig.save();
    }

    @Nullable
    public static RemoteId getRemoteId(@NotNull LocationSource locationSource, @NotNull Repository2 repository) throws ConfigFileException {
        StoredConfig config = repository.getConfig();
        return readRemoteId(locationSource, config);
    }

    @NotNull
    public static RemoteId getOrCreateRemoteId(@NotNull LocationSource locationSource, @NotNull Repository2 repository, @NotNull Random random) throws ConfigFileException {
        StoredConfig config = repository.getConfig();
        RemoteId remoteId = readRemoteId(locationSource, config);
        if (remoteId != null) {
            return remoteId;
        }

        // Gathers the ids of all remotes so that a new id does not repeat an existing one.
        Set<RemoteId> existingIds = new HashSet<>();
        for (String name : config.getSubsections("remote")) {
            RemoteId id = readRemoteId(new UserIdentity(name), config);
            if (id != null) {
                existingIds.add(id);
            }
        }

        ObjectIdFactory idFactory = repository.getRefMap();
        RemoteId id;
        // Each round turns 16 random bytes into a UUID, hashes its string form with the
        // repository's digest and keeps the first 8 characters of the hash name; if those 8
        // characters match an existing id, it tries again.
        while (true) {
            byte[] rndBytes = new byte[16];
            random.nextBytes(rndBytes);
            // according to RFC4122 version 4 UUID layout
            rndBytes[6] &= 0x0f;
            rndBytes[6] |= 0x40;
            rndBytes[8] &= 0x3f;
            rndBytes[8] |= 0x80;
            UUID uuid = UUID.nameUUIDFromBytes(rndBytes);

            ObjectId idSource = hashId(uuid.toString().getBytes(StandardCharsets.UTF_8), idFactory);
            id = new RemoteId(idSource.name().substring(0, 8));
            if (!existingIds.contains(id)) {
                break;
            }
        }

        // Written under norterex-id and saved at once, so later reads of this remote return the
        // same id.
        storeRemoteId(locationSource, id, config);
        config.save();

        return id;
    }

    @Nullable
    public static RefStorage findRemoteEntry(@NotNull Location location, @NotNull RemoteInfo remoteInfo) {
        // Compares only the fetch url, not pushurl; a remote with a null url never matches, since
        // location is non-null. The first match in list order wins.
        for (RefStorage remote : remoteInfo.getRemoteEntries()) {
            if (Objects.equals(remote.getUrl(), location)) {
                return remote;
            }
        }

        return null;
    }

    private RemoteInfo(@Nullable Branch currentBranch, @NotNull List<RefStorage> remoteEntries, @NotNull List<RefEntry> branchEntries, boolean pushToSameBranchOnRemote, @Nullable RefStorage defaultPushRemote) {
        this.currentBranch = currentBranch;
        this.pushToSameBranchOnRemote = pushToSameBranchOnRemote;
        this.defaultPushRemote = defaultPushRemote;
        // Copies the lists, so later changes to the caller's lists do not reach this snapshot.
        this.remoteEntries = new ArrayList<>(remoteEntries);
        this.branchEntries = new ArrayList<>(branchEntries);
    }

    @Nullable
    public Branch getCurrentBranch() {
        return currentBranch;
    }

    /**
     * getRefs, getRemotes, getRemoteRefs and getBranches all return this same view of the remotes.
     */
    public List<RefStorage> getRemoteEntries() {
        return Collections.unmodifiableList(remoteEntries);
    }

    @NotNull
    public List<RefStorage> getRefs() {
        return getRemoteEntries();
    }

    @Nullable
    public RefStorage getOriginEntry() {
        for (RefStorage remoteEntry : remoteEntries) {
            // Matches the remote's name; the first remote named origin wins.
            if ("origin".equals(remoteEntry.getName())) {
                return remoteEntry;
            }
        }

        return null;
    }

    /** The URL of the tracked remote (else origin), empty if there is none. */
    @NotNull
    public String getUrl() {
        final RefStorage remote = getTrackedRemote(true);
        final Location url = remote != null ? remote.getUrl() : null;
        return url != null ? url.toString() : "";
    }

    @Nullable
    public RefStorage findRemoteEntryFor(LocationSource locationSource) {
        for (RefStorage remoteEntry : remoteEntries) {
            // Compares the location string with the remote's name, not its URL.
            if (locationSource.getLocationString().equals(remoteEntry.getName())) {
                return remoteEntry;
            }
        }

        return null;
    }

    @NotNull
    public List<RefStorage> getRemotes() {
        return getRemoteEntries();
    }

    @NotNull
    public List<RefStorage> getRemoteRefs() {
        return getRemoteEntries();
    }

    @NotNull
    public List<RefStorage> getBranches() {
        return getRemoteEntries();
    }

    /** The remote of the given name, null if the configuration has none. */
    @Nullable
    public RefStorage findRemoteEntry(@NotNull UserIdentity remote) {
        return findRemoteEntryByName(remote.getName());
    }

    /**
     * findEntryByName, getRemote and get all delegate to findRemoteEntry unchanged.
     */
    @Nullable
    public RefStorage findEntryByName(@NotNull UserIdentity remote) {
        return findRemoteEntry(remote);
    }

    @Nullable
    public RefStorage getRemote(@NotNull UserIdentity remote) {
        return findRemoteEntry(remote);
    }

    @Nullable
    public RefStorage get(@NotNull UserIdentity remote) {
        return findRemoteEntry(remote);
    }

    @Nullable
    public RefStorage findRemoteEntryByName(@NotNull String name) {
        for (RefStorage remoteEntry : remoteEntries) {
            // Compares with getAlias, while getOriginEntry and findRemoteEntryFor compare getName.
            if (Objects.equals(name, remoteEntry.getAlias())) {
                return remoteEntry;
            }
        }

        return null;
    }

    @Nullable
    public RefEntry findBranchEntry(Branch branch) {
        for (RefEntry branchEntry : branchEntries) {
            // Returns the first entry whose ref equals the branch; branches without a usable
            // remote were left out in parseConfig, so they give null.
            if (branchEntry.getRef().equals(branch)) {
                return branchEntry;
            }
        }

        return null;
    }

    public List<RefEntry> getBranchEntriesFor(@NotNull RefStorage remoteEntry) {
        List<RefEntry> branches = new ArrayList<>();
        for (RefEntry branchEntry : branchEntries) {
            // Matches by identity, so only RefStorage objects from this snapshot find their
            // branches.
            if (branchEntry.getStorage() == remoteEntry) {
                branches.add(branchEntry);
            }
        }

        return branches;
    }

    @Nullable
    public Branch getUpstreamOf(@NotNull Branch branch) {
        RefEntry entry = findBranchEntry(branch);
        return entry != null ? entry.getUpstream() : null;
    }

    @Nullable
    public RefStorage getTrackedRemote(boolean fallbackToOrigin) {
        RefStorage remoteEntry = null;

        // With no local head there is no branch entry to use, so only the origin fallback can give
        // a result.
        if (currentBranch != null) {
            RefEntry branchEntry = findBranchEntry(currentBranch);
            remoteEntry = branchEntry != null ? branchEntry.getStorage() : null;
        }

        if (remoteEntry == null && fallbackToOrigin) {
            remoteEntry = getOriginEntry();
        }

        return remoteEntry;
    }

    @Nullable
    public Branch getUpstreamRefFor(@NotNull Branch branch, @Nullable LocationSource preferredRemote, final boolean returnFullRef) {
        // Picks the remote in this order: the branch's tracked remote, then the preferred remote
        // by name, then origin. The ref is the verified upstream if there is one, otherwise the
        // branch mapped through that remote's fetch specs.
        RefEntry branchEntry = findBranchEntry(branch);

        RefStorage remoteEntry = branchEntry != null ? branchEntry.getStorage() : null;

        if (remoteEntry == null) {
            if (preferredRemote != null) {
                remoteEntry = findRemoteEntryFor(preferredRemote);
            }

            if (remoteEntry == null) {
                remoteEntry = getOriginEntry();
            }

            if (remoteEntry == null) {
                return null;
            }
        }

        Branch ref = branchEntry != null ? branchEntry.getUpstreamTracked() : null;

        if (ref == null) {
            // Assumes the same branch name on the server; with the standard fetch spec,
            // refs/heads/feature becomes refs/remotes/origin/feature.
            ref = mapLocalToRemote(branch, remoteEntry);
        }

        if (ref != null && !returnFullRef) {
            // Converts the ref to its remote display form; mapToRemoteRef leaves unqualified refs
            // unchanged.
            ref = mapToRemoteRef(remoteEntry, ref);
        }

        return ref;
    }

    @Nullable
    public ApiPair getPushTargets(@NotNull Branch sourceRefLocal, @Nullable LocationSource preferredRemote, boolean useWildcardSpecIfNoExplicitMatch, boolean returnTargetsAsFullRefs) {
        RefEntry branchEntry = findBranchEntry(sourceRefLocal);
        // A symbolic branch entry gets no push targets at all.
        if (branchEntry != null && branchEntry.isSymbolic()) {
            return null;
        }

        RefStorage pushRemote = branchEntry != null ? branchEntry.getPushRemote() : null;
        LOG.debug("Raw push remote: " + (pushRemote != null ? pushRemote.getName() : "<null>"));
        RefStorage trackedRemote = branchEntry != null ? branchEntry.getStorage() : null;
        // Remote order is the branch's pushRemote, then remote.pushDefault, then the tracked
        // remote, then the preferred remote by name, then origin.
        if (pushRemote == null) {
            pushRemote = defaultPushRemote;
            LOG.debug("Push remote (after applying default): " + (pushRemote != null ? pushRemote.getName() : "<null>"));
        }

        RefStorage remoteEntry = null;
        if (pushRemote != null) {
            remoteEntry = pushRemote;
        } else if (trackedRemote != null) {
            remoteEntry = trackedRemote;
        } else {
            if (preferredRemote != null) {
                remoteEntry = findRemoteEntryFor(preferredRemote);
            }

            if (remoteEntry == null) {
                remoteEntry = getOriginEntry();
            }

            if (remoteEntry == null) {
                LOG.debug("No remote entry");
                return null;
            }
        }

        LOG.debug("Remote entry: " + remoteEntry.getName());

        List<Branch> targetRefCandidates = new ArrayList<>();
        // Each push spec is tried against the branch; if wildcard matching is allowed, it is also
        // tried against Branch.EMPTY, so one spec can add two targets. When the first-target
        // option is on, the loop stops at the first target found.
        for (RefSpec pushSpec : remoteEntry.getPushSpecs()) {
            Branch mapped = pushSpec.mapToDestination(sourceRefLocal);
            if (mapped != null) {
                targetRefCandidates.add(mapped);
                if (onlyFirstTargetOption.getValue()) {
                    break;
                }
            }

            // Without wildcard matching, the Branch.EMPTY attempt below is skipped for this spec.
            if (!useWildcardSpecIfNoExplicitMatch) {
                continue;
            }

            mapped = pushSpec.mapToDestination(Branch.EMPTY);
            if (mapped != null) {
                targetRefCandidates.add(mapped);
                if (onlyFirstTargetOption.getValue()) {
                    break;
                }
            }
        }

        LOG.debug("Raw targets: " + targetRefCandidates);

        if (targetRefCandidates.isEmpty()) {
            // With push.default current or matching, the target is the same ref on the chosen
            // remote, and the tracked upstream is ignored.
            if (pushToSameBranchOnRemote) {
                Branch ref = returnTargetsAsFullRefs ? sourceRefLocal : mapToRemoteRef(remoteEntry, sourceRefLocal);
                LOG.debug("Targets (pushToSameBranchOnRemote): " + ref);
                return new ApiPair(Collections.singletonList(ref), remoteEntry);
            }

            // Without a branch entry there is no upstream to fall back on, so the result is null.
            if (branchEntry == null) {
                LOG.debug("Targets (branchEntry == null): <null>");
                return null;
            }

            Branch upstreamRef = branchEntry.getUpstreamTracked();
            // If there is also no tracked upstream, the list stays empty and an ApiPair with no
            // targets is returned instead of null.
            if (upstreamRef != null) {
                targetRefCandidates.add(upstreamRef);
            }
        }

        final List<Branch> targetRefs;
        if (!returnTargetsAsFullRefs) {
            List<Branch> displayRefs = new ArrayList<>();
            for (Branch targetRef : targetRefCandidates) {
                displayRefs.add(mapToRemoteRef(remoteEntry, targetRef));
            }

            targetRefs = displayRefs;
        } else {
            targetRefs = targetRefCandidates;
        }

        LOG.debug("Targets: " + targetRefs);

        return new ApiPair(targetRefs, remoteEntry);
    }

    @Nullable
    public RefStorage getDefaultPushRemote() {
        return defaultPushRemote;
    }

    @NotNull
    public Branch getServerRef(@NotNull Branch branch) throws GitException {
        // Looks up the remote by alias, using the remote name carried in the branch.
        RefStorage remoteEntry = findRemoteEntryByName(branch.getRemoteName());
        if (remoteEntry == null) {
            throw new GitException("Could not determine remote-entry for '" + branch.getName() + "'.");
        }

        // Runs the fetch specs in reverse; with the standard spec, refs/remotes/origin/main maps
        // back to refs/heads/main. Both failure cases throw instead of returning null.
        Branch upstreamRef = mapRemoteToLocal(branch, remoteEntry);
        if (upstreamRef == null) {
            throw new GitException("Could not map '" + branch.getName() + "' to server-ref.");
        }

        return upstreamRef;
    }

    @Nullable
    private static String getNorteRexId(@NotNull Config config, String subsection) {
        String norteRexId = config.findValue("remote", subsection, "norterex-id");
        // If both keys are set, norterex-id wins.
        return norteRexId != null ? norteRexId : config.findValue("remote", subsection, "norterexID");
    }

    @NotNull
    private static Branch mapToRemoteRef(@NotNull RefStorage remote, @NotNull Branch local) {
        // An unqualified ref has no remote form and is returned unchanged.
        if (!local.isQualified()) {
            return local;
        }

        return Branch.toRemote(remote, local);
    }

    @Nullable
    private static Branch mapLocalToRemote(@NotNull Branch localBranch, @NotNull RefStorage remoteEntry) {
        // The first fetch spec that maps the branch wins, in the order the specs were parsed.
        for (RefSpec fetchSpec : remoteEntry.getFetchSpecs()) {
            Branch mapped = fetchSpec.mapToDestination(localBranch);
            if (mapped != null) {
                return mapped;
            }
        }

        return null;
    }

    @Nullable
    private static Branch mapRemoteToLocal(@NotNull Branch remoteBranch, @NotNull RefStorage remoteEntry) {
        for (RefSpec fetchSpec : remoteEntry.getFetchSpecs()) {
            Branch mapped = fetchSpec.mapToSource(remoteBranch);
            if (mapped != null) {
                return mapped;
            }
        }

        return null;
    }

    @Nullable
    private static RemoteId readRemoteId(@NotNull LocationSource locationSource, @NotNull Config config) {
        String key = getNorteRexId(config, locationSource.getLocationString());
        return key != null ? new RemoteId(key) : null;
    }

    private static void storeRemoteId(@NotNull LocationSource locationSource, @NotNull RemoteId remoteId, @NotNull StoredConfig config) {

        // Always writes the norterex-id key, never the norterexID fallback.
        config.setValue("remote", locationSource.getLocationString(), "norterex-id", remoteId.toString());
    }

    /**
     * Parses the specs in order; a parse failure throws GitException and makes the whole
     * parseConfig call fail.
     */
    private static List<RefSpec> parseRefSpecs(String[] rawSpecs) throws GitException {
        List<RefSpec> refSpecs = new ArrayList<>();
        for (String text : rawSpecs) {
            if (text.startsWith("^")) {
                // skip negative refspecs
            } else {
                refSpecs.add(RefSpec.parse(text));
            }
        }

        return refSpecs;
    }

    @Nullable
    private static RefStorage lookupRemote(@Nullable String name, @NotNull Map<String, RefStorage> remoteEntries) {
        // A null name returns null without a warning, so an unset pushRemote or pushDefault logs
        // nothing.
        if (name == null) {
            return null;
        }

        RefStorage entry = remoteEntries.get(name);
        if (entry == null) {
            LOG.warn("Could not find remote entry for '" + name + "'");
        }

        return entry;
    }

    @NotNull
    private static ObjectId hashId(byte[] id, @NotNull ObjectIdFactory factory) {
        // Uses the factory's digest, so the result has the same form as the repository's object
        // ids.
        MessageDigest md = factory.newDigest();

        md.update(id);
        return factory.fromRawNonNull(md.digest());
    }

    private static boolean isIgnoredOnlyRemote(@NotNull String remote, @NotNull Config config) {
        // An unset or empty option ignores no remote.
        String ignoredConfigNames = StringUtil.nullIfEmpty(ignoredConfigNamesOption.getValue());
        if (ignoredConfigNames == null) {
            return false;
        }

        List<String> configNamesOfRemote = new ArrayList<>();
        // Collects every key name of this remote across all config layers; repeated names do not
        // affect the check below.
        config.forEachEntry((section, subSection, name, value, layer, source) -> {
            if ("remote".equals(section) && remote.equals(subSection)) {
                configNamesOfRemote.add(name);
            }
        });

        String[] trimmedConfigNames = ignoredConfigNames.split(",");
        Set<String> ignoredConfigNamesSet = Arrays.stream(trimmedConfigNames)
                .map(String::trim)
                .collect(Collectors.toSet());
        // With the option "tagopt, fetch", a remote that has only tagopt is ignored, while one
        // with tagopt and pushurl is kept.
        return ignoredConfigNamesSet.containsAll(configNamesOfRemote);
    }

    @Nullable
    private static Location readUrlOption(@NotNull Config config, @NotNull String subsection, @NotNull String key) {
        String urlString = config.findValue("remote", subsection, key);
        return urlString != null ? Location.parse(urlString) : null;
    }

}
