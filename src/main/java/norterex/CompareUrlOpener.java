/*
 * Builds a compare page link for a branch in a repository's web location, optionally against a
 * base branch, and opens it in the browser.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompareUrlOpener {
  public static void openCompare( @NotNull Branch ref, @Nullable Branch baseRef, @NotNull RepoSettings sourceRepo, @NotNull GitHubConfig config )
  {
    Assertions.assertTrue( baseRef == null || baseRef.isBranch() );
    Assertions.assertTrue( ref.isBranch() );
    final Location webUrl = Location.combine( GitHubConfig.getWebUrl( config ), sourceRepo.getFullName() );

    final StringBuilder link = new StringBuilder();
    link.append( webUrl.toString() );
    link.append( "/" );
    link.append( "compare/" );
    // With no base the link names only the branch, e.g. short name feature gives
    // .../compare/feature?expand=1; with base main it becomes .../compare/main...feature?expand=1.
    if ( baseRef != null ) {
      link.append( baseRef.getShortName() );
      link.append( "..." );
    }
    link.append( ref.getShortName() );
    link.append( "?expand=1" );

    BrowserLauncher.open( link.toString() );
  }
}
