/*
 * Bundles a snapshot of a repository's refs: the ref store, a table parsed from config for
 * upstream and push lookups, optional worktree state, and the object id factory. read builds the
 * store first, because parsing the table resolves refs through an adapter over that store.
 * createEmpty gives empty parts and no worktree. Name and id queries go to the store, while
 * upstream, branch entry and push target lookups go to the table.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepoRefState {

    private static final Logger log = LoggerFactory.getLogger("norterex.core");

    private final NoteRefs refDatabase;
    private final RemoteInfo refTable;
    @Nullable
    private final Worktree auxState;
    @NotNull
    private final ObjectIdFactory refFormat;

    public static RepoRefState createEmpty() {
        return new RepoRefState(NoteRefs.empty(), RemoteInfo.empty(), null, ObjectIdFactory.ALTERNATE_FACTORY);
    }

    @NotNull
    public static RemoteInfo readRefTable(Repository2 repo, NoteRefs refDatabase) throws GitException {
        RemoteInfo refTable = RemoteInfo.parseConfig(repo.getConfig(), new RefDatabaseAdapter(refDatabase));
        return refTable;
    }

    public static RepoRefState read(Repository2 repo, boolean resolve) throws GitException {
        // The fresh exception is only logged so debug output shows the calling stack; it is never
        // thrown.
        if (log.isDebugEnabled())
            log.debug("Reading ref state for " + repo.getLayout().getDisplayName(), new Exception());

        NoteRefs refDatabase = NoteRefs.read(repo, resolve);
        RemoteInfo refTable = readRefTable(repo, refDatabase);
        Worktree auxState = Worktree.fromRepo(repo);
        ObjectIdFactory refFormat = repo.getRefMap();

        return new RepoRefState(refDatabase, refTable, auxState, refFormat);
    }

    public static Set findRefsResolvingTo(@NotNull Branch ref, @NotNull RepoRefState repoState) {
        Set<Branch> result = new HashSet<>();
        for (Branch br : (Set<Branch>) repoState.getRefNames()) {
            // Scans every ref name and keeps those whose upstream in the table equals ref, which
            // costs one table lookup per ref.
            if (Objects.equals(ref, repoState.resolveSymbolic(br)))
                result.add(br);
        }
        return result;
    }

    private RepoRefState(@NotNull NoteRefs refDatabase,
                         @NotNull RemoteInfo refTable,
                         @Nullable Worktree auxState,
                         @NotNull ObjectIdFactory refFormat) {
        this.refDatabase = refDatabase;
        this.refTable = refTable;
        this.auxState = auxState;
        this.refFormat = refFormat;
    }

    @NotNull
    public NoteRefs getRefDatabase() {
        return refDatabase;
    }

    @NotNull
    public NoteRefs getNoteRefs() {
        return refDatabase;
    }

    @NotNull
    public RemoteInfo getRefTable() {
        return refTable;
    }

    @Nullable
    public Worktree getAuxState() {
        return auxState;
    }

    @NotNull
    public ObjectIdFactory getRefFormat() {
        return refFormat;
    }

    @Nullable
    public ObjectId getHeadId() {
        return refDatabase.getHeadId();
    }

    @NotNull
    public ObjectId resolveObjectId(@NotNull NamedRef ref) {
        // Sends the lookup through Assertions.notNull, for callers that expect the ref to resolve.
        return Assertions.notNull(objectIdOf(ref));
    }

    @Nullable
    public ObjectId objectIdOf(NamedRef ref) {
        // Only object id wrappers and branches are handled. Any other NamedRef throws
        // GitRuntimeException instead of returning null.
        if (ref instanceof ObjectIdWrapper)
            return ((ObjectIdWrapper) ref).getObjectId();
        if (ref instanceof Branch)
            return refDatabase.getObjectId((Branch) ref);
        throw new GitRuntimeException();
    }

    /** The commits that the branches and tags point to. */
    @NotNull
    public Set<ObjectId> getHeads() {
        Set<ObjectId> heads = new HashSet<>();
        for (Branch ref : refDatabase.getRefNames()) {
            ObjectId id = refDatabase.getObjectId(ref);
            // Refs without an id and note refs are skipped, and refs sharing a commit collapse
            // into one set entry.
            if (id != null && !ref.isNote()) {
                heads.add(id);
            }
        }
        return heads;
    }

    /** The branch HEAD points to, or HEAD itself when it is detached. */
    @NotNull
    public Branch getHead() {
        final Branch head = getHeadRef();
        // When findHead(false) gives null, the HEAD ref itself is returned.
        return head != null ? head : Branch.HEAD;
    }

    @Nullable
    public Branch getHeadRef() {
        return findHead(false);
    }

    @Nullable
    public Branch findHead(boolean resolve) {
        return refDatabase.findHead(resolve);
    }

    @NotNull
    public Collection getAllRefs() {
        return refDatabase.getAllRefs();
    }

    @NotNull
    public Set getRefNames() {
        return refDatabase.getRefNames();
    }

    @NotNull
    public RefListing getRefs() {
        return new RefListing(refDatabase.getRefs());
    }

    @NotNull
    public Set filterRefNames(@NotNull Predicate filter) {
        Set allRefs = getRefNames();
        // Sized to the full name count, which is the most the filter can keep.
        Set<Branch> result = new HashSet<>(allRefs.size());
        for (Branch ref : (Set<Branch>) allRefs) {
            if (filter.test(ref))
                result.add(ref);
        }
        return result;
    }

    @Nullable
    public NoteKey getRefValue(@NotNull Branch ref) {
        return refDatabase.getRefValue(ref);
    }

    @Nullable
    public RefEntry getRefData(Branch ref) {
        return refTable.findBranchEntry(ref);
    }

    @Nullable
    public Branch resolveSymbolic(@NotNull Branch ref) {
        // Answers from the config table's upstream lookup, not from the ref store.
        return refTable.getUpstreamOf(ref);
    }

    @Nullable
    public ObjectId resolveRef(@NotNull Branch ref) {
        // Same as objectIdOf for a branch, so it returns null when the store has no id.
        return objectIdOf(ref);
    }

    @Nullable
    public Branch resolveRef(@NotNull Branch ref, @Nullable LocationSource remote, boolean includeRemote) {
        // This overload asks the table for an upstream ref and returns a ref, unlike the
        // one-argument form, which returns an object id.
        return refTable.getUpstreamRefFor(ref, remote, includeRemote);
    }

    @Nullable
    public ApiPair resolveRefDetail(@NotNull Branch ref, @Nullable LocationSource remote, boolean includeRemote, boolean allowFallback) {
        return refTable.getPushTargets(ref, remote, includeRemote, allowFallback);
    }
}
