/*
 * Declares the boolean setting "forceRewordingOfKnownPatches" (default false, experimental, no
 * restart needed), which composeMessages checks before reusing a cached message.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class ForceRewordingProp extends com.miratra.q.core.prop.@QPropDescB(key = "ai.commitMessageRewording.forceRewordingOfKnownPatches",
            def = false,
            needsRestart = false,
            experimental = true,
            desc = "By default, NorteRex will re-apply already known AI-generated messages to commits representing the same diff\\/patch. Set this option to `true` to always force the generation of a new commit message.") b
{}
