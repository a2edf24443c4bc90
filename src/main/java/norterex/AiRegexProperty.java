/*
 * An experimental, configurable regex marking the part of a commit message that AI output
 * replaces. Its default matches "@ai" standing alone between whitespace or the message edges.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

class AiRegexProperty extends @QPropDescS(
		key = "ai.commitMessageRewording.aiRegex",
		def = "(?<=^|\\s)@ai(?=$|\\s)",
		experimental = true,
		needsRestart = false,
		desc = "A regular expression that identifies parts of commit messages to be replaced with an AI-generated message. Specifically, the matching group of the regex is substituted with the AI-generated content."
) StringProperty {
}
