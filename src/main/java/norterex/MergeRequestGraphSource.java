/*
 * Supplies DiffPair snapshots for a GitLab provider. fetchRemote builds a new left node from the
 * remote's base URL and info, with empty values, and keeps the prior right node. refreshWith loads
 * merge requests through a session into a new right node and keeps the prior left node. merge
 * combines two pairs, taking for each side the node with the higher version.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MergeRequestGraphSource extends AbstractStateProvider
{
    /**
     * These context refs are the ones DiffPair.createMapping passes to RefMapping.
     */
    static final ContextRef commitType = ContextRef.of("commit");
    static final ContextRef treeType = ContextRef.of("tree");
    static final ContextRef blobType = ContextRef.of("blob");

    private final UiContext uiContext;
    private final GitLabProvider provider;

    @Nullable
    public static Location resolveRef(@Nullable RefValue refValue)
    {
        // A null ref gives a null location instead of calling toLocation.
        if (refValue == null) {
            return null;
        }
        return RefValue.toLocation(refValue);
    }

    MergeRequestGraphSource(Model model, GitLabProvider provider, UiContext uiContext)
    {
        super(model, provider.getCache());
        this.provider = provider;
        this.uiContext = uiContext;
    }

    @Override
    public RefTreeSnapshot merge(@NotNull RefTreeSnapshot fg, @NotNull RefTreeSnapshot fg1)
    {
        if (fg instanceof DiffPair && fg1 instanceof DiffPair) {
            DiffPair df = Assertions.notNull(((DiffPair) fg));
            DiffPair df1 = Assertions.notNull(((DiffPair) fg1));
            // On equal versions the second pair's node wins; for example, left versions 4 and 4
            // give df1.left, and a null side takes the other pair's node.
            LeftNode dg = (df1.left != null && (df.left == null || df.left.getVersion() <= df1.left.getVersion())) ? df1.left : df.left;
            RightNode dh = (df1.right != null && (df.right == null || df.right.getVersion() <= df1.right.getVersion())) ? df1.right : df.right;
            return new DiffPair(dg, dh);
        }
        // If either input is not a DiffPair, the result is an empty pair rather than either input.
        return new DiffPair(null, null);
    }

    @Override
    @Nullable
    public RefTreeSnapshot refreshWith(long l, @Nullable RefTreeSnapshot fg) throws GitException
    {
        // The method returns null when the input is not a DiffPair, when no session can be
        // created, or when no merge requests load.
        if (!(fg instanceof DiffPair)) {
            return null;
        }
        GitLabSession da = provider.createSession();
        if (da == null) {
            return null;
        }
        RemoteDescriptor remote = da.getRemoteConfig();
        RefStorage storage = remote.getStorage();
        MergeRequestsResult result = da.loadMergeRequests();
        if (result == null) {
            return null;
        }
        RightNode dh = new RightNode(l, remote.getInfo().getId(), result.getProject().getId(), result.getAuthor(), result.getEntries(), HostingType.gitlab, storage);
        // The left node is kept unchanged, so cached summaries survive a refresh.
        LeftNode a = Assertions.notNull(((DiffPair) fg)).left;
        return new DiffPair(a, dh);
    }

    @Override
    @Nullable
    public RefTreeSnapshot fetchRemote(long l, @Nullable RefTreeSnapshot fg) throws GitException
    {
        UiThread.checkThread();
        GitLabAccess access = provider.findAccessFor(repository);
        if (access == null) {
            return null;
        }
        RemoteDescriptor remote = access.getRemote();
        Location location = GitLabProvider.getBaseUrl(remote.getConfig());
        LeftNode dg = new LeftNode(l, location, remote.getInfo(), Map.of());
        // A previous right node is carried over so the loaded merge requests stay available.
        RightNode dh = (fg instanceof DiffPair) ? ((DiffPair) fg).right : null;
        return new DiffPair(dg, dh);
    }
}
