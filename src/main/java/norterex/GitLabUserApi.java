/*
 * Reads user and project data through a shared GitLabApi client: the current user's name, a user
 * id looked up by username, and the member or starred projects. The project lists are filled page
 * by page, with a collector that appends one parsed ProjectInfo per JSON object.
 */
package norterex;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GitLabUserApi {
    @NotNull final GitLabApi client;

    public GitLabUserApi(@NotNull GitLabApi client) {
        this.client = client;
    }

    /**
     * Calls the "user" endpoint, which answers for the account the client is authenticated as, and
     * reads its "username" field.
     */
    public String getUsername() {
        var me = client.get("user", JSONObject.class);
        return JsonPaths.getField(me, "username", String.class);
    }

    @SneakyThrows
    public int getUserId(String username) {
        // The username is URL-encoded as UTF-8 so that characters such as spaces or '&' cannot
        // break the query string.
        var array = client.get("users?username=" + (username != null ? URLEncoder.encode(username, StandardCharsets.UTF_8) : null), JSONArray.class);
        // Exactly one match is required: zero or several users both throw IOException, which
        // @SneakyThrows lets escape without a throws clause.
        if (array.size() != 1)
            throw new IOException("User '" + username + "' unknown to GitLab.");
        var user = (JSONObject)array.getFirst();
        // The id is read as a Long and narrowed to int, so ids above Integer.MAX_VALUE would wrap.
        return JsonUtil.getField(user, "id", Long.class).intValue();
    }


    public List<ProjectInfo> getMemberProjects() throws IOException {
        var result = new ArrayList<ProjectInfo>();
        // forEachPage hands every project object on every page to the collector, which appends it
        // to result, so the list is complete only after this call returns.
        client.forEachPage("projects?membership=true", new MemberProjectsCollector(this, result));
        return result;
    }

    public List<ProjectInfo> getStarredProjects() throws IOException {
        var result = new ArrayList<ProjectInfo>();
        client.forEachPage("projects?starred=true", new StarredProjectsCollector(this, result));
        return result;
    }
}
