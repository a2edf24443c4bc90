/*
 * Boolean setting, default true, that turns the 'Compare with Working Tree' action on or off.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class CompareWithWtActionOption
		extends com.miratra.q.core.prop.@QPropDescB(key = "standard.actions.advanced.compareWithWt", def = true, desc = "Set this option to `true` to activate 'Compare with Working Tree'.") BooleanProperty
{
}
