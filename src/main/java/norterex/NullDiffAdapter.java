/*
 * Node source for one FileDiffSource, comparing two commits. One commit is the object in the
 * source's holder value. The other comes from resolveKey: the holder pair's commit, or, for a
 * working-directory source without one, its first index entry. Both getLeft and getRight return
 * the same source. lookupInfo returns null, and the two write methods throw GitRuntimeException.
 * GitException from lookups is rethrown wrapped in IOException.
 */
package norterex;

import java.io.IOException;
import java.text.DateFormat;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NullDiffAdapter implements NodeSource
{
    private final FileDiffSource source;
    private final DateFormats settings;

    public NullDiffAdapter(@NotNull FileDiffSource source, @NotNull DateFormats settings)
    {
        this.source = source;
        this.settings = settings;
    }

    @Override
    public RepoRef getRepository()
    {
        return source.getRepository();
    }

    @Override
    public ContextRef getContext()
    {
        return source.getContext();
    }

    @Override
    public Object getLeft()
    {
        return source;
    }

    @Override
    public Object getRight()
    {
        return source;
    }

    @Override
    @Nullable
    public SubmoduleRef lookupInfo(GitRepository repository)
    {
        return null;
    }

    @Override
    @Nullable
    public ResultPair lookupPair(CatFileService catFile) throws IOException
    {
        try {
            ContextRef context = source.getContext();
            ValueHolder lm = source.getHolder().getValue();
            RepoRef t = source.getRepository();
            // The holder value must be a CommitHolder, otherwise the cast throws
            // ClassCastException.
            BranchContext n = BranchContext.forPath(context, t, TreeRef.ofCommit(((CommitHolder) lm).getObjectId()), catFile);
            ObjectPath q = resolveKey(source);
            // The resolved-key side is passed first and the holder commit second; with no key, the
            // first side has a null tree.
            return BranchContext.pairOf(BranchContext.forPath(context, t, q != null ? TreeRef.ofCommit(q.getObjectId()) : null, catFile), n);
        } catch (GitException e) {
            throw new IOException(e);
        }
    }

    @Override
    public NodeState createState(CatFileService catFile, boolean forceRefresh, boolean skipRefresh) throws IOException
    {
        try {
            DateFormat format = settings.getFormats().getDateFormat();
            CommitHolder lo = (CommitHolder) source.getHolder().getValue();
            GitlinkSource d = GitlinkSources.createSource(catFile, source.getContext(), TreeRef.ofCommit(lo.getObjectId()), format);
            ObjectPath q = resolveKey(source);
            // Mirrors lookupPair: d1 comes from the resolved key and is null when there is none,
            // and d comes from the holder commit.
            GitlinkSource d1 = q != null ? GitlinkSources.createSource(catFile, q.getContext(), TreeRef.ofCommit(q.getObjectId()), format) : null;
            // The three false flags are passed fixed; forceRefresh is not used, while skipRefresh
            // is passed through.
            return new NodeState(d1, d, false, false, false, skipRefresh, catFile);
        } catch (GitException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void write(@NotNull OutputTarget target, @NotNull WriteOptions options, @NotNull ProgressSink context, @NotNull GitRepository info)
    {
        throw new GitRuntimeException();
    }

    @Override
    public void writeDeferred(@NotNull OutputTarget target, @NotNull WriteOptions options, @NotNull ProgressSink context, @NotNull GitRepository info)
    {
        throw new GitRuntimeException();
    }

    @Nullable
    private static ObjectPath resolveKey(@NotNull FileDiffSource jc)
    {
        HolderPair holderPair = jc.getHolder();
        FileLocation location = jc.getFileLocation();
        // A file location's context overrides the source's own context.
        ContextRef context = (location != null) ? location.getContext() : jc.getContext();
        CommitHolder commitHolder = holderPair.getCommitHolder();
        ObjectId objectId;
        if (jc instanceof WorkingDirSource fe) {
            List list = fe.getIndexEntries();
            // For a working directory, the holder's commit wins; otherwise the first index entry
            // is used, or null if the list is empty.
            ObjectId objectId2 = (list.size() > 0) ? (ObjectId) list.getFirst() : null;
            objectId = (commitHolder != null) ? commitHolder.getObjectId() : objectId2;
        } else {
            // Non-working-directory sources must carry a commit holder.
            objectId = Assertions.notNull(commitHolder).getObjectId();
        }
        return (objectId != null) ? new ObjectPath(objectId, context) : null;
    }
}
