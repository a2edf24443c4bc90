/*
 * Builds a ConfigKey from each project's required "key" and appends it to the shared list. "name"
 * is also read with getRequired, but its value is not stored.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class ProjectCollector extends JsonObjectHandler {
    final List results;

    ProjectCollector(BitbucketProjectLister bitbucketProjectLister, List results) {
        this.results = results;
    }

    @Override
    public void handle(JSONObject jsonobject) {
        final String name = JsonUtil.getRequired(jsonobject, "name", String.class);
        final String key = JsonUtil.getRequired(jsonobject, "key", String.class);
        this.results.add(new ConfigKey(key));
    }
}
