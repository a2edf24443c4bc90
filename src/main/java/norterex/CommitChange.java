package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit as a node of the commit graph: its id and its index among the graph's nodes.
 */
public class CommitChange {
    @NotNull
    private final ObjectId id;
    /**
     * Fixed at creation. toString() and getOverlapIndex() use it.
     */
    private final int index;
    @NotNull
    private final List<CommitChange> parents = new ArrayList<>();
    @NotNull
    private final List<CommitChange> children = new ArrayList<>();
    /**
     * Starts empty and is replaced only by an immutable copy.
     */
    @NotNull
    private List<CommitEntry> entries = List.of();
    /**
     * Never null; setGroups() turns null into EMPTY.
     */
    @NotNull
    private NodeTagGroups groups = NodeTagGroups.EMPTY;
    @NotNull
    private NoteMatches notes = NoteMatches.EMPTY;
    @Nullable
    private CommitInfo4 commitInfo;
    @Nullable
    private RefInfoContainer refInfo;
    private boolean hidden;
    private int column;
    @NotNull
    private List<ObjectId> lanes = List.of();
    @NotNull
    private PushState pushState = PushState.unknown;
    @Nullable
    private NamedState namedState;
    /**
     * ROOT means the commit belongs to the repository itself, not a subtree.
     */
    @NotNull
    private CommitLocation location = CommitLocation.ROOT;
    private boolean inBisectRange;
    @Nullable
    private String placeholder;
    private boolean highlighted;
    @NotNull
    private List<ChangeEntry> changes = List.of();

    public CommitChange(@NotNull ObjectId id, int index) {
        this.id = id;
        this.index = index;
    }

    @Nullable
    public static ObjectId idOf(@Nullable CommitChange change) {
        return change != null ? change.id : null;
    }

    @NotNull
    public ObjectId getId() {
        return id;
    }

    @NotNull
    public ObjectId getCommitId() {
        return id;
    }

    @NotNull
    public ObjectId getObjectId() {
        return id;
    }

    @NotNull
    public ObjectId commitId() {
        return id;
    }

    @NotNull
    public ObjectId key() {
        return id;
    }

    @NotNull
    public ObjectId getCommit() {
        return id;
    }

    @NotNull
    public ObjectId getRefId() {
        return id;
    }

    @NotNull
    public ObjectId getTargetId() {
        return id;
    }

    /** The index of the node for the overlap computation, null while its commit has not been read. */
    @Nullable
    public Integer getOverlapIndex() {
        // Null until commit info is set. Clearing the info makes it null again.
        return commitInfo != null ? index : null;
    }

    /** The index of the node in the commit graph. */
    public int index() {
        return index;
    }

    // Links of the graph

    /** Makes {@code parent} a parent of this node and this node a child of it. */
    public void addParent(@NotNull CommitChange parent) {
        // Keeps both directions in step, so children() needs no separate bookkeeping. Adding the
        // same parent twice lists it twice on both sides.
        parents.add(parent);
        parent.children.add(this);
    }

    /**
     * Returns the live list, so callers see links added later.
     */
    @NotNull
    public List<CommitChange> getParents() {
        return parents;
    }

    /** The node of this commit in the graph, with its links to the parents. */
    @NotNull
    public CommitLinks getNode() {
        return new CommitLinks(this);
    }

    @NotNull
    public List<CommitChange> children() {
        return children;
    }

    public void setCommitInfo(@Nullable CommitInfo4 commitInfo) {
        this.commitInfo = commitInfo;
    }

    @NotNull
    public List<ObjectId> getChildIds() {
        return children.stream().map(CommitChange::getId).toList();
    }

    /** Whether the node is left out of the displayed graph, e.g. by a filter. */
    public boolean isHidden() {
        return hidden;
    }

    /** Whether the commit is on a remote branch already, can still be pushed, or neither is known. */
    @NotNull
    public PushState getPushState() {
        return pushState;
    }

    public void setPushState(@NotNull PushState pushState) {
        this.pushState = pushState;
    }

    /** The state of the local changes the node stands for, null for a commit. */
    @Nullable
    public NamedState getNamedState() {
        return namedState;
    }

    public void setNamedState(@Nullable NamedState namedState) {
        this.namedState = namedState;
    }

    /** The local changes the node stands for, null for a commit. */
    @Nullable
    public NamedState getLocalChanges() {
        return namedState;
    }

    /** The subtree of the repository the commit belongs to, {@link CommitLocation#ROOT} for the repository itself. */
    @NotNull
    public CommitLocation getLocation() {
        return location;
    }

    public void setLocation(@NotNull CommitLocation location) {
        this.location = location;
    }

    /** Whether the commit lies between the good and bad commits of a running bisect. */
    public boolean isInBisectRange() {
        return inBisectRange;
    }

    public void setInBisectRange(boolean inBisectRange) {
        this.inBisectRange = inBisectRange;
    }

    public void setBisectState(boolean inBisectRange) {
        setInBisectRange(inBisectRange);
    }

    /** For a row that stands for commits not loaded yet, the text it shows; null for a real node. */
    @Nullable
    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(@Nullable String placeholder) {
        this.placeholder = placeholder;
    }

    /** The text a placeholder row shows instead of a commit; null for a real node. */
    @Nullable
    public String getAnnotation() {
        return placeholder;
    }

    /** Whether the commit starts the history of its subtree: none of its parents lives in the same subtree. */
    public boolean isSubtreeRoot() {
        // Always false for ROOT. A subtree commit with no parents at all counts as a root.
        return !location.equals(CommitLocation.ROOT) && parents.stream().noneMatch(parent -> parent.location.equals(location));
    }

    /** Whether only part of the node is known yet: a commit that has not been read. */
    public boolean isPartial() {
        // A node standing for local changes is never partial, even without commit info.
        return namedState == null && commitInfo == null;
    }

    /** Whether the row of the commit is emphasized, e.g. as a match of the search. */
    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /** The changes of the commit's files, once they are read. */
    @NotNull
    public static List<ChangeEntry> listChanges(@NotNull CommitChange commit) {
        return commit.changes;
    }

    public void setChanges(@NotNull List<ChangeEntry> changes) {
        // Copied, so later changes to the caller's list don't reach the node.
        this.changes = List.copyOf(changes);
    }

    /** The column of the graph the node is drawn in. */
    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    /** The parents the lanes wait for below the node's row, by column; null where a column is free. */
    @NotNull
    public List<ObjectId> getLanes() {
        return lanes;
    }

    public void setLanes(@NotNull List<ObjectId> lanes) {
        // Stored as given, not copied.
        this.lanes = lanes;
    }

    // What the node shows

    /** The branches and tags pointing to the commit. */
    @NotNull
    public List<CommitEntry> getEntries() {
        return entries;
    }

    @NotNull
    public List<CommitEntry> getRefs() {
        return entries;
    }

    public void setEntries(@NotNull List entries) {
        // Copied with an unchecked cast. An element that is not a CommitEntry fails only when it
        // is read.
        this.entries = List.copyOf((List<CommitEntry>) entries);
    }

    /** The full name of the ref shown at the commit: the current branch, else the first one; null for none. */
    @Nullable
    public String getRefName() {
        final Branch branch = shownBranch();
        return branch != null ? branch.getName() : null;
    }

    /** The kind of the ref of {@link #getRefName()}: "tag", "remote" or "local"; null for none. */
    @Nullable
    public String getRefType() {
        final Branch branch = shownBranch();
        if (branch == null) {
            return null;
        }
        // Tag is tested before remote, so a ref that answers both is reported as "tag".
        return branch.isTag() ? "tag" : branch.isRemote() ? "remote" : "local";
    }

    @Nullable
    private Branch shownBranch() {
        // The current branch wins wherever it is in the list. Otherwise the first entry is used,
        // and an empty list gives null.
        for (CommitEntry entry : entries) {
            if (entry.isCurrent()) {
                return entry.getBranch();
            }
        }
        return entries.isEmpty() ? null : entries.get(0).getBranch();
    }

    @NotNull
    public NodeTagGroups getGroups() {
        return groups;
    }

    public void setGroups(@Nullable NodeTagGroups groups) {
        this.groups = groups != null ? groups : NodeTagGroups.EMPTY;
    }

    public void setNotes(@NotNull NoteMatches notes) {
        this.notes = notes;
    }

    /** The notes attached to the commit. */
    @NotNull
    public NoteMatches getMatches() {
        return notes;
    }

    @NotNull
    public NoteMatches getNotes() {
        return notes;
    }

    /** The pull request this commit is the head of, if known. */
    @Nullable
    public RefInfoContainer getRefInfo() {
        return refInfo;
    }

    public void setRefInfo(@Nullable RefInfoContainer refInfo) {
        this.refInfo = refInfo;
    }

    /** The commit once it has been read, null before. */
    @Nullable
    public CommitInfo4 getCommitInfo() {
        return commitInfo;
    }

    /** The short id, followed by the subject once the commit has been read. */
    @NotNull
    public String getDisplayName() {
        final String shortId = ObjectIdFactory.abbreviate(id);
        // For example, the abbreviated id, a space, then the subject; just the abbreviated id
        // before the commit is read.
        return commitInfo != null ? shortId + " " + commitInfo.getSubject() : shortId;
    }

    @Nullable
    public GpgSignature getSignature() {
        return commitInfo != null ? commitInfo.getSignature() : null;
    }

    @Override
    public String toString() {
        // Index first, for example "12:" followed by the full id.
        return index + ":" + id;
    }
}
