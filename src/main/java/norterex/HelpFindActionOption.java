/*
 * Boolean setting, default true, that enables the 'Help | Find Command' and 'Help | Find Object'
 * entries.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class HelpFindActionOption
		extends com.miratra.q.core.prop.@QPropDescB(key = "standard.actions.advanced.helpFind", def = true, desc = "Set this option to `true` to activate 'Help | Find Command' and 'Help | Find Object'.") BooleanProperty
{
}
