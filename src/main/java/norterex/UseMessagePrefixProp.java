/*
 * String setting log.useCommitMessage.prefix with no declared default, only the suggestion "fixup!
 * ". ensureUsePrefix prepends it to messages, and stripCommandPrefixes removes it.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

class UseMessagePrefixProp extends @QPropDescS(needsRestart = false, desc = "Configures the prefix the Log's " +
  "/Use Message for Commit/ command and the Commit dialog's /Select from Log/ command will use for the commit message.",
  suggestions = "fixup! ", key = "log.useCommitMessage.prefix") StringProperty {
}
