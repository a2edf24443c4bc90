/*
 * Turns repository search callbacks into status text. It shows the path being searched, then the
 * number of repositories found.
 */
package norterex;

import java.nio.file.Path;

final class RepositorySearchListener
  implements RepositorySearchCallback
{
    final StatusText status = new StatusText();

    @Override
    public void onSearching( Path file )
    {
        this.status.setText( Translations.escape( "Searching repositories in " + PathDisplay.format( file ) ) );
    }

    @Override
    public void onRepositoriesFound( int repCount )
    {
        final StringBuilder builder = new StringBuilder();
        builder.append( "Found " );
        // Examples: 0 gives "Found no repository.", 1 gives "Found 1 repository.", 5 gives "Found
        // 5 repositories."
        if ( repCount == 0 )
        {
            builder.append( "no repository." );
        }
        else if ( repCount == 1 )
        {
            builder.append( "1 repository." );
        }
        else
        {
            builder.append( repCount );
            builder.append( " repositories." );
        }
        this.status.setText( builder.toString() );
    }
}
