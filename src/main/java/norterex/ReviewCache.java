package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The pull requests and review comments of a repository as loaded for the log, with the commits of
 * the pull request versions that the log marks.
 */
public class ReviewCache extends ThreadState {
    private final Map<ObjectId, OverlapProvider> overlays = new HashMap<>();

    public ReviewCache(@NotNull ReviewThread thread, @NotNull Set heads, @NotNull Map fileComments,
                       @NotNull KeyedListRegistry lineComments, @NotNull ReviewCommentContext context,
                       @NotNull Map commentsById) {
        super(thread, heads, fileComments, lineComments, context, commentsById);
    }

    /** The file-level comments by the commit they were made on. */
    @NotNull
    public Map getReviews() {
        return getStates();
    }

    @NotNull
    public synchronized Map<ObjectId, OverlapProvider> getOverlays() {
        return Collections.unmodifiableMap(new HashMap<>(overlays));
    }

    public synchronized void putVersion(@NotNull ObjectId commitId, @NotNull PullRequestVersion version) {
        overlays.put(commitId, version);
    }

    /** Shows the markers of the pull request version that the loaded log's HEAD is on. */
    public synchronized void storeComment(@NotNull OverlapInput input) {
        final CommitChange head = input.getHead();
        if (head != null && overlays.containsKey(head.getCommitId())) {
            markDirty(head.getCommitId());
        }
    }
}
