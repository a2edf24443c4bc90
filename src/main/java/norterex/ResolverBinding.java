/*
 * Creates project clients that all share one API client, cached site, remote name and object-id
 * factory. It passes itself into each client as the creator.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ResolverBinding implements GitLabNoteCreator {
  final CachedSiteImpl repository;
  final GitLabApi fetchTask;
  final String remoteName;
  final ObjectIdFactory hostKey;

  ResolverBinding(AbstractGitLabProvider provider, GitLabApi fetchTask, CachedSiteImpl repository, String remoteName, ObjectIdFactory hostKey) {
    this.fetchTask = fetchTask;
    this.repository = repository;
    this.remoteName = remoteName;
    this.hostKey = hostKey;
  }

  @Override
  public GitLabProjectClient create(@NotNull GitLabProject projectId) {
    return new GitLabProjectClient(projectId, this.fetchTask, this.repository, this.remoteName, this, this.hostKey);
  }

}
