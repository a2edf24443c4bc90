/*
 * Renders a commit item as the value of its own getText, leaving availability and the rest of its
 * behaviour to ViewerItemBase.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

class StringRendererB extends ViewerItemBase
{
    StringRendererB( ActionHost repo, AppContext app )
    {
        super( repo, app );
    }
    
    @Override
    protected @NotNull String render(@NotNull CommitItem item)
    {
        return item.getText();
    }
}
