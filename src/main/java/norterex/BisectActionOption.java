package norterex;

import com.miratra.q.core.prop.QPropDescB;

/**
 * Configuration option to enable/disable the bisect command.
 */
class BisectActionOption
		extends com.miratra.q.core.prop.@QPropDescB(key = "standard.actions.advanced.bisect", def = true, desc = "Set this option to `true` to activate 'Bisect' command in the advanced mode.") BooleanProperty
{
}
