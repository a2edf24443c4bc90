package norterex;

import com.miratra.q.core.prop.QPropDescB;

/**
 * Property to force disabling the entire AI integration.
 */
class AiEnabledProperty
		extends com.miratra.q.core.prop.@QPropDescB(
				key = "ai.enabled",
				def = true,
				needsRestart = false,
				desc = "Set to `false` to force disabling the entire AI integration in NorteRex (no more setup options, ...)"
		) BooleanProperty {}
