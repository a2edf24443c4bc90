/*
 * Handles each JSON object of a paged merge request listing: it turns the object into a merge
 * request ref through the project client and appends it to the caller's responses list, then
 * notifies the optional listener.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Collects the raw merge requests of a paged list, up to a limit of pages.
 */
class MergeRequestCollector extends JsonObjectHandler {
    private final GitLabProjectClient client;
    private final int limit;
    /**
     * Owned by the caller and grows by one entry for each handled object.
     */
    private final List responses;
    @Nullable
    private final MergeRequestsReadListener listener;
    private final List result;

    MergeRequestCollector(GitLabProjectClient client, int limit, List responses, @Nullable MergeRequestsReadListener listener, List result) {
        this.client = client;
        this.limit = limit;
        this.responses = responses;
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void handle(JSONObject object) {
        // The cap is the page limit times the page size, so with a limit of 3 and 20 per page the
        // 61st object throws StopSignal and is not added.
        if (responses.size() >= limit * getPageSize()) {
            throw new StopSignal();
        }
        responses.add(client.parseMergeRequestRef(object));
        if (listener != null) {
            listener.notifyMergeRequestsRead(result);
        }
    }
}
