/*
 * Declares the string setting "wipPrefix" (default "WIP: ", experimental, no restart), meant to be
 * used together with the wipRegex setting.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

class WipPrefixProp extends com.miratra.q.core.prop.@QPropDescS(key = "ai.commitMessageRewording.wipPrefix",
            def="WIP: ",
            experimental = true,
            needsRestart = false,
            desc = "The WIP-prefix, to be used in combination with 'wipRegex'") d
{}
