/*
 * Keeps a pair of snapshot halves for the hosting provider: the left half holds a location,
 * repository tree and metadata map, and the right half holds the pull requests, author and ref
 * storage. fetchRemote rebuilds the left half and carries over the current right half; refreshWith
 * rebuilds the right half and keeps the local left half. merge combines two such pairs side by
 * side, choosing for each side the entry with the higher version and letting the remote one win
 * ties. fetchRemote checks that it runs on the UI thread.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ActionsHistoryLoader extends AbstractStateProvider {
    static final FilePath commitType = FilePath.of("commit");
    static final FilePath treeType = FilePath.of("tree");
    static final FilePath blobType = FilePath.of("blob");

    private final UiContext uiContext;
    private final GitHubAccess dataSource;

    @Nullable
    public static Location toObjectId(@Nullable GitHubConfig config) {
        // A null config gives a null location instead of calling the converter.
        return config != null ? GitHubConfig.toLocation(config) : null;
    }

    ActionsHistoryLoader(Model model, GitHubAccess dataSource, UiContext uiContext) {
        super(model, dataSource.getCache());
        this.dataSource = dataSource;
        this.uiContext = uiContext;
    }

    @Override
    public RefTreeSnapshot merge(@NotNull RefTreeSnapshot local, @NotNull RefTreeSnapshot remote) {
        // Any input that is not an ActionsHistoryPair yields a pair with both sides null, not a
        // partial merge.
        if (local instanceof ActionsHistoryPair && remote instanceof ActionsHistoryPair) {
            var spair = Assertions.require((ActionsHistoryPair)local);
            var rpair = Assertions.require((ActionsHistoryPair)remote);
            // Example: local version 5 and remote version 5 picks remote; local 7 and remote 5
            // keeps local; a null remote side keeps whatever local has, even null.
            HistoryCommitEntry lentry =
                    rpair.left != null ? (spair.left == null || spair.left.getVersion() <= rpair.left.getVersion() ? rpair.left : spair.left) : spair.left;
            ActionsRefEntry rentry =
                    rpair.right != null ? (spair.right == null || spair.right.getVersion() <= rpair.right.getVersion() ? rpair.right : spair.right) : spair.right;
            return new ActionsHistoryPair(lentry, rentry);
        }
        return new ActionsHistoryPair(null, null);
    }

    @Nullable @Override
    protected RefTreeSnapshot refreshWith(long metadata, @Nullable RefTreeSnapshot local) throws GitException {
        // Null means no refresh: the local state is of the wrong kind, or the operations or
        // snapshot below could not be created.
        if (!(local instanceof ActionsHistoryPair))
            return null;
        @Nullable GitHubOperations p = dataSource.createOperations();
        if (p == null)
            return null;
        var repo = p.getRemoteConfig();

        RefStorage refStorage = repo.getRefStorage();

        @Nullable ProviderSnapshot f = p.createSnapshot();
        if (f == null)
            return null;
        RepoSettings repositoryId = f.getRepoRef().getSettings();

        var labels = f.getLabels();
        var author = f.getAuthor();

        // The metadata argument becomes this entry's timestamp, and the snapshot's labels fill the
        // list that ActionsRefEntry.getPullRequests later reads.
        var rpair = new ActionsRefEntry(
                metadata,
                repo.getTree().getSettings(), repositoryId, author, labels,
                HostingType.github, refStorage);

        // Only the right half is refreshed; the local left half is reused unchanged.
        var lpair = Assertions.require((ActionsHistoryPair)local).left;
        return new ActionsHistoryPair(lpair, rpair);

    }

    @Nullable
    @Override
    public RefTreeSnapshot fetchRemote(long metadata, @Nullable RefTreeSnapshot snapshot) throws GitException {
        UiThread.checkThread();
        var s = dataSource.loadWithCache(repository, uiContext);
        if (s == null)
            return null;
        // Assumes the cached result's first element is a ProviderResult; any other type fails with
        // ClassCastException.
        var p = ((ProviderResult) s.first).getHandle();
        var location = toObjectId((GitHubConfig)p.getConfig());
        // Starts with an empty metadata map; withValues on the pair fills it later.
        var lpair = new HistoryCommitEntry(metadata, location, p.getTree(), Map.of());
        var rpair = snapshot instanceof ActionsHistoryPair ? ((ActionsHistoryPair) snapshot).right : null;
        return new ActionsHistoryPair(lpair, rpair);
    }
}
