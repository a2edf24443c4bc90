package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AppContext;

/**
 * A service provider implementation for the <b>GitLab</b> platform. It creates GitLab sessions and provides the
 * related platform, authentication and graph components.
 */
 
public class GitLabProvider extends ProviderBase {

    private static final Logger       log              = LoggerFactory.getLogger( "norterex.std.provider.gitlab.access" );
    private final Model state;
    private final UiContext    uiContext;
    private final AppContext            appContext;

    /**
     * Creates a new service provider for the given repository model and UI context.
     *
     * @param state         The repository model to use as reference.
     * @param uiContext      The application context of the UI in which the service is used.
     * @return  The service instance, or <i>null</i> if no GitLab access is available or looking it up failed.
     */
    @Nullable
    public static GitLabProvider create( Model state, UiContext uiContext, AppContext appContext ) {
        
        // Check whether this service is used at all. If not, we should suppress creation here.
        try {
            // A failed lookup is logged and treated like no access at all, so callers only ever
            // see null, never the exception.
            if ( findAccess( state, appContext ) == null ) {
                return null;
            }
        } catch ( GitException ex ) {
            log.error( ex.getMessage() );
            return null;
        }
        return new GitLabProvider( state, uiContext, appContext );
    }

    /**
     * Returns a GitLab access for the given state, if any.
     *
     * @param state   The repository state whose repository locations are investigated.
     * @return        An access handle if the repository model is GitLab enabled, or <i>null</i> otherwise.
     * @throws GitException  If looking up the access failed.
     */
    @SuppressWarnings( "DataFlowIssue" )
    @Nullable
    public static GitLabAccess findAccess( @Nullable Model state, @NotNull AppContext core ) throws GitException {
        // Only remote entries of the GitLab hosting type are considered. The configuration factory
        // dereferences state through Assertions.notNull, so it needs a non-null state whenever it
        // runs.
        return findRemote( state, core, HostingType.gitlab, SiteEntryImpl.class, list -> 
            GitLabConfiguration.create( Assertions.notNull( state ).getConfigStore(), list, false ) 
        );
    }

    /**
     * Creates a low-level GitLab client for the given repository location.
     *
     * @param location  The location to bind the client to.
     * @param core      The application core.
     * @param uiContext      The UI context, or <i>null</i>.
     * @param ownerToNotify      Callback handed to the client, or <i>null</i>.
     * @return          The client instance.
     * @throws GitException  If the GitLab client could not be created for the given repository location.
     */
    @SuppressWarnings( "DataFlowIssue" )
    @NotNull
    static GitLabApi createClient(
        @NotNull GitLabSite location,
        @NotNull AppContext core, 
        @Nullable UiContext   uiContext, 
        @Nullable Runnable ownerToNotify 
    ) throws GitException {

        // The connection is created in interactive mode only when a UI context is given.
        GitLabConnection     connection = (GitLabConnection) core.getConnectionFactory().create( location, uiContext != null, uiContext );
        GitLabConfig      config     = GitLabConfiguration.forProject( connection, core.getEditionType() );
        // The same token provider goes to both the protocol and the client, so both use the same
        // token source.
        TokenProvider  tokenProvider = new TokenProvider( core.getTokenStore(), uiContext );
        ProjectContext protocol      = GitLabApi.create( 
                                           connection,          
                                           core.getConnectionSettings(), 
                                           core.getSettingsStore(), 
                                           tokenProvider, 
                                           uiContext, 
                                           ownerToNotify 
                                       );
        // ownerToNotify is handed to both the protocol and the client.
        return new GitLabApi( config, protocol, tokenProvider, core.getConnectionSettings(), core.getEventLog(), uiContext, ownerToNotify );
    }

    /** The web URL of the given GitLab site. */
    @NotNull
    static Location getBaseUrl( @NotNull ProviderSite site ) {
        return GitLabSite.getSiteUrl( site );
    }

    private GitLabProvider( Model state, UiContext uiContext, AppContext appContext ) {
        this.state    = state;
        this.uiContext = uiContext;
        this.appContext       = appContext;
    }

    /**
     * Creates a new service instance for the GitLab type. The instance follows the same rules as they are described for
     * {@link #create(norterex.Model, norterex.UiContext, com.miratra.norterex.AppContext)}.
     *
     * @return  The new GitLab service instance, <i>null</i> if no GitLab access is available or looking it up failed.
     */
    @Nullable
    public GitLabSession createSession() {
        // first, find a usable access handle which can be based on this state's remote configuration

        GitLabAccess access;
        try {
            // The access is looked up again on every call. Nothing is cached in the provider.
            access = findAccessFor( state );
        } catch ( GitException ex ) {
            log.error( ex.getMessage() );
            return null;
        }

        if ( access == null ) {
            return null;
        }

        RemoteDescriptor context = access.getRemoteConfig();
        // state must be non-null here. The session reuses this provider's application and UI
        // contexts.
        return new GitLabSession(
            Assertions.notNull( state ), 
            context, 
            appContext, 
            uiContext
        );
    }

    @SuppressWarnings( "NullableProblems" )
    @NotNull
    @Override 
    public Provider getPlatform() {
        return GitLabNames.GITLAB_NAMES;
    }

    @SuppressWarnings( "NullableProblems" )
    @Nullable
    @Override 
    public ProviderAuth getAuth() {
        return GitLabAuthHandler.INSTANCE;
    }

    @SuppressWarnings( "NullableProblems" )
    @Nullable
    @Override 
    public AbstractStateProvider getHost() {
        // A new graph source is built on every call.
        return new MergeRequestGraphSource(
            state,
            this,
            uiContext
        );
    }

    /** Finds the GitLab access for the given repository state only. */
    @Nullable 
    final GitLabAccess findAccessFor( @Nullable Model state ) throws GitException {
        return findAccess( state, appContext );
    }
    
    /**
     * Creates a new service session backing this provider.
     *
     * @return  The session, or <i>null</i> if none could be created.
     */
    @SuppressWarnings( "NullableProblems" )
    @Nullable
    @Override 
    public ProviderSession getService( ) {
        // Each call creates a new session, or returns null when no access is found or the lookup
        // fails.
        return createSession();
    }

}
