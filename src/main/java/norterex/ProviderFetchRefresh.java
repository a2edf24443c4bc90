/*
 * Brings the commits of pull request anchors into the local repository and records a merged commit
 * for each one under the anchor's fetch ref. fetchAndMerge builds one entry per anchor and
 * collects refspecs for missing source and target commits, grouped by remote URL. It runs one
 * fetch per URL and checks that every needed commit is now present. It then merges target and
 * source and points each fetch ref at the result. Temporary refs under the fetchpr namespace come
 * from newFetchRef through a shared set, and the loop at the end tries to delete them all. The
 * instance form runs this for a single anchor during a refresh and keeps the result so an undo
 * step can be made from it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProviderFetchRefresh extends AbstractProviderRefresh implements UndoableSource {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.provider.fetch");
    /**
     * Read once when the class loads; when set, every entry fetches both sides even if the commits
     * are already present.
     */
    private static final boolean FORCE_FETCH = LicenseSettings.getBoolean("debug.provider.fetch.force", false);
    private final RefreshAnchor anchorRef;
    private final Provider provider;
    /**
     * Commit id and fetch ref from the last successful refresh; it stays null until refreshRemote
     * completes, and createUndoable returns null while it does.
     */
    private ApiPair mergeResult;

    /**
     * True only when the item's state reports stale and its anchor's source repository has a URL,
     * so local anchors never count as stale.
     */
    public static boolean isStale(PullRequestItem source) {
        return source.getState().isStale() && !RefreshAnchor.isLocal(source.getAnchor());
    }

    @NotNull
    public static Map<RefreshAnchor, ApiPair> fetchAndMerge(@NotNull List anchors, boolean preferMergeRef, @NotNull GitRepository repository, @NotNull OutputMode cmdOutput, @NotNull Provider provider, @NotNull Progress progress) throws GitException {
        if (FORCE_FETCH) {
            LOG.debug("Forcing fetch; this is inefficient and may result in overly long running times and confusing behavior of Git commands.");
        }

        PooledRepository handle = repository.openHandle();
        RemoteInfo remoteInfo = RemoteInfo.read(handle);
        // Refspecs are grouped by remote URL in first-seen order, so anchors that share a remote
        // are fetched in a single call.
        Map<Location, List<RefSpec>> fetchRequest = new LinkedHashMap<>();
        List<PullRequestFetchEntry> entries = new ArrayList<>();
        // Existing refs under the temporary fetch namespace. newFetchRef adds each name it hands
        // out to this set, so new names never clash with these, and the cleanup at the end covers
        // both leftovers and new names.
        Set<Branch> availableRefs = NoteRefs.listRefs(handle.getRepository(), false).getRefs().stream().filter((ref) -> ref.getName().startsWith("refs/meta/norterex/fetchpr/")).collect(Collectors.toSet());

        // The first pass only records each anchor's source, source commit, target and fetch ref;
        // nothing is fetched yet.
        for (RefreshAnchor anchor : (List<RefreshAnchor>) anchors) {
            Branch fetchRef = PullRequestSummary.fetchRefFor(anchor);
            SourceRef sourceRepoInfo = anchor.getRepositoryInfo();
            ObjectId sourceCommit = sourceRepoInfo.getCommitRef().getId();
            TargetRef ref = anchor.getRef();
            entries.add(new PullRequestFetchEntry(anchor, sourceRepoInfo, sourceCommit, ref, fetchRef));
        }

        for (PullRequestFetchEntry entry : entries) {
            // The source side is fetched only when its commit is missing locally; for example, a
            // commit already pulled by an earlier refresh adds no refspec.
            if (!handle.hasCommit(entry.sourceCommit) || FORCE_FETCH) {
                Location sourceUrl = findAnchorUrl(entry.source, remoteInfo);
                if (sourceUrl == null) {
                    throw new GitException("No remoteUrl for " + provider.getName() + " anchor " + entry.source);
                }

                Branch fetchRef = entry.source.getFetchBranch();
                if (fetchRef == null) {
                    throw new GitException("No fetch-ref for " + provider.getName() + " anchor " + entry.source);
                }

                // The remote source branch is fetched into a fresh temporary ref rather than into
                // a named branch.
                RefSpec refSpec = RefSpec.create(fetchRef.getName(), newFetchRef(availableRefs).getName(), false);
                fetchRequest.computeIfAbsent(sourceUrl, (k) -> new ArrayList<>()).add(refSpec);
            }

            // When the target commit is already present, no merge ref is fetched and mergeFetchRef
            // stays null, so the later pass uses the anchor's target commit id directly.
            if (handle.hasCommit(entry.target.getCommitRef().getId()) && !FORCE_FETCH) {
                continue;
            }

            Location targetUrl = findAnchorUrl(entry.target, remoteInfo);
            if (targetUrl == null) {
                throw new GitException("No remoteUrl for " + provider.getName() + " anchor " + entry.target);
            }

            Branch targetFetchRef = entry.pullRequest.getRef().getFetchBranch();
            if (targetFetchRef == null) {
                throw new GitException("No fetch-ref for " + provider.getName() + " anchor " + entry.pullRequest.getRef());
            }

            // Stored on the entry so the later pass can resolve what was fetched when
            // preferMergeRef is set.
            entry.mergeFetchRef = newFetchRef(availableRefs);
            RefSpec refSpec = RefSpec.create(targetFetchRef.getName(), entry.mergeFetchRef.getName(), false);
            fetchRequest.computeIfAbsent(targetUrl, (k) -> new ArrayList<>()).add(refSpec);
        }

        // One fetch per remote, without tags; a fetch that throws stops the whole method before
        // any merge commit is written.
        for (Location url : fetchRequest.keySet()) {
            repository.createCheckoutOperations().fetchFromUri(url, fetchRequest.get(url), TagMode.NONE, true, 0, cmdOutput, progress);
        }

        // Checks the fetches: a commit that is still missing aborts with a GitException before any
        // fetch ref is updated.
        for (PullRequestFetchEntry entry : entries) {
            if (!handle.hasCommit(entry.sourceCommit)) {
                throw new GitException("Source commit '" + ObjectIdFactory.abbreviate(entry.sourceCommit) + "' could not be fetched.");
            }

            // The target side of the merge is the fetched merge ref only when preferMergeRef is
            // true and that ref was fetched; otherwise it is the target commit recorded on the
            // anchor.
            entry.targetCommit = entry.mergeFetchRef != null && preferMergeRef ? handle.resolveRef(entry.mergeFetchRef) : entry.target.getCommitRef().getId();
            if (!handle.hasCommit(entry.targetCommit)) {
                throw new GitException("Target commit '" + ObjectIdFactory.abbreviate(entry.targetCommit) + "' could not be fetched.");
            }
        }

        Map<RefreshAnchor, ApiPair> r = new HashMap<>();
        for (PullRequestFetchEntry entry : entries) {
            CommitInfo4 sourceCommitInfo = handle.readCommit(entry.sourceCommit);
            PersonIdent author = sourceCommitInfo.getAuthor();
            PersonIdent committer = sourceCommitInfo.getCommitter();
            // Builds the subject from the provider label, a hash sign, the number and the name,
            // for example "Label #42: Fix build".
            String subject = provider.getLabel() + " #" + entry.pullRequest.getNumber() + ": " + entry.pullRequest.getName();
            Repository2 store = handle.getRepository();

            ObjectId commitId;
            try {
                // Creates a merge of target and source through mergeDetached, dated with the pull
                // request's date.
                commitId = repository.createArchiveOperations().mergeDetached(entry.targetCommit, entry.sourceCommit, subject, entry.pullRequest.getDate(), cmdOutput);
            } catch (GitException e) {
                LOG.debug("Merging failed for pull request #" + entry.pullRequest.getNumber() + ": " + e.getMessage());
                // Fall back to a commit with the source tree so the conflicting pull request can still be shown.
                commitId = store.writeCommit(sourceCommitInfo.getTree(), Collections.singletonList(entry.sourceCommit), author, committer, subject);
                cmdOutput.info("Pull request is conflicting");
            }

            // The anchor's fetch ref now points at the merge or fallback commit; this pair is what
            // callers receive and what an undo step is built from.
            repository.createShowOperations().updateRef(entry.fetchRef, commitId, null, cmdOutput);
            r.put(entry.pullRequest, new ApiPair(commitId, entry.fetchRef));
        }

        // Cleanup failures are only logged, and the first failing delete leaves the remaining
        // temporary refs in place.
        try {
            for (Branch name : availableRefs) {
                repository.createShowOperations().deleteRef(name, cmdOutput);
            }
        } catch (GitException e) {
            LOG.error(e);
        }

        return r;
    }

    public ProviderFetchRefresh(@NotNull ServiceContext context, @NotNull RefreshAnchor anchor, @NotNull RepositoryViewState refresher, @NotNull Provider provider, @NotNull UiContext uiContext) {
        // The refresh is registered under the repository of the anchor's target ref.
        super(context, anchor.getRef().getRepoId(), refresher, uiContext);
        this.anchorRef = anchor;
        this.provider = provider;
    }

    @Override
    protected void refreshRemote(@NotNull ServiceContext context, @NotNull RepoId id, @NotNull GitRepository repository, @NotNull CommandOutputSink cmdOutput, @NotNull ModelNotifier notifier, @NotNull RefreshListener broadcaster, @NotNull Progress progress, @NotNull CancelToken cancelToken, @NotNull UiContext uiContext) throws GitException {
        // Fetches for this one anchor and merges with its recorded target commit, because
        // preferMergeRef is false.
        this.mergeResult = fetchAndMerge(Collections.singletonList(this.anchorRef), false, repository, cmdOutput.getOutputMode(), this.provider, progress).get(this.anchorRef);
        notifier.notifyChanged(new NodeInfo(context.getProvider(), ContextRef.ROOT), AccessMode.UPDATE, true);
        broadcaster.refresh(id);
        // The source repository is refreshed too when it has a RepoId.
        RepoId repoId = this.anchorRef.getRepositoryInfo().getRepoId();
        if (repoId != null) {
            broadcaster.refresh(repoId);
        }

    }

    @Override
    @Nullable
    public Undoable createUndoable(@NotNull UndoContext undoContext) {
        // Returns null until a refresh has produced a merge result; the pair's commit id and
        // branch feed the undo step.
        return this.mergeResult == null ? null : new SourcedRebaseStep((ObjectId)this.mergeResult.first, (Branch)this.mergeResult.second, undoContext);
    }

    /**
     * Draws up to 1000 random non-negative names under the temporary namespace. Set.add rejects
     * names that are already taken, and after 1000 collisions a GitRuntimeException is thrown.
     */
    private static Branch newFetchRef(Set refs) {
        for(int i = 0; i < 1000; ++i) {
            Branch tmp = Branch.of("refs/meta/norterex/fetchpr/" + (long)(Math.random() * 9.223372036854776E18D));
            if (refs.add(tmp)) {
                return tmp;
            }
        }

        throw new GitRuntimeException();
    }

    @Nullable
    private static Location findAnchorUrl(@NotNull HostedRepo anchor, @NotNull RemoteInfo remoteInfo) throws GitException {
        CloneUrls urlKey = anchor.getUrl();
        if (urlKey == null) {
            return null;
        }

        LOG.info("Get anchor URL for " + urlKey);
        for (ApiPair entry : (List<ApiPair>) CloneUrls.resolve(anchor.getUrl(), remoteInfo)) {
            RefStorage remote = (RefStorage)entry.first;
            Location url = (Location)entry.second;
            Location remoteUrl = remote.getUrl();
            LOG.info("  ... checking entry " + remoteUrl);
            if (remoteUrl != null && SiteIndex.isSameUrl(remoteUrl, url)) {
                LOG.info("  => matching!");
                return url;
            }
        }

        throw new GitException("Could not determine anchor url for '" + urlKey.toString() + "'");
    }
}
