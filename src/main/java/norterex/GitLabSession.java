package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.AppContext;

/** A session into GitLab for a repository.
 *  Instances of this class are created by {@link GitLabProvider#createSession()}. */
 
class GitLabSession implements ProviderSession {

    /** The repository model of this session. */
    @NotNull private final Model       server;
    @NotNull private final RemoteDescriptor              context; // the remote setup of the client repository
    @NotNull private final AppContext core;
    @NotNull private final UiContext   appContext;

    @SuppressWarnings( "NullableProblems" )
    public GitLabSession( @NotNull Model server, @NotNull RemoteDescriptor context, @NotNull AppContext core, @NotNull UiContext appContext ) {
        this.server     = server;
        this.context    = context;
        this.core       = core;
        this.appContext = appContext;
    }

    /** The remote config of the client repository backing this session into the server. */
    @Override
    @NotNull
    public RemoteDescriptor getRemoteConfig() {
        return context;
    }

    /** Opens the git repository of this session's repository model. */
    @Override
    @NotNull
    public GitRepository getEnvironment() {
        // A repository is opened on every call. Nothing is kept by the session.
        return core.openRepository( server, 0, true, appContext );
    }

    /** Load the merge requests for this session's repository context. */
    @Nullable
    public MergeRequestsResult loadMergeRequests() throws GitException {

        // A new client is created for every call.
        GitLabProjectClient client = GitLabActionRunner.createClient( 
                                           false, 
                                           AppContextServices.of( core ),
                                           ServiceContext.wrap( server ),
                                           (GitLabProject) context.getRepo().getProject(),
                                           appContext );
        try {
            // The current user is fetched first, because the MINE criteria embed the user's name.
            AuthorIdentity currentUser = client.fetchUser();
            GitLabProjectInfo info = client.fetchProject();

            // Stays empty when the scope is NONE. In that case no merge request query is sent, but
            // the user and project are still fetched.
            List requests = List.of();
            ShowMode     scope    = core.getSettings().getGitLab().getScope();

            if ( scope != ShowMode.NONE ) {
                List criteria;
                // Each criterion is a separate query string. MINE runs three queries,
                // MINE_AND_UNASSIGNED runs four, and the results are combined.
                switch ( scope ) {
                    case ALL: {
                        criteria = List.of( 
                            "scope=all"
                        );
                        break;
                    }
                    case MINE: {
                        criteria = List.of(
                            "scope=assigned_to_me",  // assigned to me
                            "scope=all&author_id="   + currentUser.getName(),
                            "scope=all&reviewer_id=" + currentUser.getName()
                        );
                        break;
                    }
                    case MINE_AND_UNASSIGNED: {
                        criteria = List.of(
                            "scope=assigned_to_me",  // assigned to me
                            "assignee_id=None",                     
                            "scope=all&author_id="   + currentUser.getName(),
                            "scope=all&reviewer_id=" + currentUser.getName()
                        );
                        break;
                    }
                    default:
                        criteria = List.of();
                } // switch         
                
                List<MergeRequestSnapshot> merged = new ArrayList<>();
                
                for ( String  criterion : (List<String>) criteria ) {
                    
                    // The page limit applies per query, so the combined list can hold up to that
                    // limit times the number of criteria.
                    SiteResult    result  = client.fetchMergeRequests( GitLabRefresher.MERGE_REQUEST_PAGE_LIMIT.getValue(), criterion, null );
                    List more = result.getItems();

                    for ( MergeRequestSnapshot item : (List<MergeRequestSnapshot>) more ) {
                        // ensure no duplicates: might happen if I am both author and assignee or author and reviewer
                        if ( !merged.stream().anyMatch( mr -> mr.getCommitInfo().equals( item.getCommitInfo() ) ) ) {
                            merged.add( item );
                        }
                    }
                }
                
                // The result is an immutable copy.
                requests = List.copyOf( merged );
            }
            
            return new MergeRequestsResult( requests, currentUser, info );

        } catch ( IOException ex ) {
            // I/O failures become a GitException. An AzureHttpException is reported as a
            // cancellation instead.
            throw connectionFailure( ex );
        } catch ( AzureHttpException ex ) {
            throw new CancelledException( ex );
        }
    }
    
    /**
     * Open a new merge request page on the remote server of the given session.
     *
     * @param source  The source branch.
     * @param target  The target branch, or <i>null</i>.
     * @param user    The user to select the remote project for, or <i>null</i>.
     */
    @Override
    public void publishChange( @NotNull Branch source, @Nullable Branch target, @Nullable UserIdentity user ) {
        // The target may be null, but any branch that is given must be valid.
        Assertions.check( target == null || target.isValid() );
        Assertions.check( source.isValid() );

        MergeRequestWebOpener.openNewMergeRequestPage( source, target, (GitLabProject) context.getRepo().getRemoteProject( user ), (GitLabSite) context.getConfig() );
    }

    /**
     * Fetches the merge requests matching the given source and target branches, together with the current user,
     * the project members and the protected branches.
     */
    @Override
    @NotNull
    public RefFetchPlan open( @NotNull NodeChain chain ) throws GitException {

        GitLabProjectClient client = GitLabActionRunner.createClient( 
                                           false, 
                                           AppContextServices.of( core ),
                                           ServiceContext.wrap( server ),
                                           (GitLabProject) context.getRepo().getProject(),
                                           appContext );
        try {
            // build the merge request query from the source and target branches
            List query = new ArrayList();
            // Entries become "source_branch=" terms and exclusions become "target_branch=" terms.
            // For example, entry feature and exclusion main give
            // "source_branch=feature&target_branch=main". Any other chain type throws.
            for ( NodeChain chainEntry : (Iterable<NodeChain>) chain ) {
                if ( chainEntry instanceof NodeChainEntry ) {
                    NodeChainEntry sourceNode = (NodeChainEntry) chainEntry;
                    Assertions.check( sourceNode.node.isValid() );
                    query.add( "source_branch=" + sourceNode.node.getName() );
                } else if ( chainEntry instanceof NodeChainExclusion ) {
                    NodeChainExclusion targetNode = (NodeChainExclusion) chainEntry;
                    Assertions.check( targetNode.node.isValid() );
                    query.add( "target_branch=" + targetNode.node.getName() );
                } else {
                    throw new GitRuntimeException();
                }
            }

            // An empty chain yields an empty query string.
            String searchQuery = String.join( "&", query );
            SiteResult requestResult = client.fetchMergeRequests( GitLabRefresher.MERGE_REQUEST_PAGE_LIMIT.getValue(), searchQuery, null );
            SiteResult branchResult = client.fetchProtectedBranches( 
                100, 
                pBranches -> {
                    final Set protectedBranches = new HashSet();
                    for (String pBranch : (Iterable<String>) pBranches) {
                        final var expandedBranch = Branch.parse( pBranch );
                        
                        if (expandedBranch.getName().contains( "*" )) {
                            // wildcard - expand to pattern - "*" -> ".*?"
                            final Pattern pattern = Pattern.compile( "\\Q" + String.join( "\\E.*?\\Q", expandedBranch.getName().replace( "STAR_DONT_ESCAPE", "*" ).split( "\\*", -1 ) ) + "\\E" );
                            
                            // Wildcards expand only against the branches of the local repository
                            // model, so a pattern with no local match contributes nothing.
                            // matches() requires the whole name to match.
                            protectedBranches.addAll( this.server.getBranches().filter( (Predicate<Branch>) theBranch -> pattern.matcher( theBranch.getName() ).matches() ) );
                        } else {
                            // Plain names are added even when no local branch has that name.
                            protectedBranches.add( expandedBranch );
                        }
                    }
                    return protectedBranches;
                }, 
                null 
            );
            AuthorIdentity                            me = client.fetchUser();
            List members = client.fetchMembers();

            return new RefFetchPlan(
                 me,
                 members,  // known users
                 requestResult.getItems(),    // existing merge requests
                 branchResult.getItems() // protected branches
            );

        } catch ( IOException ex ) {
            throw connectionFailure( ex );
        } catch ( AzureHttpException ex ) {
            throw new CancelledException( ex );
        }
    }

    /**
     * Passes the given merge request together with its project key to the GitLab client. Entries of other types are
     * ignored.
     *
     * @param container  The merge request entry.
     * @throws GitException  If the remote GitLab operation failed.
     */
    @Override
    public void push( @NotNull RefreshAnchor container ) throws GitException {

        // Anchors that are not merge requests are ignored silently.
        if ( container instanceof MergeRequestSnapshot ) {

            MergeRequestSnapshot mr = (MergeRequestSnapshot)container;
            GitLabProjectClient        client = GitLabActionRunner.createClient( 
                                           false, 
                                           AppContextServices.of( core ),
                                           ServiceContext.wrap( server ),
                                           (GitLabProject) context.getRepo().getProject(),
                                           appContext );
            // The catch order matters: AzureHttpException becomes a cancellation, and every other
            // exception, including runtime ones, becomes a connection GitException.
            try {                
                client.addComment( mr, ((RepositoryKey) mr.getRepositoryInfo().getProjectKey()).getKey() );

            } catch ( AzureHttpException ex ) {
                throw new CancelledException( ex );
            } catch ( Exception ex ) {
                throw connectionFailure( ex );
            }
        }
    }

    /**
     * Closes the given merge request on the server. Entries of other types are ignored.
     *
     * @param chainContainer  The merge request entry.
     * @throws GitException  If the remote GitLab operation failed.
     */
    @Override
    public void pull( @NotNull RefreshAnchor chainContainer ) throws GitException {
        // Anchors that are not merge requests are ignored silently.
        if ( chainContainer instanceof MergeRequestSnapshot ) {

            MergeRequestSnapshot mr       = (MergeRequestSnapshot) chainContainer;
            GitLabProjectClient         client   = GitLabActionRunner.createClient( 
                                           false, 
                                           AppContextServices.of( core ),
                                           ServiceContext.wrap( server ),
                                           (GitLabProject) context.getRepo().getProject(),
                                           appContext );
            try {
                client.closeMergeRequest( mr );

            } catch ( AzureHttpException ex ) {
                throw new CancelledException( ex );
            } catch ( Exception ex ) {
                throw connectionFailure( ex );
            }
        }
    }

    /**
     * Creates a git exception explaining the given failure caused when connecting to GitLab.
     *
     * @param reason  The reason this error occurred.
     * @return        The git exception instance.
     */
    @NotNull
    private static GitException connectionFailure( @NotNull Exception reason ) {
        // The detail text carries the cause's message, and the cause is kept as the exception's
        // cause.
        return new GitException( "Connection to GitLab failed", "Details: " + reason.getMessage(), reason );
    }

}
