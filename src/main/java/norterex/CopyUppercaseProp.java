/*
 * Boolean setting, off by default and effective without restart, that makes copied IDs use
 * uppercase instead of lowercase characters.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

class CopyUppercaseProp extends @QPropDescB(
    key = "copyID.useUppercase",
    def = false,
    needsRestart = false,
    desc = "Copy ID by default copies the ID using lowercase characters. To copy with uppercase characters, set this option to `true`."
) BooleanProp {

}
