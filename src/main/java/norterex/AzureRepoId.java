/*
 * Identifies an Azure DevOps repository by host, project and repository name. The base RepoId gets
 * a context ref built from the three names, and the getters rebuild paths from the lowercased
 * copies.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class AzureRepoId extends RepoId {

  @NotNull
  private final HostName host;
  @NotNull
  private final String project;
  @NotNull
  private final String repository;

  public AzureRepoId(@NotNull HostName host, @NotNull String project, @NotNull String repository) {
    // The base ref uses the names as given, before lowercasing. For example, project "MyProj"
    // gives the ref "host/MyProj/repo", while getOwner returns "myproj".
    super(ContextRef.of(host.getValue() + "/" + project + "/" + repository), true);

    this.project = project.toLowerCase();
    this.host = host;
    this.repository = repository.toLowerCase();
  }

  @Override
  @NotNull
  public String getHost() {
    return this.repository;
  }

  @Override
  public String getOwner() {
    return this.project;
  }

  @Override
  public String getRepository() {
    return this.project + "/" + this.repository;
  }

  @Override
  public String getScheme() {
    // Same three-part path as the base ref, but with the lowercased project and repository.
    return this.host.getValue() + "/" + this.project + "/" + this.repository;
  }

  @NotNull
  public HostName getHostName() {
    return this.host;
  }

  @NotNull
  public String getProjectSlug() {
    return this.project;
  }

  /** The project and the repository in it, as the user is shown the repository. */
  @NotNull
  public String getDisplayName() {
    return getRepository();
  }
}
