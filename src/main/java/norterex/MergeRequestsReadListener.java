/*
 * Callback that receives a list of merge requests once they have been read.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MergeRequestsReadListener {
    void notifyMergeRequestsRead(@NotNull List mergeRequests);
}
