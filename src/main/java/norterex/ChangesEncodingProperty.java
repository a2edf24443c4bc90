/*
 * Boolean setting, on by default and effective without restart, whose value NodeState uses for
 * honoring working tree encoding.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(key = "changes.honorWorkingTreeEncodingOnStage", def = true, desc = "This option specifies if the configured working tree encoding (usually from .gitattributes) should be used when staging hunks in the Changes view.", needsRestart = false)
class ChangesEncodingProperty extends BooleanProperty
{
}
