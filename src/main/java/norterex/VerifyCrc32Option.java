/*
 * Boolean property "core.objects.verifyCRC32", false by default and not requiring a restart.
 * ObjectDatabase's public constructor reads it to decide whether CRC32 is checked when objects are
 * loaded.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class VerifyCrc32Option extends @QPropDescB(
    key = "core.objects.verifyCRC32",
    def = false,
    needsRestart = false,
    desc = "Set to `true` to make NorteRex verify CRC32 when loading objects from the database. This should only be used for debug-purposes."
) BooleanProperty {
}
