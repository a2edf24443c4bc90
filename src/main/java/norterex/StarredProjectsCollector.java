/*
 * Collects the projects from the starred listing, parsing each JSON object with the client's HTTP
 * settings into the list it was given.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class StarredProjectsCollector extends JsonObjectHandler {
    final List<ProjectInfo> projects;
    final GitLabUserApi api;

    StarredProjectsCollector(GitLabUserApi api, List<ProjectInfo> projects) {
        this.api = api;
        this.projects = projects;
    }

    @Override
    public void handle(JSONObject p) {
        // Parsing is the same as in MemberProjectsCollector; only the endpoint that feeds this
        // handler differs.
        var info = GitLabProjectClient.parseProject(p, api.client.getHttpSettings());
        projects.add(info);
    }
}
