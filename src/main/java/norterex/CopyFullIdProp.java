/*
 * Boolean setting, off by default and effective without restart, that switches ID copying from the
 * short ID to the full ID.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProp;
import com.miratra.q.core.prop.QPropDescB;

class CopyFullIdProp extends @QPropDescB(
    key = "copyID.copyFull",
    def = false,
    needsRestart = false,
    desc = "Copy ID by default copies the short ID (length configured by core.shortShaLength). To copy the full ID, set this option to `true`."
) BooleanProp {

}
