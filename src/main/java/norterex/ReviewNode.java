/*
 * Holds a pull request and its child nodes as mutable state. Both can be replaced in place, the
 * children only as a whole list.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The node of a pull request in the review view; its children are the nodes of its versions.
 */
public class ReviewNode extends ReviewEntry implements ReviewActionItem {
    @NotNull
    private PullRequest pullRequest;
    /**
     * Starts empty, so getChildren never returns null before setChildren is called.
     */
    @NotNull
    private List children = Collections.emptyList();

    public ReviewNode(@NotNull PullRequest pullRequest, @NotNull ThreadResolver resolver) {
        super(null, null);
        this.pullRequest = pullRequest;
    }

    @NotNull
    public PullRequest getEntry() {
        return pullRequest;
    }

    public void setPullRequest(@NotNull PullRequest pullRequest) {
        this.pullRequest = pullRequest;
    }

    @NotNull
    public List getChildren() {
        return children;
    }

    public void setChildren(@NotNull List children) {
        // Copies the list and wraps it read-only, so later changes to the caller's list do not
        // reach the node, and the returned list can't be modified.
        this.children = Collections.unmodifiableList(new ArrayList<>(children));
    }
}
