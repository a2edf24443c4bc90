/*
 * Adds each JSON object it is handed to the caller's list, converted to a user by
 * GitLabProjectClient.parseUser, in the order the objects arrive.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

/**
 * Collects the users of a paged member list.
 */
class ObjectCollector extends JsonObjectHandler {
    private final GitLabProjectClient client;
    private final List result;

    ObjectCollector(GitLabProjectClient client, List result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public void handle(JSONObject object) {
        result.add(GitLabProjectClient.parseUser(object));
    }
}
