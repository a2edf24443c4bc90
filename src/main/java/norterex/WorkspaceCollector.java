/*
 * Turns JSON workspace memberships into workspaces: each object handed to handle is parsed and
 * appended to the list the caller passed in.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class WorkspaceCollector extends JsonObjectHandler {
  final List workspaces;
  final BitbucketCloudRepositoryProvider owner;

  WorkspaceCollector(BitbucketCloudRepositoryProvider owner, List workspaces) {
    this.owner = owner;
    this.workspaces = workspaces;
  }

  @Override
  public void handle(JSONObject membership) {
    workspaces.add(BitbucketCloudRepositoryProvider.parseWorkspace(membership));
  }
}
