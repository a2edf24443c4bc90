package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps a repository's remote URLs to configured GitLab sites and their project ids.
 */
public class GitLabConfiguration
  extends SiteIndex
{
  private static final Logger log = LoggerFactory.getLogger( "norterex.gitlab.config" );

  /**
   * Remotes without a URL or without a matching site are skipped. If none match, the result is
   * null rather than an empty configuration.
   */
  @Nullable
  public static GitLabConfiguration create( @NotNull RemoteInfo remote, @NotNull List<GitLabSite> configuredSites, boolean verbose )
  {
    if ( isLogging( verbose ) )
      log.info( "Creating configuration ... " );
    List<SiteEntry> entries = new ArrayList<>();
    for ( RefStorage storage : remote.getRemoteEntries() ) {
      final Location location = storage.getUrl();
      if ( location == null )
        continue;

      final RepoMatch repoMatch = findSiteRepositories( location, configuredSites, verbose );
      if ( repoMatch == null )
        continue;

      entries.add( new SiteEntry( storage, repoMatch ) );
    }

    return entries.size() > 0
      ? new GitLabConfiguration( entries )
      : null;
  }

  @Nullable
  public static GitLabProject byRepositoryPath( @NotNull ContextRef repositoryPath )
  {
    // Only the first two segments are kept, e.g. "grp/proj/sub" gives "grp/proj". With fewer than
    // two segments the result is null.
    final String[] parts = repositoryPath.getSegments();
    if ( parts.length < 2 ) {
      return null;
    }
    return toRepositoryId( ContextRef.parse( parts[0] + "/" + parts[1] ) );
  }

  @Nullable
  public static GitLabProject findRepositoryId( @NotNull Location url, @NotNull GitLabSite config, boolean trace )
  {
    final RepoMatch repoMatch = findSiteRepositories( url, List.of( config ), trace );
    return repoMatch != null ? (GitLabProject) repoMatch.id : null;
  }

  @NotNull
  public static GitLabConfig forProject( @NotNull GitLabRepositoryOptions repositoryOptions, @NotNull Node node )
    throws GitException
  {
    final Location apiUrl = repositoryOptions.getApiUrl();
    // Without an API URL a default HTTPS configuration is used. Only an explicit API URL requires
    // the commercial edition.
    if ( apiUrl == null ) {
      return GitLabConfig.createDefault( UrlScheme.HTTPS );
    }

    if ( !node.getType().isCommercial() ) {
      throw new GitException( "The non-commercial edition does not support self-managed GitLab instances." );
    }

    final String token = repositoryOptions.getToken();
    return GitLabConfig.create( apiUrl, repositoryOptions.getUser(), token, null, UrlScheme.fromUrl( apiUrl ) );
  }

  private GitLabConfiguration( @NotNull List<SiteEntry> matches ) {
    super( matches );
  }

  @Nullable
  private static RepoMatch findSiteRepositories( @NotNull Location url, @NotNull List<GitLabSite> configuredSites,
                                                boolean verbose )
  {
    if ( isLogging( verbose ) )
      log.info( " ... url = " + url );

    final String urlHost = url.getHost( false );
    if ( isLogging( verbose ) )
      log.info( " ... urlHost = " + urlHost );
    if ( urlHost == null ) {
      if ( isLogging( verbose ) )
        log.info( " ... urlHost = null");
      return null;
    }

    // shortcut: must be gitlab.com.
    if ( isSameUrl( url, Location.parse( "http://gitlab.com" ) ) ) {
      // gitlab.com URLs are matched only against sites flagged by isGitLabComSite, and the loop
      // below skips those sites.
      return findMatches(
          url, configuredSites,
          GitLabSite::isGitLabComSite,
          GitLabSite::getKey,
          GitLabConfiguration::toRepositoryId,
          log, isLogging( verbose )
        );
    }

    List<ApiPair<GitLabProject, SiteMatch<GitLabSite>>> matchedSites = new LinkedList<>();
    site_loop:
    for ( GitLabSite configuredSite : configuredSites ) {
      if ( GitLabSite.isGitLabComSite( configuredSite ) ) {
        continue;
      }

      final Location configuredSiteHost = GitLabSite.getSiteUrl( configuredSite );
      if ( isLogging( verbose ) )
        log.info( " ... checking site for " + configuredSiteHost );

      if ( !isSameUrl( url, configuredSiteHost ) ) {
        if ( isLogging( verbose ) )
          log.info( " ... hosts not equal" );
        continue;
      }

      final ContextRef path = url.getParsedPath();
      if ( path == null ) {
        log.info( " ... path is null" );
        continue;
      }

      final ContextRef urlPath = configuredSiteHost.getParsedPath();
      if ( urlPath == null ) {
        log.info( " ... urlPath is null" );
        continue;
      }

      // Removes the site's own path prefix, so a site under a subpath still yields a project path.
      // A null result means the URL is outside that site, and the site is skipped.
      final ContextRef relativePath = path.relativeTo( urlPath );
      if ( isLogging( verbose ) )
        log.info( " ... relativePath=" + relativePath );
      if ( relativePath == null )
        continue site_loop;

      if ( isLogging( verbose ) )
        log.info( " ... site " + configuredSite + " found." );
      // try to parse path as repository id.
      final GitLabProject preliminaryId = toRepositoryId( relativePath );
      if ( preliminaryId == null ) {
        log.warn( "Can't create repository id for path '" + relativePath + "'" );
        continue site_loop;
      }
      matchedSites.add(
        new ApiPair<>( preliminaryId, new SiteMatch<>( configuredSite, true ) )
      );
    }

    if ( !matchedSites.isEmpty() ) {
      final Set<GitLabProject> ids = new HashSet<>( matchedSites.stream().map( matchedSite -> matchedSite.first ).toList() );
      // When sites yield different ids, only a warning is logged. The id taken is whichever the
      // HashSet returns first, and only sites with that id are kept.
      if ( ids.size() != 1 ) {
        log.warn( "Multiple GitLab repository ids found in repository" );
      }

      final GitLabProject id = ids.iterator().next();
      return new RepoMatch( id, matchedSites.stream().filter( site -> site.first.equals( id ) ).map( site -> site.second ).toList() );
    } else {
      if ( isLogging( verbose ) )
        log.info( " ... no site found." );

      return null;
    }
  }

  /**
   * Debug level always enables these logs, while verbose alone needs info level.
   */
  private static boolean isLogging( boolean trace ) {
    return log.isDebugEnabled() || (trace && log.isInfoEnabled());
  }

  @Nullable
  private static GitLabProject toRepositoryId( @NotNull ContextRef repositoryPath ) {
    // Strips a trailing ".git", e.g. "grp/proj.git" becomes "grp/proj". If the path is then empty,
    // the result is null.
    String path = repositoryPath.toPathString();
    if ( path.endsWith( ".git" ) ) {
      path = path.substring( 0, path.length() - ".git".length() );
    }
    repositoryPath = ContextRef.parse( path );
    if ( repositoryPath.isEmpty() ) {
      return null;
    }
    return new GitLabProject( repositoryPath );
  }
}
