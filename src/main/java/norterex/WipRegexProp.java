/*
 * Declares the string setting "wipRegex" (experimental, no restart) with no default in its
 * annotation. Its description says the regex's matching group is replaced by the AI message and
 * the wipPrefix is added in front.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

class WipRegexProp extends com.miratra.q.core.prop.@QPropDescS(key = "ai.commitMessageRewording.wipRegex",
            experimental = true,
            needsRestart = false,
            desc = "A regular expression that identifies commit messages to be replaced with an AI-generated message. Specifically, the matching group of the regex is substituted with the AI-generated content and the message will be prefixed by the 'wipPrefix', for example: `wip|WIP`") d
{}
