/*
 * Builds an authenticated GitLabProjectClient for one repository reference. Create first requests
 * credentials for the reference's site and then finds the site's internal setting. Only when both
 * succeed does it assemble the configuration, proxy-aware settings, authentication and API object
 * into the client, and each missing piece ends in a GitException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ProjectClientCreator implements NoteCreator {
    final AppServices services;
    final RepositoryRef repoRef;
    final boolean interactive;
    final UiContext uiContext;
    final ObjectIdFactory idFactory;

    ProjectClientCreator(AppServices services, RepositoryRef repoRef, boolean interactive, UiContext uiContext, ObjectIdFactory idFactory) {
        this.services = services;
        this.repoRef = repoRef;
        this.interactive = interactive;
        this.uiContext = uiContext;
        this.idFactory = idFactory;
    }

    @Override
    public GitLabProjectClient create(@NotNull GitLabProject project) throws GitException {
        // With interactive true, the request may involve the user through uiContext; the result
        // must be GitLabCredentials, or the cast fails.
        GitLabCredentials cred = (GitLabCredentials)services.getTaskRunner().requestCredentials(repoRef.getSite(), interactive, uiContext);
        String token = cred.getToken();
        // A missing token stops here, before any API object is built.
        if (token == null) {
            throw new GitException("GitLab credentials are not yet configured.");
        }

        InternalSetting actionInformation = ActionRunner.findAction((GitLabSite)repoRef.getSite(), services);
        if (actionInformation != null) {
            GitLabConfig config = GitLabConfiguration.forProject(cred, services.getHostingStore());
            ProxySettings scheduler = services.getScheduler();
            ProxyAwareSettings credentialsDelegate = new ProxyAwareSettings(scheduler, uiContext);

            // The callback lets authentication ask the task runner to refresh these credentials
            // for the setting found above.
            GitLabAuthentication authentication = GitLabApi.create(cred, services.getCredentials(), services.getHostingStore(), credentialsDelegate, uiContext, () -> services.getTaskRunner().refreshCredentials(actionInformation, cred));
            GitLabApi api = new GitLabApi(config, authentication, credentialsDelegate, services.getCredentials(), services.getClock(), uiContext, null);

            // The client receives this creator along with the API, the credentials and the token.
            return new GitLabProjectClient(project, api, cred, token, this, idFactory);
        } else {
            throw new GitException("Could not determine internal setting configuration for the selected GitLab site");
        }
    }
}
