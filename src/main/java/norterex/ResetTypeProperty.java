/*
 * Declares the reset.default setting that picks the plain Reset's mode; it defaults to hard,
 * suggests mixed and soft, and needs no restart.
 */
package norterex;

import com.miratra.q.core.prop.QPropDef;
import com.miratra.q.core.prop.QPropDescS;

class ResetTypeProperty extends @QPropDescS(key = "reset.default",
    def = "hard",
    suggestions = "mixed,soft",
    needsRestart = false,
    desc = "This option configures which reset type is used for the 'normal' Reset command " + 
        "(in contrast to the Advanced one).") QPropDef {
}
