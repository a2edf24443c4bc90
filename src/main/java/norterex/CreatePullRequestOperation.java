/*
 * Creates GitHub pull requests for a repository. Target collection picks one destination: the
 * parent repository's default branch when the repository has a distinct parent, otherwise its own
 * default branch. Creation then either opens an internal dialog, whose callback creates the
 * request, or, by default, opens the browser on a compare page. Credentials come from the first
 * host configuration found for the context.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CreatePullRequestOperation
  extends AbstractPullRequestCreator<RepoSettings, RepositoryInfo>
{
  /**
   * Experimental switch that createPullRequest reads to choose between the internal dialog and the
   * browser compare page.
   */
  private static final com.miratra.q.core.prop.BooleanProperty OVER_API_PROPERTY = new CreatePullRequestOverApiProperty();
  final AppServices services;
  @NotNull
  final RepositoryResolver repositoryResolver;

  public CreatePullRequestOperation( @NotNull Model model, @NotNull AppServices services, @NotNull RepositoryResolver repositoryResolver, @NotNull ActionEnvironment env )
  {
    super( Format.GITHUB, model, services, env );
    this.services = services;
    this.repositoryResolver = repositoryResolver;
  }

  @Override
  @Nullable
  protected CredentialFactory getCredentialFactory( @NotNull ServiceContext context, @NotNull AppServices services )
  {
    // Only the first host configuration is used, cast to a credential factory; with none
    // configured the result is null.
    final Iterator iterator = AbstractGitHubAction
      .createHostConfigs( context, this.services )
      .iterator();
    if ( iterator.hasNext() ) {
      return (CredentialFactory)iterator.next();
    }
    return null;
  }

  @Override
  protected Set<PullRequestTarget> collectTargets( @NotNull AppServices services, @NotNull ServiceContext context, @NotNull RepoSettings repo, @NotNull UiContext uiContext )
    throws GitException, java.io.IOException
  {
    final GitHubPullRequestService service = (GitHubPullRequestService)AbstractGitHubAction
      .buildActionFor( true, services, context, repo, services.getClock(), uiContext )
      .first;
    final RepositoryInfo repositoryInfo = service.fetchRepositoryInfo();
    final RepoSettings parent = repositoryInfo.getParent();
    // A parent equal to the repository itself is treated like no parent, so the repository's own
    // default branch becomes the target.
    if ( parent != null && !Objects.equals( repo, parent ) ) {
      final GitHubPullRequestService service1 = service.forRepository( parent );
      final RepositoryInfo parentInfo =
        service1.fetchRepositoryInfo();
      // Both paths return a set with exactly one target.
      return Collections.singleton( new PullRequestTarget( parent, parentInfo.getDefaultBranch() ) );
    }
    return Collections.singleton( new PullRequestTarget( repo, repositoryInfo.getDefaultBranch() ) );
  }

  @Override
  protected void createPullRequest( @NotNull ServiceContext context, @NotNull Set<PullRequestTarget> targets, @NotNull Branch ref, @NotNull RepoSettings repo, @NotNull RepositoryInfo remoteInfo, @Nullable String defaultTitle, @NotNull UiContext uiContext, IsolatedRunner isolatedRunner )
  {
    // The property is read on every call, so changing it affects the next invocation.
    if ( OVER_API_PROPERTY.get() ) {
      final GitHubCreatePullRequestDialog dialog =
        new GitHubCreatePullRequestDialog( targets, ref, remoteInfo.getBaseBranch(), repo, defaultTitle, services.getRepoStore(), uiContext );
      // The local ref is passed as the callback's base branch.
      dialog.open( new CreatePullRequestCallback( this, dialog, isolatedRunner, ref ) );
    } else {
      final ProviderSelection resolution = CommitLinker.computeResolution( context, this.services, null );
      // Both failure paths show the same message and return without opening anything.
      if ( !resolution.isProviderOfType( GitHubConfig.class ) ) {
        Dialogs.showMessage( "sgGitHubInvokeCreatePullRequest", "Create Pull Request", "Could not determine GitHub URL", "Is GitHub configured correctly in the Preferences?", false, uiContext );
        return;
      }
      final RepositoryRef repositoryRef = resolution.createContext( repo );
      if ( repositoryRef == null ) {
        Dialogs.showMessage( "sgGitHubInvokeCreatePullRequest", "Create Pull Request", "Could not determine GitHub URL", "Is GitHub configured correctly in the Preferences?", false, uiContext );
        return;
      }
      // A base is only set for a single target in the same repository; for a parent-repository
      // target it stays null and the compare link names only the branch.
      Branch baseRef = null;
      if ( targets.size() == 1 ) {
        final PullRequestTarget target = targets.iterator().next();
        if ( Objects.equals( repo, target.getRepository() ) ) {
          baseRef = target.getBranch();
        }
      }
      // The cast relies on the provider type check above.
      CompareUrlOpener.openCompare( ref, baseRef, repo, (GitHubConfig)repositoryRef.getHostConfig() );
    }
  }

}
