/*
 * Called for each repository JSON object from a paged version 2 fetch, it appends the parsed
 * repository, built with the owner client's URL scheme and the session, to the list it was given.
 */
package norterex;

import java.util.List;

import org.json.simple.JSONObject;

class WorkspaceRepositoryCollector extends JsonObjectHandler {
  WorkspaceRepositoryCollector(BitbucketCloudRepositoryProvider owner, List repositories, Session scope) {
    this.owner = owner;
    this.repositories = repositories;
    this.scope = scope;
  }

  @Override
  public void handle(JSONObject document) {
    repositories.add(PullRequestService.parseRemoteRepository(document, owner.client.getUrlScheme(), scope, 2));
  }

  final List repositories;
  final Session scope;
  final BitbucketCloudRepositoryProvider owner;
}
