/*
 * Combines a commit's fixed graph data, set once in the constructor, with layout state that
 * callers fill in afterwards: links to commits below, a label position, display flags and an
 * index. Identity and message are not stored but read through the Node on each call, and the links
 * list is shared with whoever reads it through getLinks or getEntries.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit shown in the branch graph, with its state, its labels and its links to the commits below it: each link is
 * a pair of the target commit and whether the target is its direct parent.
 */
public class BranchCommit {

    /** The graph node of a commit: its id and the ids of its parents. */
    public interface Node {
        @NotNull
        ObjectId getId();

        @NotNull
        List<ObjectId> getHeader();

        @NotNull
        String getMessage();
    }

    @NotNull
    private final CommitSource source;
    @NotNull
    private final Node node;
    @NotNull
    private final AheadBehindState state;
    @Nullable
    private final CommitVerdict verdict;
    @NotNull
    private final PushState pushState;
    @NotNull
    private final SyncState syncState;
    /**
     * Fixed at construction; isHead returns it.
     */
    private final boolean head;
    private final boolean reachable;
    /**
     * Raw List: its element type is not fixed here, and getLabels returns this same reference.
     */
    @NotNull
    private final List labels;
    private final int order;
    @Nullable
    private final Object labelInfo;
    @NotNull
    private final MergeSides mergeSides;
    /**
     * Starts empty and grows only through linkTo, in call order; getLinks and getEntries both
     * return this list itself, so callers can also change it.
     */
    @NotNull
    private final List<ApiPair<BranchCommit, Boolean>> links = new ArrayList<>();
    @Nullable
    private LabelPosition labelPosition;
    /**
     * Starts true; only setShown changes it.
     */
    private boolean shown = true;
    private boolean last;
    /**
     * -1 until setIndex is called.
     */
    private int index = -1;

    /**
     * Stores every argument as given without checks or copies, so the labels list stays the
     * caller's list and its later changes show here.
     */
    public BranchCommit(@NotNull CommitSource source, @NotNull Node node, @NotNull AheadBehindState state,
                        @Nullable CommitVerdict verdict, @NotNull PushState pushState, @NotNull SyncState syncState,
                        boolean head, boolean reachable, @NotNull List labels, int order, @Nullable Object labelInfo,
                        @NotNull MergeSides mergeSides) {
        this.source = source;
        this.node = node;
        this.state = state;
        this.verdict = verdict;
        this.pushState = pushState;
        this.syncState = syncState;
        this.head = head;
        this.reachable = reachable;
        this.labels = labels;
        this.order = order;
        this.labelInfo = labelInfo;
        this.mergeSides = mergeSides;
    }

    @NotNull
    public CommitSource getSource() {
        return source;
    }

    @NotNull
    public Node getNode() {
        return node;
    }

    @NotNull
    public Node getCommitNode() {
        return node;
    }

    @NotNull
    public ObjectId getId() {
        return node.getId();
    }

    @NotNull
    public ObjectId getObjectId() {
        return node.getId();
    }

    @NotNull
    public String getMessage() {
        return node.getMessage();
    }

    @NotNull
    public AheadBehindState getState() {
        return state;
    }

    @Nullable
    public CommitVerdict getVerdict() {
        return verdict;
    }

    @NotNull
    public PushState getPushState() {
        return pushState;
    }

    @NotNull
    public SyncState getSyncState() {
        return syncState;
    }

    public boolean isHead() {
        return head;
    }

    /** Whether the commit is reachable from the current branch, that is already merged. */
    public boolean isHighlighted() {
        // Returns the reachable flag given to the constructor.
        return reachable;
    }

    @NotNull
    public List getLabels() {
        return labels;
    }

    public int getOrder() {
        return order;
    }

    @NotNull
    public MergeSides getMergeSides() {
        return mergeSides;
    }

    @NotNull
    public List getLinks() {
        return links;
    }

    @NotNull
    public List getEntries() {
        return links;
    }

    /**
     * No duplicate check: linking the same target twice gives two entries. Each entry pairs the
     * target with direct, true when it is the direct parent.
     */
    public void linkTo(@NotNull BranchCommit target, boolean direct) {
        links.add(new ApiPair<>(target, direct));
    }

    @Nullable
    public LabelPosition getLabelPosition() {
        return labelPosition;
    }

    public void setLabelPosition(@Nullable LabelPosition labelPosition) {
        this.labelPosition = labelPosition;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setFinal(boolean last) {
        this.last = last;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        // Prints the state and the commit id separated by one space.
        return state + " " + node.getId();
    }
}
