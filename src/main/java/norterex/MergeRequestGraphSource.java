package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MergeRequestGraphSource extends AbstractStateProvider
{
    static final ContextRef commitType = ContextRef.of("commit");
    static final ContextRef treeType = ContextRef.of("tree");
    static final ContextRef blobType = ContextRef.of("blob");

    private final UiContext cache;
    private final GitLabProvider history;

    @Nullable
    public static Location resolveRef(@Nullable RefValue refValue)
    {
        if (refValue == null) {
            return null;
        }
        return RefValue.toLocation(refValue);
    }

    MergeRequestGraphSource(Model model, GitLabProvider provider, UiContext cache)
    {
        super(model, provider.getCache());
        this.history = provider;
        this.cache = cache;
    }

    @Override
    public RefTreeSnapshot merge(@NotNull RefTreeSnapshot fg, @NotNull RefTreeSnapshot fg1)
    {
        if (fg instanceof DiffPair && fg1 instanceof DiffPair) {
            DiffPair df = Assertions.notNull(((DiffPair) fg));
            DiffPair df1 = Assertions.notNull(((DiffPair) fg1));
            LeftNode dg = (df1.left != null && (df.left == null || df.left.getVersion() <= df1.left.getVersion())) ? df1.left : df.left;
            RightNode dh = (df1.right != null && (df.right == null || df.right.getVersion() <= df1.right.getVersion())) ? df1.right : df.right;
            return new DiffPair(dg, dh);
        }
        return new DiffPair(null, null);
    }

    @Override
    @Nullable
    public RefTreeSnapshot refreshWith(long l, @Nullable RefTreeSnapshot fg) throws GitException
    {
        if (!(fg instanceof DiffPair)) {
            return null;
        }
        GitLabSession da = history.createSession();
        if (da == null) {
            return null;
        }
        RemoteDescriptor remote = da.getRemoteConfig();
        RefStorage storage = remote.getStorage();
        MergeRequestsResult projectInfo = da.loadMergeRequests();
        if (projectInfo == null) {
            return null;
        }
        RightNode dh = new RightNode(l, remote.getInfo().getId(), projectInfo.getProject().getId(), projectInfo.getAuthor(), projectInfo.getEntries(), HostingType.gitlab, storage);
        LeftNode a = Assertions.notNull(((DiffPair) fg)).left;
        return new DiffPair(a, dh);
    }

    @Override
    @Nullable
    public RefTreeSnapshot fetchRemote(long l, @Nullable RefTreeSnapshot fg) throws GitException
    {
        UiThread.checkThread();
        GitLabAccess entry = history.findAccessFor(repository);
        if (entry == null) {
            return null;
        }
        RemoteDescriptor remote = entry.getRemote();
        Location location = GitLabProvider.getBaseUrl(remote.getConfig());
        LeftNode dg = new LeftNode(l, location, remote.getInfo(), Map.of());
        RightNode dh = (fg instanceof DiffPair) ? ((DiffPair) fg).right : null;
        return new DiffPair(dg, dh);
    }
}
