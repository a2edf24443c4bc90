/*
 * JSON page handler that adds a NamedValue for each object's required "name" to the shared names
 * list. After each add it passes the whole list to the listener. Once limit entries are collected,
 * the next object throws StopSignal to end paging.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Collects the names (or wildcard patterns) of the protected branches of a project, up to a limit.
 */
class ProtectedBranchCollector extends JsonObjectHandler {
    private final GitLabProjectClient client;
    private final int limit;
    private final List names;
    @Nullable
    private final ItemsListener listener;
    private final List result;

    ProtectedBranchCollector(GitLabProjectClient client, int limit, List names, @Nullable ItemsListener listener, List result) {
        this.client = client;
        this.limit = limit;
        this.names = names;
        this.listener = listener;
        this.result = result;
    }

    @Override
    public int getPageSize() {
        // The page size is clamped to 1..100: a limit of 0 gives 1, and a limit of 250 gives 100.
        return Math.max(1, Math.min(limit, 100));
    }

    @Override
    public void handle(JSONObject object) {
        // The check runs before the add, so the signal comes with the object after the limit is
        // reached.
        if (names.size() >= limit) {
            throw new StopSignal();
        }
        names.add(new NamedValue(JsonUtil.required(object, "name", String.class)));
        if (listener != null) {
            listener.accept(names);
        }
    }
}
