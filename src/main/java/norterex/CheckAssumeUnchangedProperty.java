/*
 * Declares a boolean setting that defaults to true; its key and description come only from the
 * annotation, and the class body adds nothing.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(key = "refresh.checkAssumeUnchangedFiles", def = true, desc = "By default, NorteRex will check whether 'assume-unchanged' files are really unchanged or not. To disable this check, set the option to `false`.")
class CheckAssumeUnchangedProperty extends BooleanProperty {
}
