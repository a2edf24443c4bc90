/*
 * Integer setting, 4 to 40 with default 8, for the number of characters a short commit ID shows.
 */
package norterex;

import com.miratra.q.core.prop.IntProp;
import com.miratra.q.core.prop.QPropDescI;

class ShortShaLengthProp extends @QPropDescI(
    key = "core.shortShaLength",
    min = 4,
    max = 40,
    def = 8,
    desc = "The length of a short commit ID to be used by NorteRex (mainly for displaying)."
) IntProp {

}
