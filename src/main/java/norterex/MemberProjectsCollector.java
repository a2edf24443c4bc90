/*
 * Collects the projects from the membership listing, parsing each JSON object with the client's
 * HTTP settings into the list it was given.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class MemberProjectsCollector extends JsonObjectHandler {
    final List<ProjectInfo> projects;
    final GitLabUserApi api;

    MemberProjectsCollector(GitLabUserApi api, List<ProjectInfo> projects) {
        this.api = api;
        this.projects = projects;
    }

    @Override
    public void handle(JSONObject p) {
        // Parsing uses the HTTP settings of the client behind the GitLabUserApi, so each
        // ProjectInfo reflects how that client connects.
        var info = GitLabProjectClient.parseProject(p, api.client.getHttpSettings());
        projects.add(info);
    }
}
