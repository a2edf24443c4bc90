/*
 * Renders a commit item through the static CommitItem.toText, leaving availability and the rest of
 * its behaviour to ViewerItemBase.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

class StringRendererA extends ViewerItemBase
{
    StringRendererA( ActionHost repo, AppContext app )
    {
        super( repo, app );
    }
    
    @Override
    protected @NotNull String render(@NotNull CommitItem item)
    {
        return CommitItem.toText( item );
    }
}
