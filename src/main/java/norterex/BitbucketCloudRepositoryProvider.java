/*
 * Lists the signed-in Bitbucket Cloud user and their repositories through the shared ApiClient,
 * using API version 2 when the client uses workspaces and version 1 otherwise. On the version 2
 * path, listRepositories first pages through the user's workspaces into a local list, then pages
 * each workspace's member repositories into one result list. On the version 1 path, it pages the
 * user's repositories directly. Page sizes come from two settings, and a value of zero or less
 * leaves the size to the server.
 */
package norterex;

import com.miratra.q.core.prop.SettingsProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

public class BitbucketCloudRepositoryProvider {
  @NotNull
  final ApiClient client;

  public BitbucketCloudRepositoryProvider(@NotNull ApiClient apiClient) {
    client = apiClient;
  }

  @NotNull
  public BaseInfo fetchUser() throws IOException {
    if (client.usesWorkspaces()) {
      JSONObject root = (JSONObject)client.get("user", JSONObject.class, 2);
      String username = JsonPaths.get(root, "username", String.class);
      // On version 2, the account id becomes the second BaseInfo value; the version 1 branch has
      // no such field and passes null.
      String uuid = JsonPaths.find(root, "account_id", String.class);
      return new BaseInfo(username, uuid);
    } else {
      JSONObject root = (JSONObject)client.get("user", JSONObject.class, 1);
      // Version 1 nests the name under a user object, hence the user/username path.
      return new BaseInfo(JsonPaths.get(root, "user/username", String.class), null);
    }
  }

  @NotNull
  public List listRepositories(@NotNull Session scope) {
    List repositories = new ArrayList();
    if (client.usesWorkspaces()) {
      List workspaces = new ArrayList();
      // The collector adds parsed workspaces to the list, and the loop below then queries
      // repositories for each one.
      client.fetchPages("user/workspaces", new WorkspaceCollector(this, workspaces), 2, workspacePageSize());
      for (Workspace workspace : (List<Workspace>)workspaces) {
        // The slug is URL-encoded because it becomes a path segment, and role=member limits
        // results to repositories where the user is a member.
        client.fetchPages("repositories/" + StringUtil.urlEncode(workspace.getSlug()) + "?role=member", new WorkspaceRepositoryCollector(this, repositories, scope), 2, repositoryPageSize());
      }
    } else {
      client.fetchPages("user/repositories", new UserRepositoryCollector(this, repositories, scope), 1, repositoryPageSize());
    }
    return repositories;
  }

  /**
   * Every field is read under a nested workspace object, and the self link's href is parsed into a
   * Location.
   */
  static Workspace parseWorkspace(JSONObject workspace) {
    String uuid = JsonUtil.get(workspace, "workspace/uuid", String.class);
    Location location = Location.parse(JsonUtil.get(workspace, "workspace/links/self/href", String.class));
    String slug = JsonUtil.get(workspace, "workspace/slug", String.class);
    String type = JsonUtil.get(workspace, "workspace/type", String.class);
    return new Workspace(uuid, location, slug, type);
  }

  private static final SettingsProvider repositoryPageSizeProp = new RepositoryPageSizeProp();
  // null lets the server use its default page size
  @Nullable private static Integer repositoryPageSize() {
    int value = repositoryPageSizeProp.getValue();
    // For example, a setting of 50 gives 50, while the default of 0 gives null.
    return value > 0 ? value : null;
  }

  private static final SettingsProvider workspacePageSizeProp = new WorkspacePageSizeProp();
  // null lets the server use its default page size
  @Nullable private static Integer workspacePageSize() {
    int value = workspacePageSizeProp.getValue();
    return value > 0 ? value : null;
  }
}
