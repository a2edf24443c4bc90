package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Snapshot of the refs of a repository: the object id of each ref, the parsed objects of annotated tags and HEAD.
 */
public final class NoteRefs {

    private static final NoteRefs EMPTY = new NoteRefs(Collections.emptyMap(), Collections.emptyMap(), null, null);

    @NotNull
    public static NoteRefs empty() {
        return EMPTY;
    }

    @NotNull
    public static NoteRefs createEmpty() {
        return EMPTY;
    }

    /**
     * Reads the refs of the repository.
     *
     * @param resolve whether HEAD is only reported as branch if it points to one (else it is detached)
     */
    @NotNull
    public static NoteRefs read(@NotNull Repository2 repository, boolean resolve) throws RefException {
        final Map<Branch, ObjectId> refs = new LinkedHashMap<>();
        final BiConsumer<Object, Object> collector = (name, id) -> {
            if (id instanceof ObjectId objectId) {
                refs.put((Branch) name, objectId);
            }
        };
        repository.forEachRef("refs/", collector, collector);
        final ObjectId[] headId = new ObjectId[1];
        final BiConsumer<Object, Object> headCollector = (name, id) -> {
            // a symbolic HEAD comes with the branch it points to
            final Object target = id instanceof Branch branch ? refs.get(branch) : id;
            if (target instanceof ObjectId objectId && "HEAD".equals(((Branch) name).getName())) {
                headId[0] = objectId;
            }
        };
        repository.forEachRef("HEAD", headCollector, headCollector);
        Branch head = repository.getHeadState(resolve).head;
        if (head != null && resolve && !refs.containsKey(head)) {
            head = null;
        }
        final Map<Branch, NoteKey> tagObjects = new HashMap<>();
        for (Branch ref : refs.keySet()) {
            final NoteKey tag = ref.isTag() ? find(ref, repository) : null;
            if (tag != null) {
                tagObjects.put(ref, tag);
            }
        }
        return new NoteRefs(refs, tagObjects, head, headId[0]);
    }

    /** The branch HEAD points to, or HEAD itself when it is detached. */
    @NotNull
    public static Branch resolve(@NotNull Repository2 repository, boolean resolve) throws RefException {
        final Branch head = repository.getHeadState(resolve).head;
        return head != null ? head : Branch.HEAD;
    }

    @NotNull
    public static NoteRefs load(@NotNull Repository2 repository, boolean resolve) throws RefException {
        return read(repository, resolve);
    }

    @NotNull
    public static NoteRefs forRepository(@NotNull Repository2 repository, boolean resolve) throws RefException {
        return read(repository, resolve);
    }

    @NotNull
    public static NoteRefs listRefs(@NotNull Repository2 repository, boolean resolve) throws RefException {
        return read(repository, resolve);
    }

    @NotNull
    public static NoteRefs of(@NotNull Repository2 repository, boolean resolve) throws RefException {
        return read(repository, resolve);
    }

    @NotNull
    public static NoteRefs collect(@NotNull Repository2 repository, boolean resolve) throws RefException {
        return read(repository, resolve);
    }

    /** The annotated tag object the ref points to, null for a missing or lightweight ref. */
    @Nullable
    public static NoteKey find(@NotNull Branch ref, @NotNull Repository2 repository) throws RefException {
        final ObjectId id = repository.resolve(ref);
        if (id == null) {
            return null;
        }
        try {
            return repository.readObject(id);
        } catch (TypeMismatchException e) {
            return null;
        }
    }

    /**
     * The refs sorted by their full name.
     */
    @NotNull
    public static List<Branch> toList(@NotNull Set<Branch> refs) {
        final List<Branch> list = new ArrayList<>(refs);
        list.sort((first, second) -> first.getName().compareTo(second.getName()));
        return list;
    }

    @NotNull
    private final Map<Branch, ObjectId> refs;
    @NotNull
    private final Map<Branch, NoteKey> tagObjects;
    @Nullable
    private final Branch head;
    @Nullable
    private final ObjectId headId;

    public NoteRefs(@NotNull Map<Branch, ObjectId> refs, @NotNull Map<Branch, NoteKey> tagObjects, @Nullable Branch head, @Nullable ObjectId headId) {
        this.refs = Collections.unmodifiableMap(new LinkedHashMap<>(refs));
        this.tagObjects = Collections.unmodifiableMap(new HashMap<>(tagObjects));
        this.head = head;
        this.headId = headId;
    }

    @NotNull
    public Set<Branch> getRefs() {
        return refs.keySet();
    }

    @NotNull
    public Set<Branch> getAllRefs() {
        return getRefs();
    }

    @NotNull
    public Set<Branch> getRefNames() {
        return getRefs();
    }

    @NotNull
    public Set<Branch> getBranches() {
        return getRefs();
    }

    @NotNull
    public Set<Branch> getAllBranches() {
        return getRefs();
    }

    @NotNull
    public Set<Branch> getBranchNames() {
        return getRefs();
    }

    /** The objects the refs point to: the start points of the commit net. */
    @NotNull
    public Set<ObjectId> getNoteRefs() {
        return new LinkedHashSet<>(refs.values());
    }

    @Nullable
    public ObjectId getObjectId(@NotNull Branch ref) {
        return refs.get(ref);
    }

    @Nullable
    public ObjectId find(@NotNull Branch ref) {
        return getObjectId(ref);
    }

    @Nullable
    public ObjectId getId(@NotNull Branch ref) {
        return getObjectId(ref);
    }

    @Nullable
    public ObjectId findId(@NotNull Branch ref) {
        return getObjectId(ref);
    }

    @Nullable
    public ObjectId resolve(@NotNull Branch ref) {
        return getObjectId(ref);
    }

    @Nullable
    public ObjectId resolveObjectId(@NotNull Branch ref) {
        return getObjectId(ref);
    }

    @Nullable
    public ObjectId lookup(@NotNull Branch ref) {
        return getObjectId(ref);
    }

    @Nullable
    public ObjectId getCommitId(@NotNull Branch ref) {
        return getObjectId(ref);
    }

    @Nullable
    public ObjectId commitOf(@NotNull Branch ref) {
        return getObjectId(ref);
    }

    /** The remote a remote-tracking ref belongs to, null for other refs. */
    @Nullable
    public UserIdentity getUserIdentity(@NotNull Branch ref) {
        return ref.isRemote() ? ref.getRemoteIdentity() : null;
    }

    /** The annotated tag object the ref points to, null for a lightweight ref. */
    @Nullable
    public NoteKey getTagObject(@NotNull Branch ref) {
        return tagObjects.get(ref);
    }

    @Nullable
    public NoteKey getTarget(@NotNull Branch ref) {
        return getTagObject(ref);
    }

    @Nullable
    public NoteKey getRefValue(@NotNull Branch ref) {
        return getTagObject(ref);
    }

    @NotNull
    public Map<Branch, NoteKey> getRefMap() {
        return tagObjects;
    }

    /**
     * The branch HEAD points to, null if HEAD is detached.
     *
     * @param resolve whether only a branch that exists is returned
     */
    @Nullable
    public Branch findHead(boolean resolve) {
        return head != null && (!resolve || refs.containsKey(head)) ? head : null;
    }

    @Nullable
    public Branch getHeadRef(boolean resolve) {
        return findHead(resolve);
    }

    @Nullable
    public Branch getBranch(boolean resolve) {
        return findHead(resolve);
    }

    @Nullable
    public ObjectId getHeadId() {
        return headId;
    }

    /**
     * The ids all refs and HEAD point to.
     */
    @NotNull
    public Set<ObjectId> getReferencedIds() {
        final Set<ObjectId> ids = new HashSet<>(refs.values());
        if (headId != null) {
            ids.add(headId);
        }
        return ids;
    }

    @NotNull
    public Map<Branch, ObjectId> branchIds() {
        return refs;
    }

    @NotNull
    public Map<Branch, NoteKey> noteKeys() {
        return tagObjects;
    }

    @Nullable
    public Branch headBranch() {
        return findHead(true);
    }
}
